/*
 * Abstract observable view model bound to one Fragment, with initBinding, onShow and onHide for
 * subclasses to implement and empty activity-result and permission-result hooks to override.
 */
package im.twogo.godroid.ui.common;

import android.content.Intent;

import androidx.databinding.BaseObservable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;

public abstract class FragmentViewModel<F extends Fragment> extends BaseObservable implements LifecycleObserver {

    public F fragment;

    public FragmentViewModel(final F fragment) {
        this.fragment = fragment;
    }

    public void detachFragment() {
        // After this the fragment field is null, so later calls must not assume it is set.
        this.fragment = null;
    }

    public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {}

    public abstract void initBinding();

    public abstract void onHide();

    public abstract void onShow();

    public void handlePermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    }

}
