/*
 * Shows a scrolling settings screen whose rows are SettingsItem objects that populateItems puts
 * into the items list; SettingsAdapter maps each item's view type to a binding and lets the item
 * bind it. The five discovery values (distance, age range, gender, hidden) are loaded through a
 * CursorLoader into shared fields. Each edit updates those fields first and sends them through
 * updateDiscoverySettings, with a SaveSettingsRunnable that writes them to ChatDatabase and clears
 * SwipeRepository.firstRun, plus a callback that puts back the old values.
 * finishSettingsTransaction runs on pause, back and up; when it finds firstRun cleared it sets it
 * again and makes SwipeRepository clear and reload its profiles. Local switches such as sounds and
 * vibration only read and write AppPrefs.
 */
package im.twogo.godroid.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.GoApplication;
import app.ui.databinding.RecyclerToolbarBinding;
import app.ui.databinding.SettingsCheckBindingBase;
import app.ui.databinding.SettingsRadioBinding2;
import app.ui.databinding.SettingsRangeBarBinding;
import app.ui.databinding.SettingsRowBinding;
import app.ui.databinding.SettingsRowHeaderBinding;
import app.ui.databinding.SettingsSeekbarBindingBase;
import app.fragment.BindingViewHolder;
import app.push.PushHandler;
import app.commands.CommandSender;
import app.commands.CommandSender.ResponseMode;
import app.commands.EventLogger;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import app.connection.ConnectionManager.ConnectionState;
import app.connection.ConnectionManager.LoginState;

import im.twogo.godroid.GoContentProvider;
import im.twogo.godroid.activities.dialogs.DeactivateAccountActivity;
import im.twogo.gomatch.R;
import im.twogo.goservice.GoService;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;
import java.util.List;

import app.chat.BannerAdController;
import app.chat.ContactsHolder;
import app.chat.FeatureFlags;
import app.chat.SwipeRepository;

import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.PriorityFutureTask;

/**
 * Registers itself as the banner-ad opt-out view and as a feature-flag listener only between
 * onPostResume and onPause, and serves as the callback for its own loader with id 1. The list is
 * filled only by populateItems, which runs from the opt-out and account-deactivation callbacks.
 */
public class SettingsActivity extends GoActivity implements BannerAdController.OptOutView, FeatureFlags.FeatureListener, LoaderManager.LoaderCallbacks<Cursor> {

    public static final String LOG_TAG = SettingsActivity.class.getSimpleName();

    /**
     * Used only in onActivityResult, as the stored tone to compare against when no
     * notification_tone pref exists yet; the picker click falls back to
     * Settings.System.DEFAULT_NOTIFICATION_URI instead.
     */
    public static final String DEFAULT_RINGTONE_URI = "content://settings/system/notification_sound";
    /**
     * Request code given to the ringtone picker and matched again in onActivityResult.
     */
    private static final int REQUEST_RINGTONE_SOUND_PICKER = 107;

    /**
     * Each abstract item class below returns exactly one of these six constants, and
     * onCreateViewHolder turns each constant into its matching binding class, so a constant and
     * its binding must stay paired.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SETTING = 1;
    public static final int VIEW_TYPE_SWITCHABLE_SETTING = 2;
    public static final int VIEW_TYPE_SEEKBAR_SETTING = 3;
    public static final int VIEW_TYPE_RANGEBAR_SETTING = 4;
    public static final int VIEW_TYPE_RADIO_SETTING = 5;

    /**
     * Both flags are read only by populateItems, so changing one has no visible effect until the
     * list is rebuilt and the adapter notified.
     */
    public boolean hideAdOptOutSetting = false;
    /**
     * Starts true and is overwritten in onCreate from FeatureFlags.accountDeactivationEnabled.
     */
    public boolean hideAccountDeletionSetting = true;

    public SettingsAdapter settingsAdapter;
    public RecyclerView settingsList;
    public View loadingProgress;
    public Vibrator vibrator;

    /**
     * Starts the screen with a plain startActivity, so no result is delivered back to the caller.
     */
    public static void startActivityForResult(Context context) {
        final Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RecyclerToolbarBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_settings);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingProgress = binding.progressBar;
        settingsList = binding.recyclerView;
        settingsAdapter = new SettingsAdapter();
        settingsList.setAdapter(settingsAdapter);
        // Orientation 1 is LinearLayoutManager.VERTICAL and the layout is not reversed.
        settingsList.setLayoutManager(new LinearLayoutManager(this, 1, false));

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The deactivation flag is read right after loadFeatures; later changes reach the screen
        // through onAccountDeactivationFeatureStatusChanged once onPostResume has added the
        // listener.
        FeatureFlags.loadFeatures();
        hideAccountDeletionSetting = !FeatureFlags.accountDeactivationEnabled;
        EventLogger.requestDiscoverySettings(null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with id 1 on later resumes and hands its last
        // cursor to onLoadFinished again, so the settings are not queried from scratch each time.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        final BannerAdController controller = ContactsHolder.INSTANCE;
        // The view is set under the controller's lock, matching the locked reset in onPause, so no
        // other thread sees a half-set reference.
        synchronized (controller.lock) {
            controller.optOutView = this;
        }
        controller.refreshOptOutOption();
        AppUtils2.refreshStorageState();
        // Paired with the locked removal in onPause, so this activity is a listener only while it
        // is resumed.
        FeatureFlags.addListener(this);
        // Rebinds every row so login-dependent enabled states and pref-backed switches show
        // current values after returning from elsewhere.
        settingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        final BannerAdController controller = ContactsHolder.INSTANCE;
        synchronized (controller.lock) {
            controller.optOutView = null;
        }
        synchronized (FeatureFlags.listeners) {
            FeatureFlags.listeners.remove(this);
        }
        // Running the transaction check here covers every way of leaving the screen, including
        // switching away without pressing back.
        finishSettingsTransaction();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back press and the later onPause both call this; the first call sets firstRun back
        // to true, so the second finds no transaction and reloads nothing.
        finishSettingsTransaction();
    }

    @Override
    public void showOptOutOption() {
        // May be called off the UI thread, so the list change is posted; while paused the change
        // is dropped and the list is not rebuilt.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activityResumed) return;

                // Clearing the flag and rebuilding keeps the ad row first in the list, ahead of
                // the swipe heading.
                hideAdOptOutSetting = false;
                populateItems();
                settingsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void hideOptOutOption() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activityResumed) return;

                hideAdOptOutSetting = true;
                populateItems();
                settingsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSmsIntentsFeatureStatusChanged(boolean hasSmsFeature) {

    }

    @Override
    public void onAccountDeactivationFeatureStatusChanged(final boolean canDeactivate) {
        // Same pattern as the opt-out callbacks: posted to the UI thread and ignored unless
        // resumed; true from the flag means the deactivation row is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) return;

                hideAccountDeletionSetting = !canDeactivate;
                populateItems();
                settingsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onChatWindowNewIntroScreenFeatureStatusChanged(boolean enabled) {

    }

    /**
     * One listener is made per radio button and holds that button's gender code: 0 for the first
     * (men), 1 for the second (women), 2 for the third (both).
     */
    public class GenderCheckedChangeListener implements View.OnClickListener {

        public final SettingsRadioBinding2 binding;
        public final int gender;

        public GenderCheckedChangeListener(SettingsRadioBinding2 binding, int gender) {
            this.binding = binding;
            this.gender = gender;
        }

        /**
         * Only the rollback path calls this; it re-checks all three buttons from preferredGender
         * on the UI thread, since the error callback may run elsewhere.
         */
        private void updateState() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binding.radioOne.setChecked(preferredGender == 0);
                    binding.radioTwo.setChecked(preferredGender == 1);
                    binding.radioThree.setChecked(preferredGender == 2);
                }
            });

        }

        @Override
        public void onClick(View v) {
            // Updates the shared field before sending, so the save task stores the new choice.
            // Example: preferredGender is 0 and the second button is tapped, so 1 is sent; on
            // error the field goes back to 0 and the first button is checked again.
            final int previousGender = preferredGender;
            preferredGender = gender;

            updateDiscoverySettings(new SaveSettingsRunnable(), new Runnable() {
                @Override
                public void run() {
                    preferredGender = previousGender;
                    updateState();
                }
            });
        }
    }

    /**
     * T ties an item to the binding class that onCreateViewHolder inflates for its view type; the
     * adapter passes the binding unchecked, so a mismatch would only surface as a cast failure at
     * bind time.
     */
    public interface SettingsItem<T extends ViewDataBinding> {
        int getItemViewType();
        void onBindViewHolder(T binding);
    }

    /**
     * The private constructor lets only code inside SettingsActivity subclass it, and the final
     * getItemViewType fixes each item's layout by class.
     */
    public static abstract class HeadingItem implements SettingsItem<SettingsRowHeaderBinding> {

        private HeadingItem() {
        }

        @Override
        public final int getItemViewType() {
            return VIEW_TYPE_HEADER;
        }
    }

    public static abstract class TextItem implements SettingsItem<SettingsRowBinding> {

        private TextItem() {
        }

        @Override
        public final int getItemViewType() {
            return VIEW_TYPE_SETTING;
        }
    }

    public static abstract class SwitchItem implements SettingsItem<SettingsCheckBindingBase> {

        private SwitchItem() {
        }

        @Override
        public final int getItemViewType() {
            return VIEW_TYPE_SWITCHABLE_SETTING;
        }
    }

    public static abstract class SeekbarItem implements SettingsItem<SettingsSeekbarBindingBase> {

        private SeekbarItem() {
        }

        @Override
        public final int getItemViewType() {
            return VIEW_TYPE_SEEKBAR_SETTING;
        }
    }

    public static abstract class RangeItem implements SettingsItem<SettingsRangeBarBinding> {

        private RangeItem() {
        }

        @Override
        public final int getItemViewType() {
            return VIEW_TYPE_RANGEBAR_SETTING;
        }
    }

    public static abstract class RadioItem implements SettingsItem<SettingsRadioBinding2> {

        private RadioItem() {
        }

        @Override
        public final int getItemViewType() {
            return VIEW_TYPE_RADIO_SETTING;
        }
    }

    /**
     * Passed as the first callback of every discovery update. It posts a task to the shared
     * BackgroundExecutor rather than writing to the database on the calling thread.
     */
    public class SaveSettingsRunnable implements Runnable {

        private SaveSettingsRunnable() {
        }

        @Override
        public void run() {
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            final Runnable saveTask = new Runnable() {
                @Override
                public void run() {
                    // The activity lock is taken before the repository's stateLock;
                    // finishSettingsTransaction takes stateLock alone, so the order between these
                    // two locks holds wherever both are used here.
                    synchronized (lock) {
                        final SwipeRepository repository = SwipeRepository.INSTANCE;
                        synchronized (repository.stateLock) {
                            // Clearing firstRun marks a pending transaction, which
                            // finishSettingsTransaction later turns into a model clear and profile
                            // reload.
                            repository.firstRun = false;
                        }
                        // The fields are read when the task runs on the background thread, not
                        // when the edit was made, so a later edit made in between is what gets
                        // stored.
                        ChatDatabase.saveDiscoverySettings(maxDistance, preferredGender,
                                minAge, maxAge, isHidden);
                    }
                }
            };
            executor.executor.execute(new PriorityFutureTask(executor, saveTask, 10));
        }
    }

    /**
     * firstRun false means a save has happened since the last finish. The read and the reset are
     * in separate synchronized blocks, and only the call that sees false clears the model and
     * reloads profiles.
     */
    private void finishSettingsTransaction() {
        final SwipeRepository repository = SwipeRepository.INSTANCE;
        final boolean hasOngoingTransaction;
        synchronized (repository.stateLock) {
            hasOngoingTransaction = !repository.firstRun;
        }

        if (hasOngoingTransaction) {
            final SwipeRepository current = SwipeRepository.INSTANCE;
            synchronized (current.stateLock) {
                current.firstRun = true;
            }

            /*
             * Clear model and trigger data refresh
             */
            SwipeRepository.INSTANCE.clearModel(true);
            SwipeRepository.reloadProfiles$default(SwipeRepository.INSTANCE, false, false, 3);
        }
    }

    /**
     * Every method reads the shared items list, so the list may only change on the UI thread and
     * each change must be followed by notifyDataSetChanged.
     */
    public class SettingsAdapter extends RecyclerView.Adapter<BindingViewHolder> {

        private SettingsAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the item's class, e.g. any SwitchItem gives 2 and so gets a
            // SettingsCheckBindingBase.
            return items.get(position).getItemViewType();
        }

        @Override
        public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewDataBinding binding = null;
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_HEADER) {
                binding = SettingsRowHeaderBinding.inflate(inflater, parent, false);
            } else if (viewType == VIEW_TYPE_SETTING) {
                binding = SettingsRowBinding.inflate(inflater, parent, false);
            } else if (viewType == VIEW_TYPE_SWITCHABLE_SETTING) {
                binding = SettingsCheckBindingBase.inflate(inflater, parent, false);
            } else if (viewType == VIEW_TYPE_SEEKBAR_SETTING) {
                binding = SettingsSeekbarBindingBase.inflate(inflater, parent, false);
            } else if (viewType == VIEW_TYPE_RANGEBAR_SETTING) {
                binding = SettingsRangeBarBinding.inflate(inflater, parent, false);
            } else if (viewType == VIEW_TYPE_RADIO_SETTING) {
                binding = SettingsRadioBinding2.inflate(inflater, parent, false);
            }
            return new BindingViewHolder(binding);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(BindingViewHolder holder, int position) {
            // The unchecked call works because the holder for this position was created from this
            // item's own view type.
            items.get(position).onBindViewHolder(holder.binding);
        }
    }

    /**
     * Guards the save task's snapshot of the five discovery fields below.
     */
    public final Object lock = new Object();
    /**
     * These start at Java's default zero until onLoadFinished delivers a row; the bind code maps
     * such values into the slider ranges.
     */
    public int maxDistance;
    public int minAge;
    public int maxAge;
    /**
     * 0, 1 or 2, matching the first, second and third radio buttons.
     */
    public int preferredGender;
    public boolean isHidden;

    /**
     * The list order is the display order; populateItems rebuilds it completely.
     */
    public final List<SettingsItem> items = new ArrayList<>();

    /**
     * Sends the five current field values; every discovery edit passes a SaveSettingsRunnable as
     * the first callback and a rollback of its own field as the second.
     */
    private void updateDiscoverySettings(Runnable beforeReport, Runnable onError) {
        EventLogger.sendDiscoverySettings(maxDistance, preferredGender, minAge, maxAge, isHidden, beforeReport, onError);
    }

    /**
     * Clears and rebuilds the whole list; the ad and deactivation rows appear only when their
     * flags allow, so their presence shifts the positions of the other rows.
     */
    private void populateItems() {
        items.clear();

        if (!hideAdOptOutSetting) {
            items.add(new TextItem() {
                @Override
                public void onBindViewHolder(SettingsRowBinding binding) {
                    binding.text.setText(R.string.pref_disable_banner_ads);

                    // The login state is checked at bind time, so onApplicationStateChange
                    // rebinding is what enables or disables the row when the login changes.
                    final boolean isEnabledState = ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN;
                    final OnClickListener clickListener = isEnabledState ? new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the command string with LOGGED_IN as the required state,
                            // ResponseMode.IGNORE and low priority, and passes null for the first
                            // two arguments.
                            CommandSender.sendWithArgs(null, null, LoginState.LOGGED_IN, ResponseMode.IGNORE,
                                    QueuedTask.TaskPriority.LOW_PRIORITY, "DBA");
                        }
                    } : null;

                    binding.getRoot().setOnClickListener(clickListener);
                    binding.getRoot().setEnabled(isEnabledState);
                }
            });
        }

        items.add(new HeadingItem() {
            @Override
            public void onBindViewHolder(SettingsRowHeaderBinding binding) {
                binding.textView.setText(R.string.pref_swipe_settings);
            }
        });

        items.add(new SwitchItem() {
            @Override
            public void onBindViewHolder(final SettingsCheckBindingBase binding) {
                binding.titleText.setText(R.string.pref_auto_play_voice_intros_title);

                // The pref defaults to true when it has never been written.
                final boolean autoPlayVoiceIntros = AppPrefs.getBoolean("auto_play_voice_intros", true);

                binding.checkBox.setChecked(autoPlayVoiceIntros);
                binding.getRoot().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the pref again at click time instead of using the bound value, so
                        // repeated taps keep flipping it. Example: stored true, first tap writes
                        // false and unchecks; second tap reads false, writes true and checks.
                        final boolean autoPlayVoiceIntros = AppPrefs.getBoolean("auto_play_voice_intros", true);

                        AppPrefs.putBoolean("auto_play_voice_intros", !autoPlayVoiceIntros);
                        binding.checkBox.setChecked(!autoPlayVoiceIntros);
                    }
                });
            }
        });

        items.add(new HeadingItem() {
            @Override
            public void onBindViewHolder(SettingsRowHeaderBinding binding) {
                binding.textView.setText(R.string.pref_discovery_settings);
            }
        });

        items.add(new SeekbarItem() {
            @Override
            public void onBindViewHolder(final SettingsSeekbarBindingBase binding) {
                binding.titleText.setText(R.string.pref_max_distance_title);
                // Distances of 100 or more show as "100+", e.g. 37 shows "37" and 100 shows
                // "100+".
                binding.summaryText.setText(getString(R.string.pref_max_distance_summary, maxDistance >= 100 ? "100+" : String.valueOf(maxDistance)));

                // Listeners from an earlier bind of this recycled view are removed before setMin
                // and setMax reshape the slider.
                binding.seekBar.setOnTrackingChangeListener(null);
                binding.seekBar.setOnThumbValueChangeListener(null);
                binding.seekBar.setMin(1, true);
                binding.seekBar.setMax(100, true);

                binding.seekBar.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
                    @Override
                    public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                        // Only the summary text follows the drag; maxDistance is changed when
                        // tracking stops.
                        final int c1 = multiSlider.getThumb(0).getValue();

                        binding.summaryText.setText(getString(R.string.pref_max_distance_summary, c1 >= 100 ? "100+" : String.valueOf(multiSlider.getThumb(0).getValue())));
                    }
                });

                binding.seekBar.setOnTrackingChangeListener(new MultiSlider.OnTrackingChangeListener() {

                    // Holds the thumb value from the start of the drag so a failed update can
                    // restore it.
                    public int previousVal;

                    @Override
                    public void onStartTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int value) {
                        previousVal = value;
                    }

                    @Override
                    public void onStopTrackingTouch(final MultiSlider multiSlider, MultiSlider.Thumb thumb, int value) {
                        final int prev = previousVal;
                        // The field is set before sending, so the save task stores the new
                        // distance. Example: drag from 20 to 60; on error the field, the thumb and
                        // the summary all go back to 20.
                        maxDistance = value;

                        binding.summaryText.setText(getString(R.string.pref_max_distance_summary, maxDistance >= 100 ? "100+" : String.valueOf(maxDistance)));
                        updateDiscoverySettings(new SaveSettingsRunnable(), new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        maxDistance = prev;
                                        multiSlider.getThumb(0).setValue(prev);
                                        binding.summaryText.setText(getString(R.string.pref_max_distance_summary, maxDistance >= 100 ? "100+" : String.valueOf(maxDistance)));
                                    }
                                });
                            }
                        });
                    }
                });

                // Before any row is loaded maxDistance is 0, which is raised to the slider's
                // minimum of 1.
                binding.seekBar.getThumb(0).setValue(Math.max(maxDistance, 1));
                binding.getRoot().setClickable(false);
                // The slider and the row are enabled only while logged in, checked again on each
                // bind.
                binding.seekBar.setEnabled(ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN);
                binding.getRoot().setEnabled(ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN);
            }
        });

        items.add(new RangeItem() {
            @Override
            public void onBindViewHolder(final SettingsRangeBarBinding binding) {
                binding.titleText.setText(R.string.pref_age_range_title);
                binding.summaryText.setText(getString(R.string.pref_age_range_summary, minAge, maxAge));

                binding.rangeSlider.setOnThumbValueChangeListener(null);
                binding.rangeSlider.setOnTrackingChangeListener(null);
                // Ages are limited to 18 to 100.
                binding.rangeSlider.setMin(18, true);
                binding.rangeSlider.setMax(100, true);

                binding.rangeSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
                    @Override
                    public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                        // Reads both thumbs, because the value argument belongs only to the thumb
                        // that moved.
                        binding.summaryText.setText(getString(R.string.pref_age_range_summary, multiSlider.getThumb(0).getValue(), multiSlider.getThumb(1).getValue()));
                    }
                });

                binding.rangeSlider.setOnTrackingChangeListener(new MultiSlider.OnTrackingChangeListener() {

                    public int previousMinAge;
                    public int previousMaxAge;

                    @Override
                    public void onStartTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int value) {
                        // Both thumbs are saved at the start, whichever one is dragged, so a
                        // rollback restores the full range.
                        previousMinAge = multiSlider.getThumb(0).getValue();
                        previousMaxAge = multiSlider.getThumb(1).getValue();
                    }

                    @Override
                    public void onStopTrackingTouch(final MultiSlider multiSlider, MultiSlider.Thumb thumb, int value) {
                        final int prevMinAge = previousMinAge;
                        final int prevMaxAge = previousMaxAge;
                        // The new range is taken from both thumbs after the drag, then sent; on
                        // error both fields and both thumbs return to the saved pair.
                        minAge = multiSlider.getThumb(0).getValue();
                        maxAge = multiSlider.getThumb(1).getValue();

                        updateDiscoverySettings(new SaveSettingsRunnable(), new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        minAge = prevMinAge;
                                        maxAge = prevMaxAge;
                                        multiSlider.getThumb(0).setValue(prevMinAge);
                                        multiSlider.getThumb(1).setValue(prevMaxAge);

                                        binding.summaryText.setText(getString(R.string.pref_age_range_summary, minAge, maxAge));
                                    }
                                });
                            }
                        });
                    }
                });

                // Thumb 0 is kept at 18 or above, so a minAge of 0 before loading shows as 18.
                binding.rangeSlider.getThumb(0).setValue(Math.max(minAge, 18));
                // A maxAge below 19, such as the unloaded value 0, is shown as 100; a maxAge of 45
                // shows as 45.
                binding.rangeSlider.getThumb(1).setValue(maxAge >= 19 ? maxAge : 100);
                binding.getRoot().setClickable(false);
                binding.rangeSlider.setEnabled(ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN);
                binding.getRoot().setEnabled(ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN);
            }
        });

        items.add(new RadioItem() {
            @Override
            public void onBindViewHolder(SettingsRadioBinding2 binding) {
                binding.rowText.setText(R.string.pref_gender_preference_title);
                binding.radioOne.setText(R.string.pref_gender_preference_men);
                binding.radioTwo.setText(R.string.pref_gender_preference_women);
                binding.radioThree.setText(R.string.pref_gender_preference_both);

                // Exactly one button is checked for a value of 0, 1 or 2; any other value leaves
                // all three unchecked.
                binding.radioOne.setChecked(preferredGender == 0);
                binding.radioTwo.setChecked(preferredGender == 1);
                binding.radioThree.setChecked(preferredGender == 2);

                // New listeners are made on each bind, so each one holds the binding it was bound
                // with.
                binding.radioOne.setOnClickListener(new GenderCheckedChangeListener(binding, 0));
                binding.radioTwo.setOnClickListener(new GenderCheckedChangeListener(binding, 1));
                binding.radioThree.setOnClickListener(new GenderCheckedChangeListener(binding, 2));

                // Only the three buttons take clicks; each one and the row are enabled only while
                // logged in.
                binding.getRoot().setClickable(false);
                binding.radioOne.setEnabled(ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN);
                binding.radioTwo.setEnabled(ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN);
                binding.radioThree.setEnabled(ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN);
                binding.getRoot().setEnabled(ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN);
            }
        });

        items.add(new SwitchItem() {
            @Override
            public void onBindViewHolder(final SettingsCheckBindingBase binding) {
                // The switch is checked when the profile is visible, i.e. it shows the inverse of
                // isHidden.
                binding.titleText.setText(R.string.pref_profile_hidden_title);
                binding.summaryText.setVisibility(View.VISIBLE);
                // The summary row is made visible here, and switch rows share recycled bindings of
                // the same view type.
                binding.summaryText.setText(isHidden ? R.string.pref_profile_hidden_true_summary : R.string.pref_profile_hidden_false_summary);

                binding.checkBox.setChecked(!isHidden);
                binding.getRoot().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the field first and passes the new value to setPollingEnabled
                        // before the update is sent. Example: false becomes true and is sent; on
                        // error the callback flips it back to false and repeats the same updates.
                        isHidden = !isHidden;
                        SwipeRepository.INSTANCE.setPollingEnabled(isHidden);

                        binding.summaryText.setText(isHidden ? R.string.pref_profile_hidden_true_summary : R.string.pref_profile_hidden_false_summary);
                        binding.checkBox.setChecked(!isHidden);

                        updateDiscoverySettings(new SaveSettingsRunnable(), new Runnable() {
                            @Override
                            public void run() {
                                // The command worker runs this: the views are put back on the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isHidden = !isHidden;
                                        SwipeRepository.INSTANCE.setPollingEnabled(isHidden);

                                        binding.summaryText.setText(isHidden ? R.string.pref_profile_hidden_true_summary : R.string.pref_profile_hidden_false_summary);
                                        binding.checkBox.setChecked(!isHidden);
                                    }
                                });
                            }
                        });
                    }
                });
                binding.getRoot().setEnabled(ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN);
            }
        });

        items.add(new HeadingItem() {
            @Override
            public void onBindViewHolder(SettingsRowHeaderBinding binding) {
                binding.textView.setText(R.string.pref_notification_settings);
            }
        });

        items.add(new SwitchItem() {
            @Override
            public void onBindViewHolder(final SettingsCheckBindingBase binding) {
                binding.titleText.setText(R.string.pref_push_enabled);

                // With push unavailable the switch always shows off, whatever the pref says;
                // otherwise the pref decides, defaulting to true.
                final boolean pushPrefEnabled = PushHandler.INSTANCE.isPushAvailable() &&
                        AppPrefs.getBoolean("push_enabled", true);

                if (!PushHandler.INSTANCE.isPushAvailable()) {
                    binding.checkBox.setChecked(false);
                } else
                    binding.checkBox.setChecked(pushPrefEnabled);

                // The row takes clicks only when logged in and push is available; in every other
                // case its listener is removed and it is disabled.
                final boolean enabled = ConnectionManager.INSTANCE.getLoginState() == LoginState.LOGGED_IN &&
                        PushHandler.INSTANCE.isPushAvailable();

                if (enabled) {
                    binding.getRoot().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // State is read again at click time. Turning on asks the service to
                            // register push once it is ready and does not write push_enabled in
                            // this branch; turning off writes false and sends the command string
                            // with ResponseMode.ALERT.
                            final boolean enabled = PushHandler.INSTANCE.isPushAvailable() &&
                                    AppPrefs.getBoolean("push_enabled", true);

                            if (!enabled) {
                                GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                                    @Override
                                    public void onGoServiceReady(GoService service) {
                                        PushHandler.INSTANCE.registerPush(true);
                                    }
                                });
                                binding.checkBox.setChecked(true);
                            } else {
                                AppPrefs.putBoolean("push_enabled", false);
                                CommandSender.send(LoginState.LOGGED_IN, ResponseMode.ALERT, "PND2");
                                binding.checkBox.setChecked(false);
                            }

                            // A 50 ms vibration confirms only the switch to on.
                            if (!enabled) {
                                vibrator.vibrate(50);
                            }
                        }
                    });
                } else
                    binding.getRoot().setOnClickListener(null);

                binding.getRoot().setEnabled(enabled);
            }
        });

        items.add(new SwitchItem() {
            @Override
            public void onBindViewHolder(final SettingsCheckBindingBase binding) {
                binding.titleText.setText(R.string.pref_sounds_enabled);
                // The pref defaults to true when never written.
                final boolean soundsEnabled = AppPrefs.getBoolean("sounds_enabled", true);

                binding.checkBox.setChecked(soundsEnabled);
                binding.getRoot().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the stored value at click time and writes its inverse; turning
                        // sounds on vibrates 50 ms only if vibrate_enabled, default true, is on.
                        final boolean soundsEnabled = AppPrefs.getBoolean("sounds_enabled", true);

                        AppPrefs.putBoolean("sounds_enabled", !soundsEnabled);
                        if (!soundsEnabled && AppPrefs.getBoolean("vibrate_enabled", true)) {
                            vibrator.vibrate(50);
                        }
                        // toggle flips the shown state from what the checkbox currently shows, not
                        // from the stored value.
                        binding.checkBox.toggle();
                    }
                });
            }
        });

        items.add(new SwitchItem() {
            @Override
            public void onBindViewHolder(final SettingsCheckBindingBase binding) {
                binding.titleText.setText(R.string.pref_vibrate_enabled);
                // Hidden explicitly because switch rows share recycled bindings and the
                // hidden-profile row makes summaryText visible.
                binding.summaryText.setVisibility(View.GONE);
                final boolean vibrateOn = AppPrefs.getBoolean("vibrate_enabled", true);

                binding.checkBox.setChecked(vibrateOn);
                binding.getRoot().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes the inverse of the stored value; turning vibration on gives a 50
                        // ms vibration as feedback.
                        final boolean vibrateOn = AppPrefs.getBoolean("vibrate_enabled", true);

                        AppPrefs.putBoolean("vibrate_enabled", !vibrateOn);
                        if (!vibrateOn)
                            vibrator.vibrate(50);

                        binding.checkBox.toggle();
                    }
                });
            }
        });

        items.add(new TextItem() {
            @Override
            public void onBindViewHolder(SettingsRowBinding binding) {
                binding.text.setText(R.string.pref_notification_tone);
                binding.getRoot().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pick comes back to onActivityResult under
                        // REQUEST_RINGTONE_SOUND_PICKER; a stored empty string is passed as a null
                        // existing URI, so the picker marks Silent.
                        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        final String notificationTone = AppPrefs.getString("notification_tone",
                                Settings.System.DEFAULT_NOTIFICATION_URI.toString());

                        /*
                         * Workaround to handle the special case that the user has selected "Silent" as notification tone
                         */
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                AppUtils2.isNotEmpty(notificationTone) ? Uri.parse(notificationTone) : null);

                        // Allow user to pick 'Default'
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        // Allow user to pick 'Silent'
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                        // Only allow notification sounds
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                                RingtoneManager.TYPE_NOTIFICATION);

                        // The picker title reuses the row's own label.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.pref_notification_tone));
                        startActivityForResult(intent, REQUEST_RINGTONE_SOUND_PICKER);
                    }
                });
            }
        });

        items.add(new HeadingItem() {
            @Override
            public void onBindViewHolder(SettingsRowHeaderBinding binding) {
                binding.textView.setText(R.string.pref_account_settings);
            }
        });

        // The row exists only when the deactivation feature is on; see
        // onAccountDeactivationFeatureStatusChanged.
        if (!hideAccountDeletionSetting) {
            items.add(new TextItem() {
                @Override
                public void onBindViewHolder(SettingsRowBinding binding) {
                    binding.text.setText(R.string.pref_deactivate);
                    binding.getRoot().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeactivateAccountActivity.startActivity(SettingsActivity.this);
                        }
                    });
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Hides the list and shows the progress bar until onLoadFinished has values to show;
        // posted because this callback is not assumed to be on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingsList.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
            }
        });

        // The settings URI is built from the current user's jid, so each account reads its own
        // settings row.
        final Uri uri = GoContentProvider.getDiscoverySettingsUri(AppUtils2.getCurrentUser().jid);

        // A null projection, selection and sort order query every column of the whole URI.
        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // With a null cursor nothing changes, so the list stays hidden behind the progress bar.
        if (data == null)
            return;

        // Only the first row is read; with an empty cursor the list also stays hidden.
        if (data.moveToFirst()) {
            final int newMaxDistance;
            final int newMinAge;
            final int newMaxAge;
            final int newGenderPreference;
            final boolean newIsHidden;

            // The fallbacks passed are 20 for distance, 18 and 100 for the age range, 0 for gender
            // and false for hidden.
            newMaxDistance = ChatDatabase.getIntOrDefault(data, "maxDiscoveryDistance", 20);
            newMinAge = ChatDatabase.getIntOrDefault(data, "minAge", 18);
            newMaxAge = ChatDatabase.getIntOrDefault(data, "mazAge", 100);
            newGenderPreference = ChatDatabase.getIntOrDefault(data, "genderPreference", 0);
            newIsHidden = ChatDatabase.getBooleanOrDefault(data, "isHidden", false);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is rebound only if some value differs, so a redelivered cursor
                    // with the same row, as on a later resume, leaves the sliders untouched.
                    if (newMaxDistance != maxDistance ||
                            newMinAge != minAge ||
                            newMaxAge != maxAge ||
                            newGenderPreference != preferredGender ||
                            newIsHidden != isHidden) {

                        maxDistance = newMaxDistance;
                        minAge = newMinAge;
                        maxAge = newMaxAge;
                        preferredGender = newGenderPreference;
                        isHidden = newIsHidden;

                        settingsAdapter.notifyDataSetChanged();
                    }

                    // Shown on every delivered row, changed or not.
                    settingsList.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back: the pending transaction is finished before the activity
        // closes, and the later onPause then finds nothing to do.
        if (item.getItemId() == android.R.id.home) {
            finishSettingsTransaction();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onApplicationStateChange(ConnectionState connState, LoginState loginState) {
        super.onApplicationStateChange(connState, loginState);

        // Rebinds all rows, since most of them decide at bind time whether they are enabled from
        // the login state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent leaves the stored tone as it is.
        if (requestCode == REQUEST_RINGTONE_SOUND_PICKER) {
            if (data != null) {
                // A null picked URI means the user chose Silent.
                final Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                // Compared against the stored tone, or DEFAULT_RINGTONE_URI when none is stored; a
                // null pick never equals a parsed URI, so Silent always counts as a change.
                final boolean uriChanged = !Uri.parse(AppPrefs.getString("notification_tone",
                        DEFAULT_RINGTONE_URI)).equals(pickedUri);

                // Silent is stored as an empty string, which the picker click turns back into a
                // null existing URI. Example: choosing Silent stores "", and the next open marks
                // Silent.
                if (uriChanged)
                    AppPrefs.putString("notification_tone",
                            pickedUri != null ? pickedUri.toString() : "");
            }
        }
    }

    /**
     * Forwards drawing, alpha, color filter and bounds to the wrapped drawable; every method
     * accepts a null inner drawable and then draws nothing or reports zero.
     */
    public static class WrappedDrawable extends Drawable {

        public final Drawable innerDrawable;

        public WrappedDrawable(Drawable d) {
            innerDrawable = d;
        }

        @Override
        public void draw(Canvas canvas) {
            final Drawable d = getDrawable();
            if (d != null)
                d.draw(canvas);
        }

        public Drawable getDrawable() {
            return innerDrawable;
        }

        @Override
        public void setAlpha(int alpha) {
            final Drawable d = getDrawable();
            if (d != null)
                d.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            final Drawable d = getDrawable();
            if (d != null)
                d.setColorFilter(cf);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            // super keeps the wrapper's own bounds current, and the inner drawable gets the same
            // rectangle.
            super.setBounds(left, top, right, bottom);
            final Drawable d = getDrawable();
            if (d != null)
                d.setBounds(left, top, right, bottom);
        }

        @Override
        public int getIntrinsicHeight() {
            final Drawable d = getDrawable();
            // The size comes from the inner drawable's current bounds, not its intrinsic size, so
            // it is 0 until bounds have been set on it.
            return d != null ? d.getBounds().height() : 0;
        }

        @Override
        public int getIntrinsicWidth() {
            final Drawable d = getDrawable();
            return d != null ? d.getBounds().width() : 0;
        }

        @Override
        public int getOpacity() {
            final Drawable d = getDrawable();
            // 0 is PixelFormat.UNKNOWN, returned when no inner drawable is wrapped.
            return d != null ? d.getOpacity() : 0;
        }

    }

}
