/*
 * Shows the ways to get GoCredits as one list: Play Store purchase options from BillingManager,
 * SMS code options from SmsCodeManager, and a manual-instructions row after the SMS codes.
 * onPostResume registers this activity with both managers and onStop removes it. Manager callbacks
 * may arrive off the UI thread, so each one posts to the UI thread, does nothing unless the
 * activity is resumed, rebuilds the adapter through populateAdapterWithCreditOptions, and switches
 * between the progress bar, the placeholder and the list. A tap on a row dispatches by row type to
 * the purchase flow, an SMS confirmation dialog or a manual-instructions alert.
 */
package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;

import app.connection.ConnectionManager;

import app.core.GoApplication;

import app.core2.AppUtils;
import app.core2.AppUtils2;

import app.chat.SmsCode;
import app.chat.SmsCodeManager;

import app.billing.BillingManager;
import app.billing.OptionsUpdateNotifier;
import app.billing.Sku;
import app.billing.offer.Purchase;

import im.twogo.gomatch.R;

import contracts.ViewRenderer;

import java.util.ArrayList;
import java.util.List;

import views.ExceptionCatchingListView;

/**
 * Implements both manager listener interfaces so that SmsCodeManager and BillingManager can call
 * back into this screen while it is registered.
 */
public class GoCreditsActivity extends GoActivity implements SmsCodeManager.SmsCodeListener, BillingManager.BillingListener {

    public static final String LOG_TAG = "GoCreditsActivity";

    /**
     * Bundle keys for the pending SMS purchase; onSaveInstanceState writes all four or none of
     * them.
     */
    public static final String SAVED_STATE_DEST = "dest",
            SAVED_STATE_MESSAGE = "message",
            SAVED_STATE_CHOSEN_OPTION = "chosen_option",
            SAVED_STATE_COST = "cost";

    // UI components
    public ExceptionCatchingListView goCreditsList;
    /**
     * The adapter copies the list it is given, so its rows change only through setData and not
     * through edits to the items field.
     */
    public GoCreditsOptionsAdapter goCreditsOptionsAdapter;
    /**
     * Passed to the adapter once in onCreate and copied there; populateAdapterWithCreditOptions
     * builds a new list instead of editing this one.
     */
    public List<GoCreditsItemViewBase> items;
    public RelativeLayout placeHolderLayout;
    public ProgressBar progressBar;

    /**
     * Read back in onCreate from the saved state and saved again only when all four are non-empty,
     * so after a restore any of them may be null.
     */
    public String dest, message, cost, chosenOption;

    /**
     * Starts the screen with no extras; everything it shows comes from the two managers.
     */
    public static void startActivity(final Activity fromActivity) {
        Intent startIntent = new Intent(fromActivity, GoCreditsActivity.class);
        fromActivity.startActivity(startIntent);
    }

    /**
     * Handles onClick events from onscreen views.
     * @param view  The view that was clicked.
     */
    public void closeTextViewer(final View view) {
        // Finishes whichever view triggered it, so any view wired to this handler closes the
        // screen.
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.go_credits_list_view);
        setTitle(R.string.sms_codes_title);

        // android.R.id.list and android.R.id.empty are the list and placeholder views whose
        // visibility the show* methods toggle.
        goCreditsList = (ExceptionCatchingListView) findViewById(android.R.id.list);
        goCreditsList.setLogTag(LOG_TAG);
        progressBar = (ProgressBar) findViewById(R.id.gocredits_codes_progress);
        placeHolderLayout = (RelativeLayout) findViewById(android.R.id.empty);
        
        items = new ArrayList<GoCreditsItemViewBase>();
        goCreditsOptionsAdapter = new GoCreditsOptionsAdapter(this, items);
        goCreditsList.setAdapter(goCreditsOptionsAdapter);
        
        // Set list item click listener
        goCreditsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoCreditsItemViewBase item = goCreditsOptionsAdapter.getItem(position);
                if (item instanceof PlayStoreItemView) {
                    PlayStoreItemView itemView = (PlayStoreItemView) item;
                    Purchase purchase = itemView.purchaseOption;
                    // Hands the row's Purchase object to BillingManager together with this
                    // activity.
                    BillingManager.INSTANCE.launchPurchaseFlow(GoCreditsActivity.this, purchase);
                } else if (item instanceof SmsCodeItemView) {
                    final SmsCodeItemView itemView = (SmsCodeItemView) item;
                    final SmsCode smsCode = itemView.smsCode;
                    final String code = smsCode.code;
                    // Sends the "PSMSCPI" command with the tapped code, only in the LOGGED_IN
                    // state, at low priority and with ALERT response mode. The Runnable it is
                    // given posts back to the UI thread, because the confirmation dialog must be
                    // built and shown there.
                    CommandSender.sendWithArgs(new Runnable() {
                        @Override
                        public void run() {
                            GoCreditsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The arguments map onto showSmsSendAlert(dest, cost, message,
                                    // optionChosen): the code becomes the SMS destination, smsText
                                    // becomes the message body and credits becomes the option
                                    // label. For example, code "123", credits "50" and cost "R5"
                                    // produce an SMS to 123 and a dialog that mentions R5.
                                    showSmsSendAlert(smsCode.code, smsCode.cost, smsCode.smsText, smsCode.credits);
                                }
                            });
                        }
                    }, null, ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT,
                            QueuedTask.TaskPriority.LOW_PRIORITY, "PSMSCPI", code);
                } else if (item instanceof ManualOptionItemView) {
                    // The manual row returns silently when SMS codes are unsupported, when no
                    // codes are loaded or when there is no current user. No alert is shown in
                    // those cases.
                    if (!SmsCodeManager.INSTANCE.smsCodesSupported) {
                        return;
                    }
                    SmsCodeManager smsCodeManager = SmsCodeManager.INSTANCE;
                    List<SmsCode> smsCodes;
                    // Takes a snapshot under the manager's lock, so the loop below works on a copy
                    // that other threads cannot change.
                    synchronized (smsCodeManager.lock) {
                        smsCodes = new ArrayList<SmsCode>(smsCodeManager.smsCodes);
                    }
                    if (smsCodes.size() == 0) {
                        return;
                    }
                    if (AppUtils2.getCurrentUser() == null) {
                        return;
                    }
                    // Builds one line of text with four spaces between entries. For example, codes
                    // ("123", "50", "R5") and ("456", "100", "R9") give: To get more GoCredits SMS
                    // the words "2go credits" to:    *123* for 50 (R5)    *456* for 100 (R9).
                    StringBuilder stringBuilder = new StringBuilder(
                            "To get more GoCredits SMS the words");
                    stringBuilder.append(" ").append("\"2go credits\"").append(" to:");
                    for (SmsCode smsCode : smsCodes) {
                        StringBuilder item_str = new StringBuilder("*")
                                .append(smsCode.code).append("*").append(" for ")
                                .append(smsCode.credits).append(" (").append(smsCode.cost).append(")");
                        stringBuilder.append("    ").append(item_str);
                    }

                    String body = stringBuilder.toString();
                    // The body goes to GoAlertDialogActivity with the fixed title "Get GoCredits"
                    // and false as its last argument.
                    GoAlertDialogActivity.startGoAlertDialogActivity(GoCreditsActivity.this, "Get GoCredits", body, false);
                }
            }
        });

        // Restores the pending SMS fields. When nothing was saved, the keys are absent and the
        // fields become null.
        if (savedInstanceState != null) {
            dest = savedInstanceState.getString(SAVED_STATE_DEST);
            message = savedInstanceState.getString(SAVED_STATE_MESSAGE);
            chosenOption = savedInstanceState.getString(SAVED_STATE_CHOSEN_OPTION);
            cost = savedInstanceState.getString(SAVED_STATE_COST);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Registers on every resume. onStop removes this activity from the listeners list and
        // clears the billing listener, so callbacks reach it only between those two points.
        SmsCodeManager.INSTANCE.addListener(GoCreditsActivity.this);
        BillingManager billingManager = BillingManager.INSTANCE;
        // BillingManager keeps a single listener field, so registering here replaces any other
        // listener until onStop sets it back to null.
        billingManager.listener = GoCreditsActivity.this;
        // Posts an OptionsUpdateNotifier for the manager on the manager's own handler, so that
        // work runs on that handler's thread and not inside this method.
        billingManager.handler.post(new OptionsUpdateNotifier(billingManager));
    }

    @Override
    public void onWaitingForSmsCodes() {
        // Marshals onto the UI thread and drops the update if the activity is no longer resumed,
        // because the views may be going away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) {
                    return;
                }
                // see if we have any go credits
                List<Purchase> purchases = BillingManager.INSTANCE.getPurchases();
                // Keeps the spinner up while purchases are null or empty. Otherwise it rebuilds
                // the list and shows it only when populateAdapterWithCreditOptions reports true.
                if (purchases == null) {
                    // not available
                    showProgressBar();
                } else if (purchases.size() == 0) {
                    showProgressBar();
                } else {
                    boolean gotAvailableItems = populateAdapterWithCreditOptions();
                    if (gotAvailableItems) {
                        showContent();
                    }
                }
            }
        });
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the four fields only when every one of them is non-empty. A partial state is not
        // saved, so a restore yields nulls instead of a mix of old and missing values.
        if (AppUtils2.isNotEmpty(dest) && AppUtils2.isNotEmpty(message)
                && AppUtils2.isNotEmpty(chosenOption) && AppUtils2.isNotEmpty(cost)) {
            outState.putString(SAVED_STATE_DEST, dest);
            outState.putString(SAVED_STATE_MESSAGE, message);
            outState.putString(SAVED_STATE_COST, cost);
            outState.putString(SAVED_STATE_CHOSEN_OPTION, chosenOption);
        }
    }

    /**
     * Launches the smsComposer using the provided parameters and finishes this activity. Called when the user clicks the "OK"
     * button on the dialog.
     *
     * @param dest
     *            The non-null destination address of the SMS.
     * @param message
     *            The non-null message that the sms should be prefilled with.
     */
    private void launchSmsComposer(final String dest, final String message, final String optionChosen,
            final String cost) {
        // On success this logs event 10. On failure it logs event 4 and shows an alert with manual
        // SMS instructions: sms_manual_buy is formatted with optionChosen, cost, message and dest,
        // in that order, and passed through AppUtils2.formatText. The activity finishes in both
        // cases.
        if (SmsCodeManager.sendSmsIntent(GoCreditsActivity.this, dest, message, true)) {
            EventLogger.logPaymentEvent(10, dest, message);
        } else {
            EventLogger.logPaymentEvent(4, dest, message);
            //show manual sms alert dialog
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(GoCreditsActivity.this);
            alertBuilder.setTitle(R.string.sms_codes_title);
            String manualSmsValue = getString(R.string.sms_manual_buy, optionChosen, cost, message, dest);
            CharSequence formattedText = AppUtils2.formatText(manualSmsValue);

            alertBuilder.setMessage(formattedText);
            alertBuilder.setPositiveButton(getString(android.R.string.ok), null);
            alertBuilder.show();
        }
        finish();
    }

    /**
     * Shows the cost and waits for the user. OK continues to launchSmsComposer with the same four
     * values, and Cancel only dismisses the dialog.
     */
    private void showSmsSendAlert(final String dest, final String cost, final String message, final String optionChosen) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(GoCreditsActivity.this);
        alertBuilder.setTitle(R.string.sms_codes_title);
        alertBuilder.setMessage(getString(R.string.sms_codes_message, cost));
        alertBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        launchSmsComposer(dest, message, optionChosen, cost);
                    }
                });
        alertBuilder.setNegativeButton(getString(android.R.string.cancel), null);
        alertBuilder.show();
    }

    @Deprecated
    private void showSentMessage(String message) {
        // Replaces the whole list layout with basic_text_view. The list, progress and placeholder
        // fields keep pointing at views that are no longer on screen.
        setContentView(R.layout.basic_text_view);
        ImageView headerIcon = (ImageView) findViewById(R.id.icon);
        TypedValue iconAttr = new TypedValue();
        // Because resolveRefs is false, iconAttr.data holds the attribute's raw value, which is
        // passed on as the drawable resource id.
        getTheme().resolveAttribute(R.attr.chatShareCreditsIcon, iconAttr, false);
        headerIcon.setImageDrawable(AppUtils.getDrawableCompat(this, iconAttr.data));
        ((TextView) findViewById(R.id.header)).setText(message);
        ((TextView) findViewById(R.id.timestamp)).setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.text);

        String text = getString(R.string.sms_codes_request_sent_message);
        CharSequence msg = AppUtils2.formatText(text);
        textView.setText(msg);
    }

    /**
     * Rebuilds every row from fresh snapshots of both managers, in a fixed order: one Play Store
     * row per purchase, then one row per SMS code, then the manual row. It returns true only when
     * the adapter ends up non-empty and the purchases list is non-null. For example, null
     * purchases with two SMS codes set three rows but return false, so callers leave the current
     * visibility alone.
     */
    private boolean populateAdapterWithCreditOptions() {

        // enumerate available options
        SmsCodeManager smsCodeManager = SmsCodeManager.INSTANCE;
        List<SmsCode> smsCodes;
        // The codes are copied under the manager's lock so the loop below is not affected by
        // concurrent updates.
        synchronized (smsCodeManager.lock) {
            smsCodes = new ArrayList<SmsCode>(smsCodeManager.smsCodes);
        }
        List<Purchase> purchases = BillingManager.INSTANCE.getPurchases();

        List<GoCreditsItemViewBase> itemList = new ArrayList<GoCreditsItemViewBase>();
        if (purchases != null) {
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    GoCreditsItemViewBase playStoreItemView = new PlayStoreItemView(purchase);
                    itemList.add(playStoreItemView);
                }
            }
        }
        // At this point at least one SMS row has just been added, so the manual row is appended
        // whenever any SMS codes exist and never when there are none.
        if (smsCodes.size() > 0) {
                String title = "Get GoCredits Manually";

            for (SmsCode smsCode : smsCodes) {
                GoCreditsItemViewBase smsCodeItemView = new SmsCodeItemView(smsCode);
                itemList.add(smsCodeItemView);
            }

            if (itemList.size() > 0) {
                GoCreditsItemViewBase manualItemView = new ManualOptionItemView(title);
                itemList.add(manualItemView);
            }
        }

        // Only a null purchases list counts as unavailable; an empty list still counts as
        // available here.
        boolean isPlayStoreItemAvailable = purchases != null;
        // update adapter
        goCreditsOptionsAdapter.setData(itemList);

        // check adapter
        int listSize = goCreditsOptionsAdapter.getCount();
        // The count read back from the adapter equals itemList.size(), because setData replaces
        // the rows outright.
        if (listSize > 0) {
            return isPlayStoreItemAvailable;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the rows on the UI thread once codes are loaded. The list is shown only when
     * populateAdapterWithCreditOptions returns true.
     */
    @Override
    public void onSmsCodesLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) {
                    return;
                }
                // update adapter
                boolean gotAvailableItems = populateAdapterWithCreditOptions();
                if (gotAvailableItems) {
                    showContent();
                }
            }
        });
    }

    /**
     * The received code is not used directly; the rebuild reads the manager's current list, which
     * is expected to include it.
     */
    @Override
    public void onSmsCodeReceived(SmsCode smsCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) {
                    return;
                }
                // update adapter
                boolean gotAvailableItems = populateAdapterWithCreditOptions();
                if (gotAvailableItems) {
                    showContent();
                }
            }
        });
    }

    @Override
    public void onSmsCodesNotSupported() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) {
                    return;
                }
                // Null purchases leave the screen as it is. An empty list shows the placeholder,
                // because neither SMS nor billing has anything to offer. A non-empty list rebuilds
                // the rows and shows them when the rebuild reports true.
                List<Purchase> purchases = BillingManager.INSTANCE.getPurchases();
                if (purchases == null) {
                    // not available
                } else if (purchases.size() == 0) {
                    showPlaceHolder();
                } else {
                    boolean gotAvailableItems = populateAdapterWithCreditOptions();
                    if (gotAvailableItems) {
                        showContent();
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        SmsCodeManager smsCodeManager = SmsCodeManager.INSTANCE;
        // Removes this activity directly from the manager's listeners under the same lock the
        // manager uses. It mirrors the addListener call in onPostResume.
        synchronized (smsCodeManager.lock) {
            smsCodeManager.listeners.remove(GoCreditsActivity.this);
        }
        BillingManager.INSTANCE.listener = null;
    }

    @Override
    public void onBillingOptionsUpdated(List<Purchase> updatedPurchases) {
        if (updatedPurchases != null) {
            updatedPurchases.size();
        }

        // The rebuild reads BillingManager.getPurchases() again and does not use updatedPurchases,
        // so both have to agree for the list to match this update.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) {
                    return;
                }
                // update adapter
                boolean gotAvailableItems = populateAdapterWithCreditOptions();
                if (gotAvailableItems) {
                    showContent();
                }
            }
        });
    }

    @Override
    public void onProcessingPurchase() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) {
                    return;
                }
                // Hides the list and placeholder while a purchase is in progress. A later callback
                // that triggers a rebuild brings the list back.
                showProgressBar();
            }
        });
    }

    @Override
    public void onPurchaseProcessed(Sku sku) {
        sku.toString();
        // After a purchase completes, the rows are rebuilt from both managers' current state, not
        // from the sku.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) {
                    return;
                }
                // update adapter
                boolean gotAvailableItems = populateAdapterWithCreditOptions();
                if (gotAvailableItems) {
                    showContent();
                }
            }
        });
    }

    /**
     * Each show* method makes exactly one of the three views visible and hides the other two.
     */
    private void showProgressBar() {
        placeHolderLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        goCreditsList.setVisibility(View.GONE);
    }

    private void showPlaceHolder() {
        placeHolderLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        goCreditsList.setVisibility(View.GONE);
    }

    private void showContent() {
        placeHolderLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        goCreditsList.setVisibility(View.VISIBLE);
    }

    /**
     * The row that opens the manual SMS instructions. It reuses the SMS code layout and icon but
     * reports its own view type.
     */
    public static final class ManualOptionItemView extends GoCreditsItemViewBase {

        public ManualOptionItemView(String optionText) {
            super(optionText);
        }

        @Override
        public long getUniqueId() {
            // All three row classes return 0 here; the adapter's getItemId uses the position
            // instead.
            return 0;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_MANUAL;
        }

        @Override
        public View getView(View convertView, LayoutInflater layoutInflater, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sms_code_item_view, parent, false);
                viewHolder = new ViewHolder((ImageView) convertView.findViewById(R.id.icon_view),
                        (TextView) convertView.findViewById(R.id.title_view));
                convertView.setTag(viewHolder);
            } else {
                // The tag can be cast safely because the adapter reports a separate view type for
                // each row class, so ListView only passes in views this class created. This holds
                // even though SMS rows use the same layout with a different ViewHolder class.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            int iconId = AppUtils.resolveThemeAttribute(layoutInflater.getContext(), R.attr.goCreditsIcon, false);
            // The icon and text are set on every call, because a recycled view still shows the
            // previous row's content.
            viewHolder.update(iconId, getDisplayText());
            return convertView;
        }

        public static class ViewHolder {
            public final ImageView icon;
            public final TextView name;

            private ViewHolder(ImageView cbIcon, TextView cbName) {
                icon = cbIcon;
                name = cbName;
            }

            private void update(int icon_id, String entryName) {
                icon.setImageResource(icon_id);
                name.setText(entryName);
            }
        }
    }

    public static final class SmsCodeItemView extends GoCreditsItemViewBase {
        public final SmsCode smsCode;

        public SmsCodeItemView(SmsCode smsCode) {
            // The display text is sms_codes_get_credits formatted with the credits, followed by "
            // (cost)". For example, credits "50" and cost "R5" give that string followed by "
            // (R5)". It needs the application instance to load the resource.
            super(String.format("%s (%s)", GoApplication.getInstance().getResources().getString(R.string.sms_codes_get_credits, smsCode.credits), smsCode.cost));
            this.smsCode = smsCode;
        }

        @Override
        public long getUniqueId() {
            return 0;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_SMS_CODE;
        }

        public String getCode() {
            return smsCode.code;
        }

        public String getCost() { return smsCode.cost; }
        public String getCredits() { return smsCode.credits; }
        public String getSmsText()
        {
            return smsCode.smsText;
        }

        @Override
        public View getView(View convertView, LayoutInflater layoutInflater, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sms_code_item_view, parent, false);
                viewHolder = new ViewHolder((ImageView) convertView.findViewById(R.id.icon_view),
                        (TextView) convertView.findViewById(R.id.title_view));
                convertView.setTag(viewHolder);
            } else {
                // Recycled views of VIEW_TYPE_SMS_CODE always carry this class's ViewHolder as
                // their tag.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            int iconId = AppUtils.resolveThemeAttribute(layoutInflater.getContext(), R.attr.goCreditsIcon, false);
            viewHolder.update(iconId, getDisplayText());
            return convertView;
        }

        public static class ViewHolder {
            public final ImageView icon;
            public final TextView name;

            private ViewHolder(ImageView cbIcon, TextView cbName) {
                icon = cbIcon;
                name = cbName;
            }

            private void update(int icon_id, String entryName) {
                icon.setImageResource(icon_id);
                name.setText(entryName);
            }
        }
    }

    /**
     * A row for one Play Store purchase option. Its text is the option's title, and the option is
     * kept so a click can start the purchase.
     */
    public static final class PlayStoreItemView extends GoCreditsItemViewBase {
        public final Purchase purchaseOption;

        public PlayStoreItemView(Purchase purchase) {
            super(purchase.getTitle());
            this.purchaseOption = purchase;
        }

        @Override
        public long getUniqueId() {
            return 0;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_PLAY_STORE;
        }

        @Override
        public View getView(View convertView, LayoutInflater layoutInflater, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.play_billing_item_view, parent, false);
                viewHolder = new ViewHolder((ImageView) convertView.findViewById(R.id.icon_view),
                        (TextView) convertView.findViewById(R.id.title_view), (ImageView) convertView.findViewById(R.id.recommended_view));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            int iconId = AppUtils.resolveThemeAttribute(layoutInflater.getContext(), R.attr.playBillingIcon, false);
            int recommendedIconId = AppUtils.resolveThemeAttribute(layoutInflater.getContext(), R.attr.playBillingNewIcon, false);
            // The price is appended with no space, for example title "100 Credits" and price "R10"
            // give "100 Credits(R10)". isActive() decides whether the recommended badge is shown.
            viewHolder.update(iconId, getDisplayText() + "(" + purchaseOption.getPrice() + ")", purchaseOption.isActive(), recommendedIconId);
            return convertView;
        }

        public static class ViewHolder {
            public final ImageView icon;
            public final TextView name;
            public final ImageView recommended;

            private ViewHolder(ImageView cbIcon, TextView cbName, ImageView cbRecommended) {
                icon = cbIcon;
                name = cbName;
                recommended = cbRecommended;
            }

            private void update(int icon_id, String entryName, boolean isRecommended, int recommendedIconId) {
                icon.setImageResource(icon_id);
                name.setText(entryName);
                if (isRecommended) {
                    recommended.setImageResource(recommendedIconId);
                } else {
                    // The badge must be cleared explicitly, because a recycled view could still
                    // show the badge from an earlier active row.
                    recommended.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Adapts a list of GoCreditsItemViewBase rows, and each row inflates and binds its own view.
     * The adapter keeps its own copy of the list and changes it only through setData.
     */
    public static final class GoCreditsOptionsAdapter extends BaseAdapter {
        public final List<GoCreditsItemViewBase> items = new ArrayList<GoCreditsItemViewBase>();
        public final LayoutInflater inflater;

        public GoCreditsOptionsAdapter(final Context context, final List<GoCreditsItemViewBase> items) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public GoCreditsItemViewBase getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id because every row's getUniqueId returns 0.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // ListView requires each value here to be in the range 0 to getViewTypeCount() - 1,
            // which is 0 to 2 given TYPE_MAX_COUNT of 3.
            return items.get(position).getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoCreditsItemViewBase item = items.get(position);
            return item.getView(convertView, inflater, parent);
        }

        @Override
        public int getViewTypeCount() {
            return GoCreditsItemViewBase.TYPE_MAX_COUNT;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are disabled only if a subclass overrides isItemEnabled; the base returns true.
            return items.get(position).isItemEnabled();
        }

        /**
         * Clears and refills the adapter's own list, then notifies the list view so it redraws.
         * The argument itself is not kept.
         */
        public void setData(List<GoCreditsItemViewBase> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Each row class supplies its view type and its own view binding, and the adapter delegates to
     * them.
     */
    public static abstract class GoCreditsItemViewBase implements ViewRenderer {

        /**
         * The view type values must stay distinct and below TYPE_MAX_COUNT, because ListView uses
         * them as indexes into its recycling pools.
         */
        public static int VIEW_TYPE_SMS_CODE = 0;
        public static int VIEW_TYPE_MANUAL = 1;
        public static int VIEW_TYPE_PLAY_STORE = 2;
        public static int TYPE_MAX_COUNT = 3;

        public final String displayText;

        public GoCreditsItemViewBase(String displayText) {
            this.displayText = displayText;
        }

        public abstract long getUniqueId();

        @Override
        public abstract int getViewType();

        @Override
        public abstract View getView(View convertView, LayoutInflater layoutInflater, ViewGroup parent);

        public String getDisplayText() {
            return displayText;
        }

        public boolean isItemEnabled() {
            return true;
        }
    }
}
