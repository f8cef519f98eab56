package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;

import app.commands.EventLogger;
import app.core2.AppUtils2;

import im.twogo.gomatch.R;

/**
 * Asks a new user to confirm or change the display name suggested at signup, and sends the name
 * chosen to the server as a profile field update.
 */
public class FirstTimeDisplayNameEditActivity extends BasicInputDialogActivity {

    public static void startActivity(Activity from, String name, String email, String avatar, String source) {
        Intent intent = new Intent(from, FirstTimeDisplayNameEditActivity.class);
        setBasicInputDialogIntentExtras(intent, from.getString(R.string.first_time_display_name_title),
                from.getString(R.string.first_time_display_name_message), from.getString(android.R.string.ok),
                from.getString(R.string.general_cancel), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                -1, name, null);
        from.startActivity(intent);
    }

    @Override
    public void onPositiveButtonClicked(View positiveButton) {
        String name = inputEditText.getText().toString().trim();
        if (AppUtils2.isNotEmpty(name)) {
            EventLogger.logProfileChange("", "displayName", name);
        }
        super.onPositiveButtonClicked(positiveButton);
    }
}
