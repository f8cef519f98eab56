package app.fragment;

import android.os.Bundle;

import androidx.databinding.ViewDataBinding;

import im.twogo.godroid.ui.common.ViewModelActivity;

import java.io.Serializable;

/**
 * Specification for a binding and activity.
 *
 * @param <T> the type of the binding.
 */
public interface ViewModelActivitySpec<T extends ViewDataBinding> extends Serializable {

    void onActivityReady(ViewModelActivity<?, T> activity,
                         Bundle savedInstanceState,
                         T binding);
}
