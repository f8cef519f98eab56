/*
 * Abstract binding for a match album image item that holds the AlbumImageCard variable with the
 * title, subtitle and circular progress views, and inflates item_match_album_image with the
 * default binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.profile.adapter.AlbumImageCard;
import im.twogo.godroid.ui.common.CircularProgressBar;
import im.twogo.gomatch.R;

public abstract class ItemMatchAlbumImageBinding extends ViewDataBinding {
	public AlbumImageCard model;

	public final TextView titleView;
	public final TextView subtitleView;
	public final CircularProgressBar progressBar;

	/**
	 * Subclasses must supply these three views here because the fields are final.
	 */
	public ItemMatchAlbumImageBinding(Object databindingComponent, View root, int localFieldCount, TextView titleView, TextView subtitleView, CircularProgressBar progressBar) {
		super(databindingComponent, root, localFieldCount);
		this.titleView = titleView;
		this.subtitleView = subtitleView;
		this.progressBar = progressBar;
	}

	public static ItemMatchAlbumImageBinding inflate (LayoutInflater inflater, ViewGroup container, boolean attachToParent) {
		return inflateInternal(inflater, R.layout.item_match_album_image, container, attachToParent, DataBindingUtil.getDefaultComponent());
	}
}
