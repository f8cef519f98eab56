package im.twogo.godroid.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.chat.ChatShareItem;
import app.chat.ContactItem;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ProtocolClient;
import im.twogo.godroid.activities.FileExplorerActivity;
import im.twogo.godroid.activities.ImageSharePreviewActivity;
import im.twogo.godroid.activities.PrivateChatActivity;
import im.twogo.godroid.activities.ShareActivity;
import im.twogo.gomatch.R;

/**
 * Images and files shared in a private chat: sent (SUSF, FLP chunks; the recipient is offered them
 * with MMD), received (MMD) and accepted (the FLP chunks saved) or declined; an image shared from
 * another app to a chosen match.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("lena")
public class ShareTest {

    @Test
    public void imageFromTheGalleryIsSent() throws Exception {
        ProtocolClient paul = chatWith("paul");
        File picked = photo("beach.jpg", 40, 30);

        Device.top().findViewById(R.id.share_button).performClick();
        choose("Photo");
        choose("Gallery");
        assertEquals(Intent.ACTION_GET_CONTENT, Device.systemRequest().getAction());
        Device.answer(Activity.RESULT_OK, new Intent().setData(Device.mediaStore(picked)));
        Device.idleUntil("the preview", () -> Device.isTop(ImageSharePreviewActivity.class));
        Device.top().findViewById(R.id.image_accept_button).performClick();

        ProtocolClient.Command offer = paul.await("MMD");
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Device.server.file(offer.args[0]).bytes);
        assertEquals("lena", offer.args[2]);
        Device.idleUntil("the share sent", () -> Device.isTop(PrivateChatActivity.class) && newestShare() != null
                && newestShare().state == ChatShareItem.ShareState.SENT);
        assertNotNull(shareRow(offer.args[4]));
    }

    @Test
    public void photoFromTheCameraIsSentWithoutPreview() throws Exception {
        ProtocolClient quinn = chatWith("quinn");
        byte[] taken = Files.readAllBytes(photo("taken.jpg", 20, 20).toPath());

        Device.top().findViewById(R.id.share_button).performClick();
        choose("Photo");
        choose("Camera");
        Intent capture = Device.systemRequest();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes the photo where it was asked to and answers without data
        try (OutputStream out = Device.top().getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(taken);
        }
        Device.answer(Activity.RESULT_OK, null);

        ProtocolClient.Command offer = quinn.await("MMD");
        assertArrayEquals(taken, Device.server.file(offer.args[0]).bytes);
        assertTrue(Device.isTop(PrivateChatActivity.class));
    }

    @Test
    public void fileFromTheFileExplorerIsSent() throws Exception {
        ProtocolClient ruth = chatWith("ruth");
        File report = shareFromDocuments("report.txt", bytes(3000));

        ProtocolClient.Command offer = ruth.await("MMD");
        assertArrayEquals(Files.readAllBytes(report.toPath()), Device.server.file(offer.args[0]).bytes);
        assertEquals("report.txt", offer.args[4]);
        Device.idleUntil("the share sent", () -> Device.isTop(PrivateChatActivity.class) && shareRow("report.txt") != null);
    }

    @Test
    public void largeFileOnMobileDataIsSentOnceConfirmed() throws Exception {
        ProtocolClient uma = chatWith("uma");
        File slides = shareFromDocuments("slides.pdf", bytes(5 * 1024 * 1024 + 1));
        // on mobile data a file over 5 MB is sent only once the user confirms
        Device.idleUntil("the confirmation", () -> Device.texts(Device.top()).contains(
                Device.top().getString(R.string.file_share_confirmation_dialog_text)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ProtocolClient.Command offer = uma.await("MMD");
        assertEquals("slides.pdf", offer.args[4]);
        assertEquals(slides.length(), Device.server.file(offer.args[0]).bytes.length);
    }

    @Test
    public void offeredFileIsAcceptedAndSaved() throws Exception {
        ProtocolClient rosa = chatWith("rosa");
        byte[] file = bytes(2500);
        share(rosa, "notes.pdf", file);
        Device.idleUntil("the offer in the chat", () -> shareRow("notes.pdf") != null);

        shareRow("notes.pdf").findViewById(R.id.chat_private_message_message).performClick();
        Device.idle();
        // on mobile data the download is confirmed first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntil("the file saved", () -> newestShare().state == ChatShareItem.ShareState.DOWNLOADED);

        assertArrayEquals(file, Files.readAllBytes(new File(newestShare().path).toPath()));
    }

    @Test
    public void declinedOfferSavesNothing() throws Exception {
        ProtocolClient sven = chatWith("sven");
        share(sven, "plan.pdf", bytes(1500));
        Device.idleUntil("the offer in the chat", () -> shareRow("plan.pdf") != null);
        int commands = sven.received.size();

        shareRow("plan.pdf").findViewById(R.id.chat_private_message_message).performClick();
        Device.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idleUntil("the offer declined", () -> newestShare().state == ChatShareItem.ShareState.DECLINED);

        String id = newestShare().shareKey;
        assertTrue(Device.server.received("IG2").stream().noneMatch(command -> command.args[1].equals(id)));
        assertFalse(new File(newestShare().path).exists());
        // declining sends nothing: the sender hears of no change
        assertEquals(commands, sven.received.size());
    }

    @Test
    public void imageSharedFromAnotherAppIsSentToTheChosenMatch() throws Exception {
        ProtocolClient tara = chatWith("tara");
        Device.mainScreen();
        File photo = photo("dog.jpg", 30, 20);
        Device.startFromOutside(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Device.mediaStore(photo)));
        assertTrue(Device.isTop(ShareActivity.class));

        ListView matches = Device.top().findViewById(android.R.id.list);
        for (int i = 0; i < matches.getCount(); i++) {
            if (Device.texts(matches.getChildAt(i)).contains("Tara")) {
                matches.performItemClick(matches.getChildAt(i), i, i);
            }
        }
        Device.idleUntil("the image ready to send", () -> Device.isTop(ImageSharePreviewActivity.class));
        Device.top().findViewById(R.id.image_accept_button).performClick();

        ProtocolClient.Command offer = tara.await("MMD");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Device.server.file(offer.args[0]).bytes);
        Device.idleUntil("the share in the chat with Tara", () -> Device.isTop(PrivateChatActivity.class)
                && ((PrivateChatActivity) Device.top()).displayName.equals("Tara") && shareRow(offer.args[4]) != null);
    }

    private static ProtocolClient chatWith(String name) throws Exception {
        return VoiceNoteTest.chatWith(name, ContactItem.Gender.FEMALE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The other user's client shares the bytes under the name (SUSF, FLP chunks). */
    private static void share(ProtocolClient client, String name, byte[] bytes) {
        List<String> chunks = ProtocolClient.parts(bytes);
        client.send("SUSF", "3", String.valueOf(chunks.size()), "lena", name);
        for (int i = 0; i < chunks.size(); i++) {
            client.send("FLP", "3", String.valueOf(i), chunks.get(i));
        }
    }

    /** A file of the device's documents that the user shares in the open chat through the file explorer. */
    private static File shareFromDocuments(String name, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);

        Device.top().findViewById(R.id.share_button).performClick();
        choose("File");
        Device.idleUntil("the file explorer", () -> Device.isTop(FileExplorerActivity.class));
        tapRow(R.id.file_list, "Phone storage");
        tapRow(R.id.file_list, "Documents");
        tapRow(R.id.file_list, name);
        return file;
    }

    /** The newest share in the open chat, or null. */
    private static ChatShareItem newestShare() {
        return VoiceNoteTest.newest(ChatShareItem.class);
    }

    /** The row of the open chat that shows the text, or null. */
    private static View shareRow(String text) {
        ListView list = Device.top().findViewById(R.id.chat_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The user taps the row of the screen's list that shows the text, once it shows. */
    private static void tapRow(int listId, String text) {
        Device.idleUntil("a row showing " + text, () -> {
            ListView list = Device.top().findViewById(listId);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (Device.texts(list.getChildAt(i)).contains(text)) {
                    list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                    return true;
                }
            }
            return false;
        });
        Device.idle();
    }

    /** The user taps the item of the showing dialog's list that shows the text. */
    private static void choose(String text) {
        Device.idleUntil("a dialog offering " + text, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && Device.texts(Device.top()).contains(text));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Device.idle();
    }

    /**
     * A photo (JPEG) of that size in the device's pictures. The app names the copy of a picked
     * image by the second (ShareImageProcessor) and reuses a file of that name, so each photo is
     * taken in a second of its own.
     */
    private static File photo(String name, int width, int height) throws Exception {
        long second = System.currentTimeMillis() / 1000;
        Device.idleUntil("a new second", () -> System.currentTimeMillis() / 1000 > second);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                picture.setRGB(x, y, x * 5 << 16 | y * 7 << 8 | 90);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7 + 3);
        }
        return bytes;
    }
}
