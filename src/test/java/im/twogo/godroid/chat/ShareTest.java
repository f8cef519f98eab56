package im.twogo.godroid.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.chat.ChatShareItem;
import app.chat.ContactItem;
import fragments.ImageTypeDialogFragment;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ProtocolClient;
import im.twogo.godroid.activities.ImageSharePreviewActivity;
import im.twogo.godroid.activities.PrivateChatActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;

/**
 * Images and files shared in a private chat: sent (SUSF, FLP chunks) and received (MMD, accepted
 * or declined, FLP chunks saved).
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("lena")
public class ShareTest {

    @Test
    public void imageFromTheGalleryIsSent() throws Exception {
        ProtocolClient paul = chatWith("paul");
        byte[] image = jpeg(40, 30);
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), image);

        Device.top().findViewById(R.id.share_button).performClick();
        choose("Photo");
        choose("Gallery");
        Intent pick = Device.systemRequest();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Device.answer(Activity.RESULT_OK, new Intent().setData(Device.mediaStore(picked)));
        Device.idleUntil("the preview", () -> Device.isTop(ImageSharePreviewActivity.class));
        System.out.println("[screen] " + Device.describe(Device.top()));
        Device.top().findViewById(R.id.image_accept_button).performClick();
        Device.idleUntil("the chat", () -> Device.isTop(PrivateChatActivity.class));
        ProtocolClient.Command offer = paul.await("MMD");
        System.out.println("[screen] " + Device.describe(Device.top()));
        System.out.println(String.join(" | ", offer.args));
        assertArrayEquals(image, Device.server.file(offer.args[0]).bytes);
    }

    /** The user taps the item of the dialog's list that shows the text. */
    private static void choose(String text) {
        Device.idleUntil("a dialog offering " + text, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && Device.texts(Device.top()).contains(text));
        android.widget.ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Device.idle();
    }

    private static ProtocolClient chatWith(String name) throws Exception {
        Device.mainScreen();
        Device.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatServer.Account other = Device.server.addUser(name, name + "-password", name.substring(0, 1).toUpperCase() + name.substring(1));
        Device.server.addMatch("lena", name);
        ProtocolClient client = ProtocolClient.login(name, name + "-password");
        PrivateChatActivity.startActivity(Device.top(), other.jid(), other.displayName, null, ContactItem.Gender.MALE);
        Device.idleUntil("the chat", () -> Device.isTop(PrivateChatActivity.class));
        return client;
    }

    /** A photo: a JPEG of that size. */
    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                picture.setRGB(x, y, x * 5 << 16 | y * 7 << 8 | 90);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        return out.toByteArray();
    }
}
