/*
 * Parses the colour from args[0] and the segment switch from args[2]; args[1] is never read.
 */
package app.commands;

import app.chat.SegmentSettings;
import app.core.text.TextFormatter;
import app.core2.AppPrefs;
import app.reporting.ErrorReporter;

/**
 * Stores the text colour sent by the server and resets the segment flags.
 */
public final class TextColourHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        try {
            int txtColor = TextFormatter.parseInt(args[0]);
            // Segments stay enabled only when args[2] is exactly "1"; any other value sets
            // segDisabled.
            boolean segEnable = "1".equals(args[2]);

            // The preference write and the listener call happen only when the colour actually
            // changes, so a repeated value notifies no one.
            if (SegmentSettings.textColour != txtColor) {
                SegmentSettings.textColour = txtColor;
                AppPrefs.putInt("text_colour", txtColor);
                SegmentSettings.notifyListeners(SegmentSettings.textColour);
            }

            // These flags are reset on every valid command, even when the colour is unchanged.
            SegmentSettings.settingsLoaded = true;
            SegmentSettings.segDisabled = !segEnable;
            SegmentSettings.segRequested = false;
            SegmentSettings.segFailed = false;

        } catch (TextFormatter.NumberParseException e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
