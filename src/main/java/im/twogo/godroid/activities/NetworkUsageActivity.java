/*
 * Shows how much mobile data was sent and received over a chosen period (today, yesterday or the
 * last seven days), and lets the user wipe the recorded usage. The activity registers as
 * NetworkUsageTracker's listener in onPostResume and clears it in onPause. onUpdateNetworkUsage
 * receives the totals for all three periods and shows only the pair that matches currentUsage,
 * which the period dialog changes. Reset clears the tracker's in-memory history and counters under
 * its lock, deletes the stored NetworkUsage rows, then asks the tracker to notify its listener.
 * The activity also registers with FeatureFlags, but its feature callbacks do nothing.
 */
package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import app.core2.AppUtils2;
import app.core2.ChatDatabase;

import im.twogo.gomatch.R;

import app.chat.FeatureFlags;
import app.network.NetworkUsageTracker;

public class NetworkUsageActivity extends GoActivity implements NetworkUsageTracker.NetworkUsageListener, FeatureFlags.FeatureListener {

    public static final String LOG_TAG = "NetworkUsageActivity";

    /**
     * These values equal the item positions 0 to 2 in the period dialog, so currentUsage can also
     * serve as the dialog's preselected index.
     */
    public static final int CODE_USAGE_TODAY = 0;
    public static final int CODE_USAGE_YESTERDAY = 1;
    public static final int CODE_USAGE_LAST_SEVEN_DAYS = 2;
    /**
     * The period currently on screen. It starts as today, is changed by the dialog and is read on
     * the UI thread when figures arrive.
     */
    public int currentUsage = 0;

    public TextView sentView;
    public TextView receivedView;
    public TextView chosenDayCategoryView;

    /**
     * Picks the largest binary unit below which the value falls and prints two decimals, e.g. 1023
     * gives "1023 B", 1536 gives 1536/1024 = "1.50 KB", and 3145728 gives "3.00 MB". String.format
     * uses the default locale, so the decimal separator can differ by device.
     */
    public static String formatBytes(final long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format("%.2f KB", bytes / 1024.0f);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format("%.2f MB", bytes / (1024.0f * 1024.0f));
        } else {
            return String.format("%.2f GB", bytes / (1024.0f * 1024.0f * 1024.0f));
        }
    }

    public static void startActivity(final Activity activity) {
        final Intent intent = new Intent(activity, NetworkUsageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_network_usage);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView summaryView = (TextView) findViewById(R.id.summary_view);
        chosenDayCategoryView = (TextView) findViewById(R.id.category_today);
        // Tapping the period label opens a single-choice dialog for switching the period.
        chosenDayCategoryView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(NetworkUsageActivity.this);
                builder.setTitle("See data usage for:");
                // Preselects the row for the current period, falling back to the first row if
                // currentUsage holds any other value.
                int categoryCode = 0;
                if(currentUsage == CODE_USAGE_TODAY){
                    categoryCode = 0;
                } else if (currentUsage == CODE_USAGE_YESTERDAY){
                    categoryCode = 1;
                } else if (currentUsage == CODE_USAGE_LAST_SEVEN_DAYS){
                    categoryCode = 2;
                }
                // A tap on a row takes effect at once and closes the dialog, with no separate
                // confirm button. Positions 0, 1 and 2 map to today, yesterday and the last seven
                // days.
                builder.setSingleChoiceItems(R.array.pref_data_usage_array, categoryCode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            currentUsage = CODE_USAGE_TODAY;
                            // show today's report
                            chosenDayCategoryView.setText("Today");
                            NetworkUsageTracker.setListener(NetworkUsageActivity.this);
                        } else if (which == 1) {
                            // yesterday
                            currentUsage = CODE_USAGE_YESTERDAY;
                            chosenDayCategoryView.setText("Yesterday");
                            NetworkUsageTracker.setListener(NetworkUsageActivity.this);
                        } else if (which == 2) {
                            // seven days
                            currentUsage = CODE_USAGE_LAST_SEVEN_DAYS;
                            chosenDayCategoryView.setText("Last 7 days");
                            NetworkUsageTracker.setListener(NetworkUsageActivity.this);
                        }
                        dialog.dismiss();
                    }
                });
                // Cancel only closes the dialog, so currentUsage and the label stay as they were.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        sentView = (TextView) findViewById(R.id.usage_today_sent);
        receivedView = (TextView) findViewById(R.id.usage_today_received);

        final Button resetButton = (Button) findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history and both counters are cleared while holding the tracker's lock, so
                // other code that takes the same lock sees either all of them reset or none.
                synchronized (NetworkUsageTracker.lock) {
                    NetworkUsageTracker.usageHistory.clear();
                    NetworkUsageTracker.bytesSent.set(0L);
                    NetworkUsageTracker.bytesReceived.set(0L);
                }

                // A null where clause deletes every row of the NetworkUsage table, so stored usage
                // is wiped as well as the in-memory figures.
                ChatDatabase.db.delete("NetworkUsage", null, null);

                NetworkUsageTracker.notifyListener();
            }
        });

        final String disclaimer = "Chatter only shows data usage for *mobile data*. WiFi data usage is not recorded.";
        summaryView.setText(AppUtils2.formatText(disclaimer));
    }

    @Override
    public void onPause() {

        super.onPause();

        // Together with onPostResume, this keeps the activity registered only while it is in the
        // foreground. The FeatureFlags listener list is changed while synchronized on the list
        // itself.
        NetworkUsageTracker.setListener(null);
        synchronized (FeatureFlags.listeners) {
            FeatureFlags.listeners.remove(this);
        }

    }

    @Override
    public void onPostResume() {

        super.onPostResume();

        // Runs after every resume, so the listener registration dropped in onPause is restored
        // when the screen comes back.
        NetworkUsageTracker.setListener(this);
        FeatureFlags.addListener(NetworkUsageActivity.this);

    }

    @Override
    public void onUpdateNetworkUsage(final Pair<Long, Long> today, final Pair<Long, Long> yesterday, final Pair<Long, Long> lastSevenDays) {
        // The views are only touched inside this runnable, which runs on the main thread whichever
        // thread delivers the update.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String todaySent = "today, sent: " + today.first;
                final String todayReceived = "today, received: " + today.second;
                final String yesterdaySent = "yesterday, sent: " + yesterday.first;
                final String yesterdayReceived = "yesterday, received: " + yesterday.second;
                final String lastSevenDaysSent = "lastSevenDays, sent: " + lastSevenDays.first;
                final String lastSevenDaysReceived = "lastSevenDays, received: " + lastSevenDays.second;
                // In each pair, first is bytes sent and second is bytes received. For example,
                // with currentUsage 1 the views show yesterday's pair. For any other value, both
                // views keep their old text.
                if(currentUsage == CODE_USAGE_TODAY) {
                    sentView.setText(formatBytes(today.first));
                    receivedView.setText(formatBytes(today.second));
                } else if (currentUsage == CODE_USAGE_YESTERDAY) {
                    sentView.setText(formatBytes(yesterday.first));
                    receivedView.setText(formatBytes(yesterday.second));
                } else if (currentUsage == CODE_USAGE_LAST_SEVEN_DAYS) {
                    sentView.setText(formatBytes(lastSevenDays.first));
                    receivedView.setText(formatBytes(lastSevenDays.second));
                }
            }
        });
    }


    /**
     * These callbacks are required by FeatureFlags.FeatureListener. No feature change alters this
     * screen.
     */
    @Override
    public void onAccountDeactivationFeatureStatusChanged(boolean value) {

    }

    @Override
    public void onChatWindowNewIntroScreenFeatureStatusChanged(boolean value) {

    }


    @Override
    public void onSmsIntentsFeatureStatusChanged(boolean value) {

    }
}
