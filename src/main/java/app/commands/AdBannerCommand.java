package app.commands;

import androidx.core.util.Pair;

import app.chat.ContactsHolder;
import app.core.AppDiagnostics;
import app.core.text.TextFormatter;
import app.core2.AppUtils2;
import java.util.LinkedList;
import java.util.List;
import views.GoBannerAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Handles a banner ad slot command whose fields arrive as a positional string array; fields 0 to 7
 * are required and field 8 is optional.
 */
public final class AdBannerCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        try {
            String str = strArr[0];
            int parseInt = TextFormatter.parseInt(strArr[1]);
            String trim = strArr[2].trim();
            long parseLong = TextFormatter.parseLong(strArr[3]);
            float parseFloat = TextFormatter.parseFloat(strArr[4]);
            float parseFloat2 = TextFormatter.parseFloat(strArr[5]);
            int parseInt2 = TextFormatter.parseInt(strArr[6]);
            // Only "0" and "1" map to a view type; any other value ends the command silently
            // before the slot is initialised.
            GoBannerAdView.AdViewType adViewType = "0".equals(strArr[7]) ? GoBannerAdView.AdViewType.PUBLISHER : "1".equals(strArr[7]) ? GoBannerAdView.AdViewType.ADMOB : null;
            if (adViewType == null) {
                return;
            }
            List<Pair<String, String>> arrayList = new LinkedList();
            if (strArr.length > 8) {
                String[] split = strArr[8].split(String.valueOf((char) 2));
                // keys and values alternate; a key without a value is skipped
                for (int i = 0; i + 1 < split.length; i += 2) {
                    if (AppUtils2.isNotEmpty(split[i]) && AppUtils2.isNotEmpty(split[i + 1])) {
                        arrayList.add(new Pair<>(split[i], split[i + 1]));
                    }
                }
            }
            // Reached only when every numeric field parsed; a parse failure skips initialisation
            // and goes to the catch below.
            ContactsHolder.INSTANCE.initialiseSlot(parseInt, trim, parseLong, parseFloat, parseFloat2, parseInt2, arrayList, adViewType);
        } catch (TextFormatter.NumberParseException e) {
            StringBuilder stringBuilder = new StringBuilder("AUCGR: ");
            for (String str2 : strArr) {
                // Separator characters are rendered readable for the report: character 1 becomes "
                // | ", character 2 becomes a comma, and the unit separator becomes "(037)".
                stringBuilder.append(str2.replaceAll(String.valueOf((char) 1), " | ").replaceAll(String.valueOf((char) 2), ",").replaceAll(String.valueOf(CommandProtocol.UNIT_SEPARATOR), "(037)")).append(" - ");
            }
            stringBuilder.toString();
            FirebaseCrashlytics.getInstance().log(stringBuilder.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // This runs whether or not parsing failed, so the response is logged on both paths when
        // logging is enabled.
        if (AppDiagnostics.sharedInstance.loggingEnabled) {
            long id = Thread.currentThread().getId();
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("ThreadId: ");
            stringBuilder2.append(id);
            stringBuilder2.append(". ");
            String str3 = "CommandReceiver";
            if (!AppUtils2.isNotEmpty(str3)) {
                str3 = "None";
            }
            stringBuilder2.append(str3);
            stringBuilder2.append(". ");
            stringBuilder2.append("AUCGR response");
            stringBuilder2.append(": ");
            for (String str22 : strArr) {
                stringBuilder2.append(str22.replaceAll(String.valueOf((char) 1), " | ").replaceAll(String.valueOf((char) 2), ",").replaceAll(String.valueOf(CommandProtocol.UNIT_SEPARATOR), "(037)")).append(" | ");
            }
            stringBuilder2.toString();
            EventLogger.log(stringBuilder2.toString(), null, null);
        }
    }
}
