package im.twogo.godroid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import kotlin.collections.CollectionsKt;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.connection.ConnectionManager;
import app.fragment.FragmentHost;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ProtocolClient;
import im.twogo.godroid.activities.GoMatchStartActivity;
import im.twogo.godroid.activities.MainActivity;
import im.twogo.godroid.activities.ProfileImageEditorActivity;
import im.twogo.godroid.activities.login.FacebookLoginActivity;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.godroid.ui.photos.FacebookPhotosViewModel;
import im.twogo.gomatch.R;
import standin.ChatServer;
import views.ImageLoaderView;

/**
 * Profile and album photos: picked from the gallery, the camera or a Facebook album, cropped,
 * uploaded, shown to the user and the user's matches. The class's user signed up with Facebook.
 */
@RunWith(DeviceTestRunner.class)
public class PhotoTest {

    private static final String FACEBOOK_ID = "20001";

    @Test
    public void galleryPhotoBecomesTheProfilePhotoAndMatchesHearOfIt() throws Exception {
        ChatServer.Account rita = user();
        rita.profileImageId = "";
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
        ChatServer.Account rita = user();
        givenAProfilePhoto(rita);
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
        Device.idleUntil("the album photo in the grid", () -> shownSize(tile(editor, 1, albumSize)) == 320);

        // the user deletes it and saves
        Device.find(tile(editor, 1, albumSize), FloatingActionButton.class).performClick();
        Device.tap(editor, "Delete");
        Device.idleUntil("the photo gone from the grid", () -> tile(editor, 1, albumSize) == null);
        shadowOf(editor).clickMenuItem(R.id.menu_edit);
        Device.idleUntil("the photo gone from the server", () -> rita.album.size() == albumSize);
    }

    @Test
    public void facebookAlbumPhotoIsCroppedAndUploaded() throws Exception {
        ChatServer.Account rita = user();
        givenAProfilePhoto(rita);
        Device.facebook.addAlbum(FACEBOOK_ID, "a1", "Holidays");
        Device.facebook.addPhoto("a1", "p11", jpeg(640, 480, Color.YELLOW), 640, 480);
        Device.facebook.addPhoto("a1", "p12", jpeg(360, 480, Color.CYAN), 360, 480);
        Device.facebook.addAlbum(FACEBOOK_ID, "a2", "Mobile uploads");
        Device.facebook.addPhoto("a2", "p21", jpeg(300, 300, Color.MAGENTA), 300, 300);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int albumSize = rita.album.size();

        Activity editor = ProfileTest.openEditor();
        addPhoto(editor);
        Device.tap(Device.top(), "Albums");
        Device.idleUntil("the Facebook albums with their covers", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).containsAll(Arrays.asList("Holidays", "2 photos", "Mobile uploads", "1 photos"))
                && picturesShown(Device.top()) == 2);
        Device.show(Device.top());
        assertTrue(Device.facebook.requests.containsAll(Arrays.asList("GET /photos/p11/large.jpg", "GET /photos/p21/large.jpg")));
        Device.tap(Device.top(), "Holidays");
        Device.idleUntil("the album's photos", () -> !Device.texts(Device.top()).contains("Mobile uploads")
                && picturesShown(Device.top()) == 2 && Device.facebook.requests.contains("GET /photos/p12/large.jpg"));
        RecyclerView photos = Device.find(Device.top().findViewById(R.id.fragment_container), RecyclerView.class);
        Device.find(photos.getChildAt(1), ImageView.class).performClick();
        Device.idleUntil("the photo in the crop editor", () -> Device.isTop(ProfileImageEditorActivity.class)
                && Device.top().findViewById(R.id.image_accept_button).isEnabled());
        Device.tap(Device.top(), "Use photo");
        Device.idleUntil("the photo stored in the album", () -> rita.album.size() == albumSize + 1);

        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Device.server.images.get(rita.album.get(albumSize)).bytes));
        assertEquals(360, image.getWidth());
        assertEquals(480, image.getHeight());
        assertTrue(Device.facebook.requests.contains("GET /photos/p12/large.jpg"));
    }

    @Test
    public void albumDeletedOnFacebookMeanwhileShowsNoPhotos() throws Exception {
        givenAProfilePhoto(user());
        Device.facebook.addAlbum(FACEBOOK_ID, "a3", "Weekend");
        Device.facebook.addPhoto("a3", "p31", jpeg(320, 240, Color.GREEN), 320, 240);

        addPhoto(ProfileTest.openEditor());
        Device.tap(Device.top(), "Albums");
        Device.idleUntil("the album with its cover", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).contains("Weekend") && Device.facebook.requests.contains("GET /photos/p31/large.jpg"));
        // the user deletes the album on Facebook meanwhile: Graph refuses its photos
        Device.facebook.albums.remove("a3");
        Device.tap(Device.top(), "Weekend");
        // the app has Graph's answer once the album's photos are no longer the empty list they start as
        Device.idleUntil("Graph's answer", () -> albumPhotos() != null && albumPhotos().photoUrls != CollectionsKt.<String>emptyList());

        assertTrue(albumPhotos().photoUrls.isEmpty());
        assertEquals(0, picturesShown(Device.top()));
    }

    /** The view model of the album photos that the screen shows, or null. */
    private static FacebookPhotosViewModel albumPhotos() {
        Fragment shown = ((FragmentActivity) Device.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Object model = shown instanceof FragmentHost ? ((FragmentHost<?>) shown).getViewModel() : null;
        return model instanceof FacebookPhotosViewModel ? (FacebookPhotosViewModel) model : null;
    }

    /** The first tile of the grid of that view type (0 profile photo, 1 album photo, 2 add). */
    static View tile(Activity editor, int type) {
        return tile(editor, type, 0);
    }

    /** The grid's tile of that view type at the index among them, or null. */
    static View tile(Activity editor, int type, int index) {
        RecyclerView grid = Device.find(editor.findViewById(R.id.fragment_container), RecyclerView.class);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildViewHolder(grid.getChildAt(i)).getItemViewType() == type && index-- == 0) {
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

    /** How many image views of the screen's list show a picture. */
    static int picturesShown(Activity activity) {
        List<ImageView> views = new ArrayList<>();
        imageViews(Device.find(activity.findViewById(R.id.fragment_container), RecyclerView.class), views);
        int shown = 0;
        for (ImageView view : views) {
            if (view.isShown() && view.getDrawable() != null) {
                shown++;
            }
        }
        return shown;
    }

    private static void imageViews(View view, List<ImageView> found) {
        if (view instanceof ImageView) {
            found.add((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imageViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The class's user: signed up with Facebook on this device on first use, at the main screen. */
    static ChatServer.Account user() {
        if (Device.facebook.users.get(FACEBOOK_ID) == null) {
            Device.facebook.addUser(FACEBOOK_ID, "Rita Example", "rita@mail.example", "female", "1994-07-09");
            Device.launch(GoMatchStartActivity.class);
            Device.idleUntil("the login screen", () -> Device.isTop(FacebookLoginActivity.class)
                    && Device.top().findViewById(R.id.facebookLogin_facebookLoginButton).isEnabled()
                    && ConnectionManager.INSTANCE.getConnectionState() == ConnectionManager.ConnectionState.CONNECTED);
            Device.top().findViewById(R.id.facebookLogin_facebookLoginButton).performClick();
            Device.facebookLoginPage(FACEBOOK_ID);
            Device.idleUntil("the main screen", () -> Device.isTop(MainActivity.class));
        }
        ProfileTest.mainScreen();
        return Device.server.accountByFacebookId(FACEBOOK_ID);
    }

    /** The user has a profile photo already (album photos go after it). */
    static void givenAProfilePhoto(ChatServer.Account user) throws IOException {
        if (user.profileImageId.isEmpty()) {
            user.profileImageId = Device.server.addImage(jpeg(300, 300, Color.GRAY), new int[] {0, 0, 300, 300}).id;
        }
    }

    /** The user taps an add tile of the editor's photo grid. */
    static void addPhoto(Activity editor) {
        Device.idleUntil("an add tile", () -> tile(editor, 2) != null);
        tile(editor, 2).performClick();
        Device.idleUntil("the photo source choice", () -> Device.texts(Device.top()).contains("Gallery"));
    }

    /** The device's gallery, holding the photo the user picks; the app may write to storage. */
    static void galleryWith(byte[] photo) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri picked = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = resolver.openOutputStream(picked)) {
            out.write(photo);
        }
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
