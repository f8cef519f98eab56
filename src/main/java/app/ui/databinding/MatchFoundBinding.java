package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.godroid.ui.matching.MatchFoundViewModel;
import im.twogo.gomatch.R;
import views.ImageLoaderView;

/**
 * Base for the match found screen: the match's photo, the subtitle and the send-message button.
 */
public abstract class MatchFoundBinding extends ViewDataBinding {
    public final MaterialButton bttnSendMessage;
    public final ImageLoaderView imgMatchOther;
    public final TextView tvMatchSubtitle;
    public MatchFoundViewModel mViewModel;

    public MatchFoundBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MaterialButton bttnSendMessage
        , ImageLoaderView imgMatchOther
        , TextView tvMatchSubtitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bttnSendMessage = bttnSendMessage;
        this.imgMatchOther = imgMatchOther;
        this.tvMatchSubtitle = tvMatchSubtitle;
    }

    public static MatchFoundBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (MatchFoundBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_match_found, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
