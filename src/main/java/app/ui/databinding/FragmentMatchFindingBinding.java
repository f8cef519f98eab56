/*
 * Abstract binding for the match-finding screen that exposes its view model variable and the
 * screen's views: four floating action buttons, a card stack, two images, an action button and an
 * overlay view. Subclasses look the views up and pass them to the constructor, which stores them
 * in final fields so they cannot be swapped later.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yuyakaido.android.cardstackview.CardStackView;

import im.twogo.godroid.ui.matching.MatchFindingViewModel;
import im.twogo.gomatch.R;

public abstract class FragmentMatchFindingBinding extends ViewDataBinding {
	public MatchFindingViewModel viewModel;

	public final FloatingActionButton passButton;
	public final FloatingActionButton likeButton;
	public final FloatingActionButton rewindButton;
	public final FloatingActionButton boostButton;
	public final CardStackView cardStack;
	public final ImageView imageLeft;
	public final MaterialButton actionButton;
	public final ImageView imageRight;
	public final View overlay;

	/**
	 * Every view must be supplied here because the fields are final and only this constructor can
	 * set them.
	 */
	public FragmentMatchFindingBinding(Object databindingComponent, View root, int localFieldCount, FloatingActionButton passButton, FloatingActionButton likeButton, FloatingActionButton rewindButton, FloatingActionButton boostButton, CardStackView cardStack, ImageView imageLeft, MaterialButton actionButton, ImageView imageRight, View overlay) {
		super(databindingComponent, root, localFieldCount);
		this.passButton = passButton;
		this.likeButton = likeButton;
		this.rewindButton = rewindButton;
		this.boostButton = boostButton;
		this.cardStack = cardStack;
		this.imageLeft = imageLeft;
		this.actionButton = actionButton;
		this.imageRight = imageRight;
		this.overlay = overlay;
	}

	/**
	 * Inflates fragment_match_finding with the default binding component and returns the binding
	 * created for it.
	 */
	public static FragmentMatchFindingBinding inflate (LayoutInflater inflater, ViewGroup container, boolean attachToParent) {
		return inflateInternal(inflater, R.layout.fragment_match_finding, container, attachToParent, DataBindingUtil.getDefaultComponent());
	}
}
