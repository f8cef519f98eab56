/*
 * Parses args[0] as an integer and then reads SegmentSettings.counter whether or not args[1] is
 * "1". A parse failure goes to ErrorReporter instead of being thrown.
 */
package app.commands;

import app.chat.SegmentSettings;
import app.core.text.TextFormatter;
import app.reporting.ErrorReporter;

public final class FlagToggleHandler implements CommandHandler {

    @Override
    public void execute(String... args){
        try {
            //param 0 not used
            int flagValue = TextFormatter.parseInt(args[0]);
            if ("1".equals(args[1])) {
                SegmentSettings.counter.get();

            }else {
                SegmentSettings.counter.get();
            }

        }catch (TextFormatter.NumberParseException e){
            ErrorReporter.getInstance().report(e);
        }

    }

}
