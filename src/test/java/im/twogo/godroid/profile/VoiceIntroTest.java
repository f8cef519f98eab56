package im.twogo.godroid.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.chat.VoiceNoteManager;
import app.profile.adapter.ProfileDetailCard;
import app.ui.databinding.ProfileImageBindingBase;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ProtocolClient;
import im.twogo.godroid.activities.MainActivity;
import im.twogo.godroid.chat.VoiceNoteTest;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.godroid.ui.profile.VoiceIntroOnboardingActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;

/**
 * The voice intro: recorded on its screen from the profile editor, uploaded (FUB, FUP, FUE) and
 * set (PFU voiceNote), shown on the own profile; a match's intro downloaded (VD) and played; a
 * user without one who plays a card's intro is asked to record one.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("vera")
public class VoiceIntroTest {

    @Test
    public void recordedIntroIsStoredAndShownAndAMatchsIntroPlays() throws Exception {
        ChatServer.Account vera = Device.server.account("vera");
        vera.profileImageId = Device.server.addImage(PhotoTest.jpeg(300, 400, Color.RED), new int[] {0, 0, 300, 400}).id;
        Activity editor = ProfileTest.openEditor();
        Device.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        editor.findViewById(R.id.voice_note_validation_validating_bubble_layout).performClick();
        Device.idleUntil("the voice intro screen with the server's prompts", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).contains("What makes me laugh"));
        Device.show(Device.top());

        // the user records for three seconds
        Device.microphone = VoiceNoteTest.amr(150);
        Device.top().findViewById(R.id.record_button).performClick();
        Device.idleUntil("three seconds recorded", () -> Device.texts(Device.top()).contains("00:03"));
        Device.top().findViewById(R.id.record_button).performClick();
        Device.idleUntil("the intro set on the server", () -> !vera.voiceIntroId.isEmpty());
        ChatServer.StoredFile file = Device.server.file(vera.voiceIntroId);
        assertArrayEquals(Device.microphone, file.bytes);
        assertEquals(file.hash, vera.voiceIntroKey);
        assertTrue(String.valueOf(vera.voiceIntroMillis), vera.voiceIntroMillis >= 3000 && vera.voiceIntroMillis < 5000);

        // the own profile shows the intro
        ProfileTest.openOwnProfile();
        Device.idleUntil("the own profile with the intro", () -> Device.isTop(ViewModelActivity.class) && playButton() != null);
        Device.show(Device.top());

        // a match's intro, set from his phone, plays on his profile
        ChatServer.Account wade = Device.server.addUser("wade", "wade-password", "Wade");
        wade.birthday = "1991-02-03";
        wade.profileImageId = Device.server.addImage(PhotoTest.jpeg(200, 300, Color.BLUE), new int[] {0, 0, 200, 300}).id;
        byte[] intro = VoiceNoteTest.amr(250);
        ProtocolClient wadesPhone = ProtocolClient.login("wade", "wade-password");
        String[] uploaded = VoiceNoteTest.upload(wadesPhone, intro);
        wadesPhone.send("PFU", "1", "voiceNote", uploaded[0], uploaded[1], "5000");
        assertEquals("2", wadesPhone.await("PFU").args[2]);
        Device.server.addMatch("vera", "wade");
        wadesPhone.close();
        Activity main = ProfileTest.mainScreen();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // the network takes its time: the user taps play while the intro is still being downloaded
        Device.server.latencyMillis = 300;
        Device.contextMenu(Device.row(main, "Wade"), "View profile");
        Device.idleUntil("Wade's profile with his intro", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).contains("Wade, " + wade.age()) && playButton() != null);
        playButton().performClick();
        Device.idleUntil("his intro playing", () -> VoiceNoteManager.INSTANCE.currentNote != null
                && VoiceNoteManager.INSTANCE.isPlaying(VoiceNoteManager.INSTANCE.currentNote));
        Device.server.latencyMillis = 0;
        assertArrayEquals(intro, Files.readAllBytes(new File(VoiceNoteManager.INSTANCE.currentNote.getFilePath()).toPath()));
    }

    @Test
    public void aCardsIntroOpensTheOnboardingForAUserWithoutOne() throws Exception {
        Device.server.account("vera").voiceIntroId = "";
        ChatServer.Account xena = Device.server.addUser("xena", "xena-password", "Xena");
        xena.birthday = "1993-04-05";
        xena.gender = "female";
        xena.latitude = -33.93;
        xena.longitude = 18.43;
        xena.profileImageId = Device.server.addImage(PhotoTest.jpeg(200, 300, Color.GREEN), new int[] {0, 0, 200, 300}).id;
        ProtocolClient xenasPhone = ProtocolClient.login("xena", "xena-password");
        String[] uploaded = VoiceNoteTest.upload(xenasPhone, VoiceNoteTest.amr(250));
        xenasPhone.send("PFU", "1", "voiceNote", uploaded[0], uploaded[1], "5000");
        xenasPhone.await("PFU");
        xenasPhone.close();

        // her card, its intro downloaded as it shows
        Activity main = ProfileTest.mainScreen();
        Device.locationFix(-33.92, 18.42);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        Device.idleUntil("Xena's card with her intro downloaded", () -> Device.isTop(MainActivity.class)
                && cardPlayButton() != null && Device.texts(topCard()).contains("Xena, " + xena.age())
                && cardIntro().voiceIntro.filePath != null);
        ProfileDetailCard intro = cardIntro();
        cardPlayButton().performClick();
        Device.idleUntil("the voice intro onboarding", () -> Device.isTop(VoiceIntroOnboardingActivity.class)
                && Device.texts(Device.top()).contains("Remind me later"));
        Device.show(Device.top());
        assertFalse(VoiceNoteManager.INSTANCE.isPlaying(intro.voiceIntro));

        Device.tap(Device.top(), "Record voice intro");
        Device.idleUntil("the voice intro screen", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).contains("What makes me laugh"));
    }

    /** The top card of the matching tab. */
    private static View topCard() {
        CardStackView cards = Device.find(Device.top().getWindow().getDecorView(), CardStackView.class);
        CardStackLayoutManager manager = (CardStackLayoutManager) cards.getLayoutManager();
        return manager.findViewByPosition(manager.getTopPosition());
    }

    /** The top card's voice intro, as its play button is bound to it. */
    private static ProfileDetailCard cardIntro() {
        return ((ProfileImageBindingBase) DataBindingUtil.findBinding(cardPlayButton())).viewModel;
    }

    /** The shown play button of the top card's voice intro, or null. */
    private static FloatingActionButton cardPlayButton() {
        View card = topCard();
        FloatingActionButton play = card == null ? null : Device.find(card, FloatingActionButton.class);
        return play != null && play.isShown() ? play : null;
    }

    /** The shown play button of the profile's voice intro, or null. */
    private static FloatingActionButton playButton() {
        FloatingActionButton play = Device.find(Device.top().getWindow().getDecorView(), FloatingActionButton.class);
        return play != null && play.isShown() ? play : null;
    }
}
