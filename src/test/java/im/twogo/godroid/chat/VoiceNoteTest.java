package im.twogo.godroid.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
 * Voice notes in a private chat: recorded (press and hold the record button), uploaded (FUB, FUP,
 * FUE) and sent (M2V); received, downloaded (VD, binary parts) and played.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("mia")
public class VoiceNoteTest {

    @Test
    public void recordedVoiceNoteIsUploadedAndSent() throws Exception {
        ProtocolClient noah = chatWith("noah");
        Device.microphone = amr(60);
        View record = Device.top().findViewById(R.id.record_button);
        touch(record, MotionEvent.ACTION_DOWN, 0);
        Device.idleUntil("a second recorded", () -> Device.texts(Device.top()).contains("00:01"));
        touch(record, MotionEvent.ACTION_UP, 0);

        ProtocolClient.Command m2v = noah.await("M2V");
        ChatServer.StoredFile file = Device.server.file(m2v.args[4]);
        assertArrayEquals(Device.microphone, file.bytes);
        assertEquals("mia", m2v.args[1]);
        assertEquals(file.hash, m2v.args[5]);
        assertEquals("1200", m2v.args[7]);
        // the note shows with its length, sent
        Device.idleUntil("the note sent", () -> note() != null && note().state == ChatShareItem.ShareState.SENT);
        assertTrue(Device.texts(noteRow()).contains("00:01"));
    }

    @Test
    public void recordingSlidAwayOrTooShortSendsNothing() throws Exception {
        chatWith("otto");
        int uploads = Device.server.received("FUB").size();
        Device.microphone = amr(60);
        View record = Device.top().findViewById(R.id.record_button);
        touch(record, MotionEvent.ACTION_DOWN, 0);
        Device.idleUntil("a second recorded", () -> Device.texts(Device.top()).contains("00:01"));
        touch(record, MotionEvent.ACTION_UP, 10_000);
        assertEquals("Voice note cancelled", ShadowToast.getTextOfLatestToast());

        touch(record, MotionEvent.ACTION_DOWN, 0);
        Device.idleUntil("the recording started", () -> VoiceNoteManager.INSTANCE.recording);
        touch(record, MotionEvent.ACTION_UP, 0);
        Device.idleUntil("the user told", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("at least"));

        assertEquals(uploads, Device.server.received("FUB").size());
        assertEquals(null, note());
    }

    @Test
    public void receivedVoiceNoteIsDownloadedAndPlayed() throws Exception {
        ProtocolClient olga = chatWith("olga");
        byte[] audio = amr(150);
        String[] file = upload(olga, audio);
        olga.send("M2V", "0", "mia", "1", file[0], file[1], String.valueOf(audio.length));
        Device.idleUntil("the voice note in the chat", () -> noteRow() != null);
        assertTrue(Device.texts(noteRow()).contains("00:03"));

        noteRow().findViewById(R.id.chat_private_voice_note_play_pause).performClick();
        Device.idle();
        // on mobile data the download is confirmed first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntil("the voice note downloaded", () -> note().state == ChatShareItem.ShareState.DOWNLOADED
                && Device.texts(noteRow()).contains("00:00"));
        noteRow().findViewById(R.id.chat_private_voice_note_play_pause).performClick();
        Device.idleUntil("the voice note playing", () -> VoiceNoteManager.INSTANCE.isPlaying(note().track));

        assertEquals(note().path, VoiceNoteManager.INSTANCE.currentNote.getFilePath());
        assertArrayEquals(audio, Files.readAllBytes(new File(note().path).toPath()));
    }

    private static ProtocolClient chatWith(String name) throws Exception {
        return chatWith(name, ContactItem.Gender.MALE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A new match of the signed-in user, logged in on their own client, and the chat with them
     * open; the app has the permissions.
     */
    static ProtocolClient chatWith(String name, ContactItem.Gender gender, String... permissions) throws Exception {
        Device.mainScreen();
        Device.grantPermissions(permissions);
        ChatServer.Account other = Device.server.addUser(name, name + "-password", name.substring(0, 1).toUpperCase() + name.substring(1));
        Device.server.addMatch(Device.signedIn, name);
        ProtocolClient client = ProtocolClient.login(name, name + "-password");
        PrivateChatActivity.startActivity(Device.top(), other.jid(), other.displayName, null, gender);
        Device.idleUntil("the chat", () -> Device.isTop(PrivateChatActivity.class));
        return client;
    }

    /** The other user's client uploads the bytes (FUB, FUP, FUE); the stored file's id and hash. */
    public static String[] upload(ProtocolClient client, byte[] bytes) {
        List<String> parts = ProtocolClient.parts(bytes);
        client.send("FUB", "7", String.valueOf(parts.size()), String.valueOf(bytes.length), "VN_1.amr", "0");
        client.await("FUBR");
        for (int i = 0; i < parts.size(); i++) {
            client.send("FUP", "7", String.valueOf(i), parts.get(i));
        }
        client.send("FUE", "7");
        ProtocolClient.Command done = client.await("FUER");
        return new String[] {done.args[2], done.args[3]};
    }

    /** The newest voice note in the open chat, or null. */
    private static VoiceNoteMessage note() {
        return newest(VoiceNoteMessage.class);
    }

    /** The newest item of the type in the open chat, or null. */
    static <T> T newest(Class<T> type) {
        PrivateChatActivity chat = (PrivateChatActivity) Device.top();
        for (int i = chat.adapter.items.size() - 1; i >= 0; i--) {
            if (type.isInstance(chat.adapter.items.get(i))) {
                return type.cast(chat.adapter.items.get(i));
            }
        }
        return null;
    }

    /** The newest voice note's row in the open chat, or null. */
    private static View noteRow() {
        ListView list = Device.top().findViewById(R.id.chat_list);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (list.getChildAt(i).findViewById(R.id.chat_private_voice_note_play_pause) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** AMR audio (12.2 kbit/s) of that many 20 ms frames. */
    public static byte[] amr(int frames) {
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

    /** The user's finger on the view's centre, or that far to its left. */
    private static void touch(View view, int action, float left) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f - left, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Device.idle();
    }
}
