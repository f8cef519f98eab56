/*
 * Binds one album image row: the row's AlbumImageCard supplies an image id and hash, which go to
 * the image view through AppUtils.setImageByIdAndHash with the argument 1. State lives in
 * dirtyFlags, where bit 0x1 marks a new or changed model and bit 0x2 a full refresh. setVariable,
 * onFieldChange and invalidateAll set bits and requestRebind schedules executeBindings, which
 * takes and clears the bits under the lock before touching views.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import app.profile.adapter.AlbumImageCard;
import app.core2.AppUtils;
import views.ImageLoaderView;

public class AlbumImageBindingImpl extends BaseImageRowBinding {

	public final ImageLoaderView imageView;

	public long dirtyFlags = -1;

	public AlbumImageBindingImpl(DataBindingComponent bindingComponent, View root) {
		// mapBindings gathers the layout's two tagged views into an array, so they can be handed
		// to the superclass constructor, which has to run first.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
	}

	// the views are mapped before the super constructor runs
	private AlbumImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 1,(LinearLayout) bindings[0]);

		this.container.setTag(null);

		this.imageView = (ImageLoaderView) bindings[1];
		this.imageView.setTag(null);

		root.setTag(androidx.databinding.library.R.id.dataBinding, this);

		synchronized (this) {
			// Only the full-refresh bit is set, so the first executeBindings still calls the image
			// loader even before any model is set.
			dirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				// Slot 0 is the one setVariable registers for the model through
				// updateRegistration.
				return onChangeModel((AlbumImageCard) object, fieldId);
		}
		return false;
	}

	private boolean onChangeModel(AlbumImageCard Model, int fieldId) {
		// Only field id 0 marks the row dirty; any other id returns false and schedules nothing.
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		if (24 == variableId) {
			AlbumImageCard model = (AlbumImageCard) variable;
			// Registering slot 0 routes later change notifications from this model to
			// onFieldChange; any other variable id returns false and changes nothing.
			updateRegistration(0, model);
			this.model = model;
			synchronized (this) {
				dirtyFlags |= 0x1L;
			}
			notifyPropertyChanged(24);
			super.requestRebind();
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Copying and zeroing inside one lock means a bit set by another thread during this
			// pass survives for the next pass instead of being lost.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		String modelImageHash = null;
		AlbumImageCard model = this.model;
		String modelImageId = null;

		if ((dirtyFlags & 0x3L) != 0) {

			if (((dirtyFlags & 0x3L) != 0)) {

				// With a null model both strings stay null and are still passed to the image
				// loader.
				if (model != null) {
					// read model.imageUrl (the image hash)
					modelImageHash = model.imageUrl;
					// read model.imageId
					modelImageId = model.imageId;
				}
			}
		}
		if ((dirtyFlags & 0x3L) != 0) {
			AppUtils.setImageByIdAndHash(this.imageView, modelImageId, modelImageHash, 1);
		}
	}
}
