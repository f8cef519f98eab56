package im.twogo.godroid.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ProtocolClient;
import im.twogo.godroid.activities.ProfileImageEditorActivity;
import im.twogo.godroid.activities.ProfileEditActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;
import views.ImageLoaderView;

/** Profile and album photos: picked, cropped, uploaded, shown to the user and the user's matches. */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("rita")
public class PhotoTest {

    @Test
    public void galleryPhotoBecomesTheProfilePhotoAndMatchesHearOfIt() throws Exception {
        ChatServer.Account rita = Device.server.account("rita");
        Device.server.addUser("sam1", "sam-password", "Sam");
        Device.server.addMatch("rita", "sam1");
        ProtocolClient sam = ProtocolClient.login("sam1", "sam-password");
        galleryWith(jpeg(480, 360, Color.ORANGE));

        Activity editor = ProfileTest.openEditor();
        addPhoto(editor);
        Device.tap(Device.top(), "Gallery");
        Device.idleUntil("the photo in the crop editor", () -> Device.isTop(ProfileImageEditorActivity.class)
                && Device.top().findViewById(R.id.image_accept_button).isEnabled());
        Device.tap(Device.top(), "Use photo");
        Device.idleUntil("the photo stored", () -> !rita.profileImageId.isEmpty());

        ChatServer.Image stored = Device.server.images.get(rita.profileImageId);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(stored.bytes));
        assertEquals(480, image.getWidth());
        assertEquals(360, image.getHeight());
        assertEquals(rita.profileImageId, sam.await("PIUT").args[1]);
        assertEquals(rita.jid(), sam.await("PIUT").args[0]);
        sam.close();

        // the editor's grid shows the new profile photo, downloaded from the server
        Device.idleUntil("the profile photo in the grid", () -> shownSize(tile(editor, 0)) == 480);
        assertTrue(Device.server.received("IG").stream().anyMatch(c -> c.args[0].equals(rita.profileImageId)));
    }

    @Test
    public void cameraPhotoFillsAnAlbumSlotAndADeletedOneLeavesTheServerAndTheGrid() throws Exception {
        ChatServer.Account rita = Device.server.account("rita");
        if (rita.profileImageId.isEmpty()) {
            rita.profileImageId = Device.server.addImage(jpeg(300, 300, Color.GRAY), new int[] {0, 0, 300, 300}).id;
        }
        Device.server.addUser("tom1", "tom-password", "Tom");
        Device.server.addMatch("rita", "tom1");
        ProtocolClient tom = ProtocolClient.login("tom1", "tom-password");
        byte[] shot = jpeg(320, 400, Color.BLUE);
        Device.installApp("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE, null, request -> {
            // the camera writes its picture where the app asked
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                out.write(shot);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int albumSize = rita.album.size();
        Activity editor = ProfileTest.openEditor();
        addPhoto(editor);
        Device.tap(Device.top(), "Camera");
        Device.idleUntil("the photo in the crop editor", () -> Device.isTop(ProfileImageEditorActivity.class)
                && Device.top().findViewById(R.id.image_accept_button).isEnabled());
        Device.tap(Device.top(), "Use photo");
        Device.idleUntil("the album photo stored", () -> rita.album.size() == albumSize + 1);

        String photoId = rita.album.get(albumSize);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Device.server.images.get(photoId).bytes));
        assertEquals(320, image.getWidth());
        assertEquals(photoId, tom.await("PAIUT").args[2]);
        tom.close();
        // the grid shows it once downloaded
        Device.idleUntil("the album photo in the grid", () -> shownSize(tile(editor, 1)) == 320);

        // the user deletes it and saves
        Device.find(tile(editor, 1), FloatingActionButton.class).performClick();
        Device.tap(editor, "Delete");
        Device.idleUntil("the photo gone from the grid", () -> tile(editor, 1) == null);
        shadowOf(editor).clickMenuItem(R.id.menu_edit);
        Device.idleUntil("the photo gone from the server", () -> rita.album.size() == albumSize);
    }

    /** The first tile of the grid of that view type (0 profile photo, 1 album photo, 2 add). */
    static View tile(Activity editor, int type) {
        RecyclerView grid = Device.find(editor.findViewById(R.id.fragment_container), RecyclerView.class);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildViewHolder(grid.getChildAt(i)).getItemViewType() == type) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The width of the picture an image view in the tile shows, or 0. */
    static int shownSize(View tile) {
        ImageView view = tile == null ? null : Device.find(tile, ImageLoaderView.class);
        Drawable drawable = view == null ? null : view.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    /** The user taps an add tile of the editor's photo grid. */
    static void addPhoto(Activity editor) {
        Device.idleUntil("an add tile", () -> tile(editor, 2) != null);
        tile(editor, 2).performClick();
        Device.idleUntil("the photo source choice", () -> Device.texts(Device.top()).contains("Gallery"));
    }

    /** The device's gallery, where the user picks the photo; the app may write to storage. */
    static void galleryWith(byte[] photo) {
        Uri picked = Uri.parse("content://media/external/images/media/" + (photo.length % 1000));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        Device.installApp("com.example.gallery", Intent.ACTION_GET_CONTENT, "image/*",
                request -> new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().setData(picked)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A JPEG photo of one colour. */
    static byte[] jpeg(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }
}
