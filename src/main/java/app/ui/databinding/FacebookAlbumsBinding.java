/*
 * Shows either an album list or a progress bar from a view model: when the view model's albums
 * list is empty the RecyclerView is hidden and the progress bar shown, otherwise the reverse.
 * onChangeViewModel turns field ids 0, 7 and 11 into dirty bits 0x1, 0x2 and 0x4, and bit 0x8
 * marks a full refresh. executeBindings updates only the views whose mask overlaps the pending
 * bits.
 */
package app.ui.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.facebook.albums.AlbumAdapter;
import im.twogo.godroid.ui.photos.FacebookAlbumsViewModel;

public class FacebookAlbumsBinding extends FacebookAlbumsFragmentBinding {

	public long dirtyFlags = -1;
	public final CoordinatorLayout coordinator;
	public final RecyclerView recyclerView;
	public final ContentLoadingProgressBar progressBar;

	public FacebookAlbumsBinding(DataBindingComponent bindingComponent, View root) {
		// Three tagged views are mapped, read below as the coordinator, the list and the progress
		// bar.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
	}

	// the views are mapped before the super constructor runs
	private FacebookAlbumsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 1);

		this.coordinator = (CoordinatorLayout) bindings[0];
		this.coordinator.setTag(null);

		this.recyclerView = (RecyclerView) bindings[1];
		this.recyclerView.setTag(null);

		this.progressBar = (ContentLoadingProgressBar) bindings[2];
		this.progressBar.setTag(null);

		root.setTag(androidx.databinding.library.R.id.dataBinding, this);

		synchronized (this) {
			// 0x8 is the only bit that applies setHasFixedSize, so that runs after construction
			// and invalidateAll but never after a model change.
			dirtyFlags = 0x8L;
		}
		requestRebind();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 0x8L;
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
				return onChangeViewModel((FacebookAlbumsViewModel) object, fieldId);
		}
		return false;
	}

	/**
	 * Field 7 reaches only the list's visibility (mask 0xb) and field 11 only the progress bar
	 * (mask 0xd); any other id returns false and schedules nothing.
	 */
	private boolean onChangeViewModel(FacebookAlbumsViewModel ViewModel, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x1L;
			}
			return true;
		}
		else if (fieldId == 7) {
			synchronized (this) {
				dirtyFlags |= 0x2L;
			}
			return true;
		}
		else if (fieldId == 11) {
			synchronized (this) {
				dirtyFlags |= 0x4L;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		if (24 == variableId) {
			FacebookAlbumsViewModel viewModel = (FacebookAlbumsViewModel) variable;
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
		int viewModelAlbumsGoneRecyclerView = 0;
		AlbumAdapter viewModelAdapter = null;
		int viewModelAlbumsGoneProgressBarInt = 0;
		FacebookAlbumsViewModel viewModel = this.viewModel;
		LinearLayoutManager viewModelLayoutManager = null;

		// With a null view model both visibility values stay 0, which is View.VISIBLE, and the
		// adapter and layout manager are set to null.
		if ((dirtyFlags & 0xfL) != 0) {

			// Mask 0x9 matches only a new view model or a full refresh, so fields 7 and 11 never
			// reset the adapter or layout manager.
			if (((dirtyFlags & 0x9L) != 0)) {

				if (viewModel != null) {
					// read viewModel.adapter
					viewModelAdapter = viewModel.adapter;
					// read viewModel.layoutManager
					viewModelLayoutManager = viewModel.layoutManager;
				}
			}
			// Mask 0xd is 0x1, 0x4 and 0x8 together; for example an empty albums list gives 0
			// here, so the progress bar is shown.
			if (((dirtyFlags & 0xdL) != 0)) {

				if (viewModel != null) {
					// read viewModel.albums.empty ? 0 : View.GONE
					viewModelAlbumsGoneProgressBarInt = (viewModel.albums.isEmpty()) ? 0 : View.GONE;
				}
			}
			// Mask 0xb is 0x1, 0x2 and 0x8 together; a notification on field 7 alone sets 0x2,
			// which matches only this mask, so just the list's visibility is recomputed.
			if (((dirtyFlags & 0xbL) != 0)) {

				if (viewModel != null) {
					// read viewModel.albums.empty ? View.GONE : 0
					viewModelAlbumsGoneRecyclerView = (viewModel.albums.isEmpty()) ? View.GONE : 0;
				}
			}
		}
		if ((dirtyFlags & 0xbL) != 0) {
			this.recyclerView.setVisibility(viewModelAlbumsGoneRecyclerView);
		}
		if ((dirtyFlags & 0x9L) != 0) {
			this.recyclerView.setAdapter(viewModelAdapter);
			this.recyclerView.setLayoutManager(viewModelLayoutManager);
		}
		if ((dirtyFlags & 0x8L) != 0) {
			this.recyclerView.setHasFixedSize(true);
		}
		if ((dirtyFlags & 0xdL) != 0) {
			this.progressBar.setVisibility(viewModelAlbumsGoneProgressBarInt);
		}
	}
}
