package im.twogo.godroid.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.chat.ChatShareItem;
import app.chat.ContactItem;
import app.chat.VoiceNoteManager;
import app.chat.VoiceNoteMessage;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ProtocolClient;
import im.twogo.godroid.activities.PrivateChatActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;

/**
 * Voice notes in a private chat: recorded and sent (uploaded with FUB/FUP/FUE, then M2V), and
 * received and played (VD, the binary parts).
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("mia")
public class VoiceNoteTest {

    @Test
    public void recordedVoiceNoteIsUploadedAndSent() throws Exception {
        ProtocolClient noah = chatWith("noah");
        byte[] audio = amr(60);
        Device.microphone = audio;
        View record = Device.top().findViewById(R.id.record_button);
        touch(record, MotionEvent.ACTION_DOWN);
        Device.idleUntil("a second of recording", () -> Device.texts(Device.top()).contains("00:01"));
        touch(record, MotionEvent.ACTION_UP);

        ProtocolClient.Command m2v = noah.await("M2V");
        System.out.println("[screen] " + Device.describe(Device.top()));
        System.out.println(String.join(" | ", m2v.args));
        Device.showServerLog();
        ChatServer.StoredFile file = Device.server.file(m2v.args[4]);
        assertArrayEquals(audio, file.bytes);
        assertEquals("mia", m2v.args[1]);
        assertEquals("1200", m2v.args[7]);
    }

    @Test
    public void receivedVoiceNoteIsDownloadedAndPlayed() throws Exception {
        ProtocolClient olga = chatWith("olga");
        byte[] audio = amr(150);
        String[] file = upload(olga, audio);
        olga.send("M2V", "0", "mia", "1", file[0], file[1], String.valueOf(audio.length));
        Device.idleUntil("the voice note in the chat", () -> noteRow() != null);
        System.out.println("[row] " + Device.texts(noteRow()) + " network " + app.connection.ConnectionManager.getNetworkType());
        noteRow().findViewById(R.id.chat_private_voice_note_play_pause).performClick();
        Device.idle();
        System.out.println("[screen] " + Device.describe(Device.top()));
        // on mobile data the download is confirmed first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntil("the voice note downloaded", () -> note().state == ChatShareItem.ShareState.DOWNLOADED
                && Device.texts(noteRow()).contains("00:00"));
        System.out.println("[row] " + Device.texts(noteRow()) + " " + note().path);
        noteRow().findViewById(R.id.chat_private_voice_note_play_pause).performClick();
        Device.idle();
        System.out.println("[toast] " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Device.idleUntil("the voice note playing", () -> VoiceNoteManager.INSTANCE.isPlaying(note().track));
        System.out.println("[row] " + Device.texts(noteRow()) + " " + note().path);
        Device.showServerLog();
        assertArrayEquals(audio, java.nio.file.Files.readAllBytes(new java.io.File(note().path).toPath()));
    }

    /** The newest voice note in the chat. */
    private static VoiceNoteMessage note() {
        PrivateChatActivity chat = (PrivateChatActivity) Device.top();
        for (int i = chat.adapter.items.size() - 1; i >= 0; i--) {
            if (chat.adapter.items.get(i) instanceof VoiceNoteMessage) {
                return (VoiceNoteMessage) chat.adapter.items.get(i);
            }
        }
        return null;
    }

    /** The newest voice note's row in the chat, or null. */
    private static View noteRow() {
        android.widget.ListView list = Device.top().findViewById(R.id.chat_list);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (list.getChildAt(i).findViewById(R.id.chat_private_voice_note_play_pause) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The other user's client uploads the bytes (FUB, FUP, FUE); the stored file's id and hash. */
    private static String[] upload(ProtocolClient client, byte[] bytes) {
        int parts = (bytes.length + 1019) / 1020;
        client.send("FUB", "7", String.valueOf(parts), String.valueOf(bytes.length), "VN_1.amr", "0");
        client.await("FUBR");
        for (int i = 0; i < parts; i++) {
            client.send("FUP", "7", String.valueOf(i), java.util.Base64.getEncoder().encodeToString(
                    java.util.Arrays.copyOfRange(bytes, i * 1020, Math.min(bytes.length, (i + 1) * 1020))));
        }
        client.send("FUE", "7");
        ProtocolClient.Command done = client.await("FUER");
        return new String[] {done.args[2], done.args[3]};
    }

    private static ProtocolClient chatWith(String name) throws Exception {
        Device.mainScreen();
        Device.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatServer.Account other = Device.server.addUser(name, name + "-password", name.substring(0, 1).toUpperCase() + name.substring(1));
        Device.server.addMatch("mia", name);
        ProtocolClient client = ProtocolClient.login(name, name + "-password");
        PrivateChatActivity.startActivity(Device.top(), other.jid(), other.displayName, null, ContactItem.Gender.MALE);
        Device.idleUntil("the chat", () -> Device.isTop(PrivateChatActivity.class));
        return client;
    }

    /** AMR audio of that many 20 ms frames (12.2 kbit/s). */
    private static byte[] amr(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = "#!AMR\n".getBytes();
        out.write(header, 0, header.length);
        for (int i = 0; i < frames; i++) {
            out.write(0x3c);
            for (int j = 0; j < 31; j++) {
                out.write(i * 31 + j);
            }
        }
        return out.toByteArray();
    }

    /** The user's finger on the view's centre. */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Device.idle();
    }
}
