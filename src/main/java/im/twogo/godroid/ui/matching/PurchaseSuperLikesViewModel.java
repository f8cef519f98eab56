/*
 * Runs a bottom sheet for buying one of three super-like tiers that are paid by SMS. Confirming a
 * purchase sends the "SPIE" command with the selected tier's ordinal and shows a loading dialog
 * tagged "loading". When onQuery, the QueryListener callback this model joins in initBinding,
 * later finds that dialog, it dismisses it and hands an SMS intent with "SuperLikes " plus the id
 * to SmsCodeManager. The SEND_SMS permission path sends the same text directly through SmsManager,
 * and the sent and delivered broadcasts reach two receivers that are registered on the activity
 * between resume and pause. selectedTier drives the tier getters, the purchase and both SMS paths.
 */
package im.twogo.godroid.ui.matching;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.chat.AlertCallbackAction;
import app.chat.QueryListener;
import app.chat.SmsCodeManager;
import app.chat.SuperLikesTier;
import app.chat.SuperlikeAnalytics;
import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import app.matching.ui.DialogDismissListener;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import fragments.LoadingDialogFragment;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.gomatch.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PurchaseSuperLikesViewModel extends FragmentViewModel<BottomSheetDialogFragment> implements LifecycleObserver, QueryListener {
    /**
     * Set by onQuery from the id it receives; the permission-granted path sends a text only when
     * this is non-null.
     */
    public String pendingId;
    /**
     * Broadcast with action "SMS_SENT" when SmsManager reports the send result; sentReceiver
     * listens for it.
     */
    public final PendingIntent sentIntent;
    public final PendingIntent deliveredIntent;
    public final SmsSentReceiver sentReceiver;
    public final SmsDeliveredReceiver deliveredReceiver;
    /**
     * Starts as TIER_2 in the constructor and changes only through selectTier.
     */
    public SuperLikesTier selectedTier;

    /**
     * Click handler for the purchase confirmation; it reads the tier once, so the command argument
     * is the tier selected at the moment of the click. The command needs the LOGGED_IN state, runs
     * at high priority and reports errors as alerts. Success passes both onDone and onShown to
     * handlePurchaseSent, while failure passes only onDone.
     */
    public static final void purchaseTier$lambda_0(final PurchaseSuperLikesViewModel this$0, final View view, final DialogInterface dialog, int which) {
        SuperlikeAnalytics.Companion companion = SuperlikeAnalytics.Companion;
        SuperlikeAnalytics analytics = SuperlikeAnalytics.INSTANCE;
        SuperLikesTier tier = this$0.selectedTier;
        // Shows the loading dialog and closes the confirmation dialog
        final class ShowLoadingAction extends Lambda<Unit> implements Function0<Unit> {

            @Override
            public Unit invoke() {
                Fragment fragment = this$0.fragment;
                // With no fragment, nothing happens: no loading dialog is shown and the
                // confirmation stays open.
                if (fragment != null) {
                    FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                    if (childFragmentManager != null) {
                        // onQuery looks for the "loading" tag, so both places must use the same
                        // tag.
                        LoadingDialogFragment.newInstance(view.getContext(), R.string.general_loading, R.string.general_loading_spinner_message).show(childFragmentManager, "loading");
                        dialog.dismiss();
                    }
                }

                return Unit.INSTANCE;
            }

            ShowLoadingAction() {
                super(0);
            }
        }

        Function0 onShown = new ShowLoadingAction();
        // If there is no analytics instance, the click ends in a NullPointerException before any
        // command is sent.
        if (analytics == null) {
            throw null;
        }
        Function0 onDone = new AlertCallbackAction(null);
        CommandSender.sendWithArgs(() -> SuperlikeAnalytics.handlePurchaseSent(onDone, onShown), () -> SuperlikeAnalytics.handlePurchaseFailed(onDone),
                ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.HIGH_PRIORITY, "SPIE",
                String.valueOf(tier.ordinal()));
    }

    /**
     * Opens the system app-details screen for this package, where SEND_SMS can be granted after
     * the prompt is no longer shown.
     */
    public static final void openAppSettings$lambda_1(Context context, DialogInterface dialog, int which) {
        Intent i = new Intent();
        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(i);
    }

    /**
     * Asks again with request code 150, the code handlePermissionResult checks; checkNotNull
     * throws if the fragment is detached.
     */
    public static final void requestSmsPermission$lambda_2(PurchaseSuperLikesViewModel this$0, DialogInterface dialog, int identifier) {
        Fragment fragment = this$0.fragment;
        Intrinsics.checkNotNull(fragment);
        fragment.requestPermissions(new String[]{"android.permission.SEND_SMS"}, 150);
    }

    /**
     * Both PendingIntents use request code 0 and flags 0. Observing the activity lifecycle ties
     * receiver registration to resume and pause, and with no activity at construction nothing is
     * observed.
     */
    public PurchaseSuperLikesViewModel(BottomSheetDialogFragment fragment) {
        super(fragment);
        this.selectedTier = SuperLikesTier.TIER_2;
        PendingIntent sent = PendingIntent.getBroadcast(fragment.getContext(), 0, new Intent("SMS_SENT"), 0);
        sentIntent = sent;
        PendingIntent delivered = PendingIntent.getBroadcast(fragment.getContext(), 0, new Intent("SMS_DELIVERED"), 0);
        deliveredIntent = delivered;
        sentReceiver = new SmsSentReceiver(fragment);
        deliveredReceiver = new SmsDeliveredReceiver();
        ComponentActivity activity = fragment.getActivity();
        if (activity != null) {
            Lifecycle lifecycle = activity.getLifecycle();
            if (lifecycle != null) {
                lifecycle.addObserver(this);
            }
        }

    }

    /**
     * Runs on every activity resume and is paired with unregisterReceiver on pause, so each
     * registration is undone before the next one.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void registerReceiver() {
        Fragment fragment = this.fragment;
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.registerReceiver(this.deliveredReceiver, new IntentFilter("SMS_DELIVERED"));
            }
        }

        fragment = this.fragment;
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.registerReceiver(this.sentReceiver, new IntentFilter("SMS_SENT"));
            }
        }

    }

    @Override
    public void initBinding() {
        SuperlikeAnalytics.Companion companion = SuperlikeAnalytics.Companion;
        SuperlikeAnalytics analytics = SuperlikeAnalytics.INSTANCE;
        if (analytics == null) {
            throw null;
        }
        // Joining the listener list is what lets onQuery calls arrive; onShow removes this model
        // again.
        analytics.listeners.add(this);
    }

    /**
     * Mirrors registerReceiver in the same order, for the pause event.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void unregisterReceiver() {
        Fragment fragment = this.fragment;
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.unregisterReceiver(this.deliveredReceiver);
            }
        }

        fragment = this.fragment;
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.unregisterReceiver(this.sentReceiver);
            }
        }

    }

    /**
     * Handles only request code 150. A grant leads to a direct SMS send, and a denial leads to a
     * non-cancelable dialog.
     */
    @Override
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.handlePermissionResult(requestCode, permissions, grantResults);
        // 150 is the request code of the SEND_SMS permission request
        if (requestCode == 150) {
            Fragment fragment = this.fragment;
            if (fragment != null) {
                Context it = fragment.getContext();
                if (it != null) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(it);
                    builder.setCancelable(false);

                    String reason;
                    // Only a single result equal to 0 (PERMISSION_GRANTED) counts as a grant; an
                    // empty array, as from a cancelled request, takes the denial branch.
                    if (grantResults.length == 1 && grantResults[0] == 0) {
                        String pending = this.pendingId;
                        // Nothing is sent until onQuery has stored an id, and the builder is never
                        // shown on this path.
                        if (pending != null && this.fragment != null) {
                            SmsManager smsManager = SmsManager.getDefault();
                            // The body is "SuperLikes " plus the id; for example, id "abc" gives
                            // "SuperLikes abc". The two PendingIntents route the results to the
                            // registered receivers.
                            smsManager.sendTextMessage(this.selectedTier.getSmsNumber(), null, Intrinsics.stringPlus("SuperLikes ", pending), this.sentIntent, this.deliveredIntent);
                        }
                    } else {
                        // Chooses between two denial dialogs. On API 23 and later, when no
                        // rationale should be shown, the message and button lead to app settings.
                        // In every other case, including below API 23, the dialog offers to
                        // request again.
                        setButtons: {
                            if (Build.VERSION.SDK_INT >= 23) {
                                fragment = this.fragment;
                                Intrinsics.checkNotNull(fragment);
                                if (!fragment.shouldShowRequestPermissionRationale("android.permission.SEND_SMS")) {
                                    reason = it.getString(R.string.permission_sms_denied_postExplainer);
                                    builder.setPositiveButton(R.string.open_settings, (dialog, which) -> openAppSettings$lambda_1(it, dialog, which));
                                    break setButtons;
                                }
                            }

                            reason = it.getString(R.string.permission_location_postExplainer);
                            builder.setPositiveButton(R.string.try_again, (dialog, which) -> requestSmsPermission$lambda_2(this, dialog, which));
                        }

                        // Both denial dialogs get an exit button and are non-cancelable, so the
                        // user has to pick a button.
                        AlertDialog.Builder dialog = builder.setNegativeButton(R.string.exit, DialogDismissListener.INSTANCE);
                        dialog.setMessage(reason);
                        dialog.show();
                    }
                }
            }
        }

    }

    /**
     * Acts only while the "loading" dialog is attached, so a query that arrives with no purchase
     * in progress is ignored.
     */
    @Override
    public void onQuery(String id) {
        FragmentManager childFragmentManager;
        Fragment it = this.fragment;
        DialogFragment loading = null;
        Fragment found;
        if (it != null && (childFragmentManager = it.getChildFragmentManager()) != null) {
            found = childFragmentManager.findFragmentByTag("loading");
        } else {
            found = null;
        }

        if (found instanceof DialogFragment) {
            loading = (DialogFragment) found;
        }

        if (loading != null) {
            // The id is stored before the intent is sent so that a later SEND_SMS grant can resend
            // with it.
            this.pendingId = id;
            // Allowing state loss lets the dismiss work even after the fragment's state has been
            // saved.
            loading.dismissAllowingStateLoss();
            Fragment fragment = this.fragment;
            Intrinsics.checkNotNull(fragment);
            FragmentActivity activity = fragment.getActivity();
            Intrinsics.checkNotNull(activity);
            SmsCodeManager.sendSmsIntent(activity, this.selectedTier.getSmsNumber(), Intrinsics.stringPlus("SuperLikes ", id), false);
        }

    }

    /**
     * Removes this model from the analytics listeners, so no onQuery calls arrive after this.
     */
    @Override
    public void onShow() {
        SuperlikeAnalytics.Companion companion = SuperlikeAnalytics.Companion;
        SuperlikeAnalytics analytics = SuperlikeAnalytics.INSTANCE;
        if (analytics == null) {
            throw null;
        }
        analytics.listeners.remove(this);
    }

    @Override
    public void onHide() {
    }

    /**
     * notifyChange makes bound views re-read getTierBackground, which moves the checked background
     * to the new tier.
     */
    public final void selectTier(SuperLikesTier tier) {
        this.selectedTier = tier;
        this.notifyChange();
    }

    /**
     * Maps ordinal 0, 1 and 2 to "R5", "R10" and "R15"; any other ordinal throws
     * NoWhenBranchMatchedException.
     */
    public final String getTierDescription(SuperLikesTier index) {
        String code;
        switch(index.ordinal()) {
            case 0:
                code = "R5";
                break;
            case 1:
                code = "R10";
                break;
            case 2:
                code = "R15";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return code;
    }

    /**
     * Maps ordinal 0, 1 and 2 to "5", "12" and "20"; any other ordinal throws
     * NoWhenBranchMatchedException.
     */
    public final String getTierTitle(SuperLikesTier index) {
        String amount;
        switch(index.ordinal()) {
            case 0:
                amount = "5";
                break;
            case 1:
                amount = "12";
                break;
            case 2:
                amount = "20";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return amount;
    }

    /**
     * Returns the checked background only for selectedTier and the unchecked one for the others;
     * returns null when there is no fragment or context.
     */
    public final Drawable getTierBackground(SuperLikesTier index) {
        Fragment fragment = this.fragment;
        if (fragment != null) {
            Context context = fragment.getContext();
            if (context != null) {
                return VectorDrawableCompat.create(context.getResources(),
                        index == this.selectedTier ? R.drawable.package_background_checked : R.drawable.package_background_unchecked,
                        context.getTheme());
            }
        }

        return null;
    }
}
