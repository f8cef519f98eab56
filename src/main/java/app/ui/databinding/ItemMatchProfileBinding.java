package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import im.twogo.godroid.ui.matching.MatchProfileViewModel;
import im.twogo.gomatch.R;

/**
 * Base for the match-profile card: the image pager and the two overlays the card stack fades in
 * while the card is dragged to a side.
 */
public abstract class ItemMatchProfileBinding extends ViewDataBinding {
    public final ImageView leftOverlay;
    public final ImageView rightOverlay;
    public final ViewPager2 viewPager;
    public MatchProfileViewModel mViewModel;

    public ItemMatchProfileBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView leftOverlay
        , ImageView rightOverlay
        , ViewPager2 viewPager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftOverlay = leftOverlay;
        this.rightOverlay = rightOverlay;
        this.viewPager = viewPager;
    }

    public static ItemMatchProfileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (ItemMatchProfileBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_match_profile, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
