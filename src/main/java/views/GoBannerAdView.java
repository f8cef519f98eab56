package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The base of the banner ad slots that the ad commands (AUCGR, AdBannerCommand) fill.
 */
public abstract class GoBannerAdView extends LinearLayout {

    /**
     * The kind of banner a slot shows, which sets the banner's height: a fixed publisher banner
     * ("0" in the command) or a full-width one ("1").
     */
    public enum AdViewType {
        PUBLISHER,
        ADMOB
    }

    public GoBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
