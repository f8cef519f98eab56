package app.commands;

import android.graphics.Rect;
import app.chat.RecordingManager;
import app.core.text.TextFormatter;

/**
 * Fields 3, 4 and 10 are parsed only so that malformed input aborts the command; their values are
 * not used.
 */
public final class ViewRectCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        try {
            String str = strArr[0];
            String str2 = strArr[1];
            String str3 = strArr[2];
            TextFormatter.parseInt(strArr[3]);
            TextFormatter.parseInt(strArr[4]);
            int parseInt = TextFormatter.parseInt(strArr[5]);
            // A nonzero code, or no rectangle fields, stops the recording; otherwise fields 6 to 9
            // form the rectangle and field 11 goes with it.
            if (parseInt != 0 || strArr.length <= 6) {
                RecordingManager.INSTANCE.stopRecording(str2, str3, parseInt);
            } else {
                Rect rect = new Rect(TextFormatter.parseInt(strArr[6]), TextFormatter.parseInt(strArr[7]), TextFormatter.parseInt(strArr[8]), TextFormatter.parseInt(strArr[9]));
                TextFormatter.parseLong(strArr[10]);
                RecordingManager.INSTANCE.updateThumbnail(str2, rect, TextFormatter.parseInt(strArr[11]));
            }
        } catch (TextFormatter.NumberParseException unused) {
        }
    }
}
