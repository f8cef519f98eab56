/*
 * Abstract base for the photo grid binding that holds its view model and inflates
 * fragment_facebook_photos with the default binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import im.twogo.godroid.ui.photos.FacebookPhotosViewModel;
import im.twogo.gomatch.R;

public abstract class FacebookPhotosBinding extends ViewDataBinding {
	public FacebookPhotosViewModel viewModel;

	public FacebookPhotosBinding(Object databindingComponent, View root, int localFieldCount) {
		super(databindingComponent, root, localFieldCount);
	}

	/**
	 * Returns the binding the data binding library creates for that layout; attachToParent decides
	 * whether the inflated root is added to container.
	 */
	public static FacebookPhotosBinding inflate (LayoutInflater inflater, ViewGroup container, boolean attachToParent) {
		return inflateInternal(inflater, R.layout.fragment_facebook_photos, container, attachToParent, DataBindingUtil.getDefaultComponent());
	}
}
