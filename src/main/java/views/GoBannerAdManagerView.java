package views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import app.chat.ContactsHolder;
import app.core2.AppPrefs;

import im.twogo.gomatch.R;

import java.util.List;

/**
 * A banner ad slot served through the ad manager: shows the slot's ad unit with its targeting
 * and asks for a new ad every refresh interval. An explainer text above or below the banner comes
 * with it when the controller says it is due (at most every 90 days).
 */
public class GoBannerAdManagerView extends GoBannerAdView {

    public final TextView explainerView;
    public PublisherAdView adView;
    public PublisherAdRequest adRequest;
    public Handler handler;
    public long refreshIntervalMillis;

    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adView.loadAd(adRequest);
            handler.postDelayed(this, refreshIntervalMillis);
        }
    };

    public GoBannerAdManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        explainerView = new TextView(context);
        explainerView.setText(R.string.banner_ad_explainer);
        explainerView.setGravity(Gravity.CENTER_HORIZONTAL);
        explainerView.setVisibility(View.GONE);
        addView(explainerView);
    }

    public void setExplainerTextPositionedAtTop(boolean atTop) {
        removeView(explainerView);
        addView(explainerView, atTop ? 0 : getChildCount());
    }

    public boolean isBannerAdViewConfigured() {
        return adView != null;
    }

    /**
     * Replaces the shown banner with the slot's ad unit and loads it now and then every
     * refreshIntervalMillis on the handler.
     */
    public void showBannerAdd(int slotId, String adUnitCode, List<Pair<String, String>> targetingKeyVals,
                              long refreshIntervalMillis, AdViewType adViewType, Handler handler) {
        removeBannerAdd();
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (targetingKeyVals != null) {
            for (Pair<String, String> keyVal : targetingKeyVals) {
                builder.addCustomTargeting(keyVal.first, keyVal.second);
            }
        }
        adRequest = builder.build();
        adView = new PublisherAdView(getContext());
        adView.setAdUnitId(adUnitCode);
        adView.setAdSizes(adViewType == AdViewType.PUBLISHER ? AdSize.BANNER : AdSize.SMART_BANNER);
        addView(adView, indexOfChild(explainerView) == 0 ? 1 : 0);
        if (ContactsHolder.INSTANCE.shouldShowAdExplainer()) {
            explainerView.setVisibility(View.VISIBLE);
            AppPrefs.putLong("time_ad_explainer_last_shown", System.currentTimeMillis());
        }

        this.handler = handler;
        this.refreshIntervalMillis = refreshIntervalMillis;
        handler.post(refreshTask);
    }

    public void removeBannerAdd() {
        if (adView == null) {
            return;
        }
        handler.removeCallbacks(refreshTask);
        adView.destroy();
        removeView(adView);
        adView = null;
        explainerView.setVisibility(View.GONE);
    }

    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onDestroy() {
        removeBannerAdd();
    }
}
