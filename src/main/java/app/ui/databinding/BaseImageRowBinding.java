/*
 * Abstract base for image-row bindings that holds the bound AlbumImageCard and the row's
 * LinearLayout, which subclasses look up and pass in because the field is final.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import app.profile.adapter.AlbumImageCard;

public abstract class BaseImageRowBinding extends ViewDataBinding {
	public AlbumImageCard model;

	public final LinearLayout container;

	public BaseImageRowBinding(Object databindingComponent, View root, int localFieldCount, LinearLayout container) {
		super(databindingComponent, root, localFieldCount);
		this.container = container;
	}
}
