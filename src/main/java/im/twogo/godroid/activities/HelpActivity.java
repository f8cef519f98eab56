package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import im.twogo.gomatch.R;

import app.core2.AppUtils2;

/**
 * Activity class for the help screen. It shows the version number of the app.
 */
public class HelpActivity extends GoActivity {
    public static final String LOG_TAG = "HelpActivity";

    /**
     * Starts the {@link HelpActivity}
     * @param activity activity to launch this from
     */
    public static void startActivity(final Activity activity) {
        final Intent intent = new Intent(activity, HelpActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate to take effect.
        setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_view);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView versionNumberView = (TextView)findViewById(R.id.help_screen_version_number);
        // The version string is fixed text, so this check always passes and the fallback string is
        // never shown.
        if (AppUtils2.isNotEmpty("v5.3.28")) {
            versionNumberView.setText("v5.3.28");
        } else {
            versionNumberView.setText(getString(R.string.pref_version_unavailable));
        }
    }
}
