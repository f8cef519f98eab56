package im.twogo.godroid;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's recorder with its microphone: what it heard ({@link Device#microphone}) is in the
 * output file once the recording stops, as a recorder writes it. Robolectric's recorder writes nothing.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(Device.microphone);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
