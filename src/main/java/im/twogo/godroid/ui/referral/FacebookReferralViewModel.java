/*
 * Drives a referral share from a bottom sheet. After a post is reported, it asks EventLogger for a
 * referral link and shows a loading dialog, having registered itself under campaign tag "0" so the
 * link arrives in deliver. deliver dismisses that dialog, builds a quote from the stored display
 * name and opens the Facebook share dialog, whose outcome goes to a ShareCallback.
 * handleActivityResult must forward results to the CallbackManager so that callback fires.
 * detachFragment drops the fragment and unregisters the listener.
 */
package im.twogo.godroid.ui.referral;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import fragments.LoadingDialogFragment;

import app.commands.EventLogger;
import app.chat.CampaignListenerRegistry;
import app.chat.PairListener;
import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.Jid;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.gomatch.R;

import kotlin.jvm.functions.Function0;

public final class FacebookReferralViewModel extends FragmentViewModel<BottomSheetDialogFragment> implements PairListener {

    /**
     * Created once per view model; the share dialog registration and handleActivityResult both use
     * it, which links activity results to ShareCallback.
     */
    @NonNull
    public final CallbackManager callbackManager;
    /**
     * Set true by ShareCallback once a share succeeds.
     */
    public boolean rewardGranted;
    public final int referrerId;

    public FacebookReferralViewModel(@NonNull BottomSheetDialogFragment fragment, int referrerId) {
        super(fragment);
        this.referrerId = referrerId;
        callbackManager = CallbackManager.Factory.create();
        // Undone in detachFragment; until then the registry can call deliver on this instance.
        CampaignListenerRegistry.INSTANCE.addListener("0", this);
    }

    private void showLoadingDialog() {
        Fragment fragment = this.fragment;
        // Skipped once detached, because the dialog needs the fragment's context and child
        // fragment manager; deliver finds it again by the "loadingDialog" tag.
        if (fragment != null) {
            LoadingDialogFragment.newInstance(fragment.getContext(),
                    R.string.general_loading,
                    R.string.general_loading_spinner_message)
                    .show(fragment.getChildFragmentManager(), "loadingDialog");
        }

    }

    private final void requestReferralLink(Function0 onFail) {
        Jid user = AppUtils2.getCurrentUser();
        // Passes two callbacks, one that shows the loading dialog and one that runs onFail.
        EventLogger.logCalrEvent("", user.getLocalPart(), "0", referrerId,
                () -> showLoadingDialog(), () -> invokeOnFail(onFail));
    }

    private static final void invokeOnFail(Function0 tmp0) {
        tmp0.invoke();
    }

    private static final void invokeOnRetry(Function0 tmp0) {
        tmp0.invoke();
    }

    /**
     * Once the post is reported, the referral link is requested; onFail runs if that fails.
     */
    public static final void onPostResult(FacebookReferralViewModel viewModel, Function0 onFail) {
        viewModel.requestReferralLink(onFail);
    }

    /**
     * Runs onFail directly, without requesting a link.
     */
    public static final void onPostError(Function0 onFail) {
        invokeOnRetry(onFail);
    }

    @Override
    public void deliver(@NonNull String tag, @NonNull String link) {
        if (fragment != null) {
            Fragment dialogFragment = fragment.getChildFragmentManager().findFragmentByTag("loadingDialog");
            if (dialogFragment instanceof LoadingDialogFragment) ((LoadingDialogFragment) dialogFragment).dismissAllowingStateLoss();
        }
        // The quote is null when no fragment or context is available; the link still becomes the
        // content URL.
        ShareLinkContent content = new ShareLinkContent.Builder().setQuote(fragment != null && fragment.getContext() != null ? fragment.getContext().getString(R.string.referral_tagline, AppPrefs.getString("displayName", "")) : null).setContentUrl(Uri.parse(link)).build();
        ShareDialog shareDialog = new ShareDialog(fragment);
            shareDialog.registerCallback(callbackManager,
                    new ShareCallback(link, this));
            shareDialog.show(content);
    }

    @Override
    public void initBinding() {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void detachFragment() {
        fragment = null;
        CampaignListenerRegistry.INSTANCE.removeListener("0", this);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }
}
