/*
 * Abstract data-binding base for the fragment_card_profile layout. It holds final references to a
 * card, a ViewPager2 pager, an action button and a content layout, plus the bound
 * CardProfileViewModel. Its static inflate builds the binding for that layout through the default
 * binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

import im.twogo.godroid.ui.profile.CardProfileViewModel;
import im.twogo.gomatch.R;

public abstract class CardProfileBinding extends ViewDataBinding {
    public final CardView cardView;
    public final ViewPager2 pager;
    public final MaterialButton actionButton;
    public final LinearLayout contentLayout;
    public CardProfileViewModel mViewModel;

    public CardProfileBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MaterialButton actionButton
        , CardView cardView
        , LinearLayout contentLayout
        , ViewPager2 pager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.cardView = cardView;
        this.contentLayout = contentLayout;
        this.pager = pager;
    }

    public static CardProfileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // inflateInternal returns the binding generated for fragment_card_profile, so this cast
        // holds only while that binding extends this class. The parent is attached to only when
        // attachToRoot is true; otherwise LayoutInflater uses it just for layout parameters.
        return (CardProfileBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_card_profile, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
