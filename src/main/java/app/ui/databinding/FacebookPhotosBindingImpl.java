/*
 * Binds a photo grid's RecyclerView to a view model that supplies an adapter, a layout manager and
 * a spacing decoration. Bit 0x1 marks a new view model or a field-0 notification and bit 0x2 a
 * full refresh; either one re-applies all three values, while setHasFixedSize runs only for the
 * full refresh. boundSpacingDecoration remembers the decoration last added so the next bind can
 * take it off.
 */
package app.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.facebook.albums.GridSpacingDecoration;
import app.facebook.albums.PhotoUrlAdapter;
import im.twogo.godroid.ui.photos.FacebookPhotosViewModel;

public class FacebookPhotosBindingImpl extends FacebookPhotosBinding {

	public long dirtyFlags = -1;
	public final RecyclerView recyclerView;
	/**
	 * Decoration added on the previous bind, or null before the first; removeItemDecoration needs
	 * this exact instance since the view model may supply a new one.
	 */
	private GridSpacingDecoration boundSpacingDecoration;

	public FacebookPhotosBindingImpl(DataBindingComponent bindingComponent, View root) {
		// One tagged view is mapped, the RecyclerView at index 0.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
	}

	// the views are mapped before the super constructor runs
	private FacebookPhotosBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 1);

		this.recyclerView = (RecyclerView) bindings[0];
		this.recyclerView.setTag(null);

		root.setTag(androidx.databinding.library.R.id.dataBinding, this);

		synchronized (this) {
			// The full-refresh bit makes the first pass apply setHasFixedSize and the view-model
			// values.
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
				return onChangeViewModel((FacebookPhotosViewModel) object, fieldId);
		}
		return false;
	}

	private boolean onChangeViewModel(FacebookPhotosViewModel ViewModel, int fieldId) {
		// Only field id 0 marks the grid dirty; other ids return false.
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
			FacebookPhotosViewModel viewModel = (FacebookPhotosViewModel) variable;
			// Registering slot 0 routes the view model's notifications to onFieldChange; any other
			// variable id returns false.
			updateRegistration(0, viewModel);
			this.viewModel = viewModel;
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
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		GridSpacingDecoration viewModelSpacingDecoration = null;
		PhotoUrlAdapter viewModelAdapter = null;
		LinearLayoutManager viewModelLayoutManager = null;
		FacebookPhotosViewModel viewModel = this.viewModel;

		if ((dirtyFlags & 0x3L) != 0) {

			// This check uses the same mask as the outer one, so any pending bit reads all three
			// values together.
			if (((dirtyFlags & 0x3L) != 0)) {

				if (viewModel != null) {
					// read viewModel.adapter
					viewModelAdapter = viewModel.adapter;
					// read viewModel.layoutManager
					viewModelLayoutManager = viewModel.layoutManager;
					// read viewModel.spacingDecoration
					viewModelSpacingDecoration = viewModel.spacingDecoration;
				}
			}
		}
		if ((dirtyFlags & 0x3L) != 0) {
			this.recyclerView.setAdapter(viewModelAdapter);
			// Each rebind removes the previously added decoration before adding the current one.
			// A null decoration comes from a null view
			// model.
			if (this.boundSpacingDecoration != null) {
				this.recyclerView.removeItemDecoration(this.boundSpacingDecoration);
			}
			// Index -1 appends the decoration after any others already on the RecyclerView.
			this.recyclerView.addItemDecoration(viewModelSpacingDecoration, -1);
			// Recording it here lets the next bind remove this same instance before adding its
			// own.
			this.boundSpacingDecoration = viewModelSpacingDecoration;
			this.recyclerView.setLayoutManager(viewModelLayoutManager);
		}
		if ((dirtyFlags & 0x2L) != 0) {
			this.recyclerView.setHasFixedSize(true);
		}
	}
}
