package app.ui.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import app.matching.ui.MatchCardAdapter;
import im.twogo.godroid.ui.matching.MatchFindingViewModel;
import im.twogo.gomatch.R;
import views.Tooltip;

/**
 * Binds MatchFindingViewModel into the match finding screen: the card stack gets the model's layout
 * manager and adapter and shows while there are cards to swipe, the loading images show while
 * there are none, and the three swipe tooltips follow the model's visibilities.
 */
public class FragmentMatchFindingBinding2 extends FragmentMatchFindingBinding {
	/**
	 * Bit 0x1 marks a new view model, 0x2 a change of the card views (fields 6, 11, 14 and 15),
	 * 0x4 a change of the tooltips (fields 21 to 23) and 0x8 the first bind.
	 */
	public long dirtyFlags = -1;
	public final ConstraintLayout rootLayout;
	public final Tooltip swipeLeftTooltip;
	public final Tooltip swipeRightTooltip;
	public final Tooltip swipeUpTooltip;

	public FragmentMatchFindingBinding2(DataBindingComponent bindingComponent, View root) {
		// Thirteen slots, all by tag: 0 root, 1 and 2 the loading images, 3 card stack, 4 overlay,
		// 5 action button, 6 to 9 the rewind, pass, boost and like buttons, 10 to 12 the tooltips.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, null));
	}

	// the views are mapped before the super constructor runs
	private FragmentMatchFindingBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 1, (FloatingActionButton) bindings[7], (FloatingActionButton) bindings[9],
				(FloatingActionButton) bindings[6], (FloatingActionButton) bindings[8], (CardStackView) bindings[3],
				(ImageView) bindings[1], (MaterialButton) bindings[5], (ImageView) bindings[2], (View) bindings[4]);
		this.passButton.setTag(null);
		this.likeButton.setTag(null);
		this.rewindButton.setTag(null);
		this.boostButton.setTag(null);
		this.cardStack.setTag(null);
		this.imageLeft.setTag(null);
		this.actionButton.setTag(null);
		this.imageRight.setTag(null);
		this.overlay.setTag(null);

		this.rootLayout = (ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.swipeLeftTooltip = (Tooltip) bindings[10];
		this.swipeLeftTooltip.setTag(null);
		this.swipeRightTooltip = (Tooltip) bindings[11];
		this.swipeRightTooltip.setTag(null);
		this.swipeUpTooltip = (Tooltip) bindings[12];
		this.swipeUpTooltip.setTag(null);

		root.setTag(androidx.databinding.library.R.id.dataBinding, this);

		synchronized (this) {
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
				return onChangeViewModel((MatchFindingViewModel) object, fieldId);
		}
		return false;
	}

	private boolean onChangeViewModel(MatchFindingViewModel ViewModel, int fieldId) {
		long bit;
		switch (fieldId) {
			case 0 : bit = 0x1L; break;
			case 6 : case 11 : case 14 : case 15 : bit = 0x2L; break;
			case 21 : case 22 : case 23 : bit = 0x4L; break;
			default : return false;
		}
		synchronized (this) {
			dirtyFlags |= bit;
		}
		return true;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		// Only variable id 24, the view model, is accepted.
		if (24 == variableId) {
			MatchFindingViewModel viewModel = (MatchFindingViewModel) variable;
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
		MatchFindingViewModel viewModel = this.viewModel;
		CardStackLayoutManager viewModelCardStackLayoutManager = null;
		MatchCardAdapter viewModelCardAdapter = null;
		int viewModelSwipeState = 0;
		int viewModelLoadingVisibility = 0;
		int viewModelSwipeLeftTooltipVisibility = 0;
		int viewModelSwipeRightTooltipVisibility = 0;
		int viewModelSwipeUpTooltipVisibility = 0;

		if (viewModel != null) {
			// The layout manager and adapter are made by initBinding, which runs before the model is
			// set, so a new model or the first bind reads them.
			if ((dirtyFlags & 0x9L) != 0) {
				viewModelCardStackLayoutManager = viewModel.cardStackLayoutManager;
				viewModelCardAdapter = viewModel.cardAdapter;
			}
			if ((dirtyFlags & 0xbL) != 0) {
				viewModelSwipeState = viewModel.getSwipeState();
				viewModelLoadingVisibility = viewModelSwipeState == View.VISIBLE ? View.GONE : View.VISIBLE;
			}
			// The tooltips show only with the cards, so a change of the cards re-reads them too.
			if ((dirtyFlags & 0xfL) != 0) {
				viewModelSwipeLeftTooltipVisibility = viewModel.getSwipeLeftTooltipVisibility();
				viewModelSwipeRightTooltipVisibility = viewModel.getSwipeRightTooltipVisibility();
				viewModelSwipeUpTooltipVisibility = viewModel.getSwipeUpTooltipVisibility();
			}
		}
		if ((dirtyFlags & 0x9L) != 0) {
			this.cardStack.setLayoutManager(viewModelCardStackLayoutManager);
			this.cardStack.setAdapter(viewModelCardAdapter);
		}
		if ((dirtyFlags & 0xbL) != 0) {
			this.cardStack.setVisibility(viewModelSwipeState);
			this.imageLeft.setVisibility(viewModelLoadingVisibility);
			this.imageRight.setVisibility(viewModelLoadingVisibility);
		}
		if ((dirtyFlags & 0xfL) != 0) {
			this.swipeLeftTooltip.setVisibility(viewModelSwipeLeftTooltipVisibility);
			this.swipeRightTooltip.setVisibility(viewModelSwipeRightTooltipVisibility);
			this.swipeUpTooltip.setVisibility(viewModelSwipeUpTooltipVisibility);
		}
		if ((dirtyFlags & 0x8L) != 0) {
			this.swipeLeftTooltip.setMessage(this.swipeLeftTooltip.getResources().getString(R.string.match_tooltip_swipe_left));
			this.swipeRightTooltip.setMessage(this.swipeRightTooltip.getResources().getString(R.string.match_tooltip_swipe_right));
			this.swipeUpTooltip.setMessage(this.swipeUpTooltip.getResources().getString(R.string.match_tooltip_swipe_up));
		}
	}
}
