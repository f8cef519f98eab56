/*
 * Binds one album image card to an item that shows the image, a banner with title and subtitle,
 * and a voice-intro player made of a fab, a loading ring and a progress bar. onChangeModel maps
 * each observed field id to its own dirty bit and bit 0x80 marks a full refresh. executeBindings
 * reads only the model values whose mask meets the pending bits and then sets each group of views,
 * so a change on field 16 redraws only the progress bar. The fab's click listener is one reused
 * ClickListener whose model is repointed on each full model bind.
 */
package app.ui.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.profile.adapter.AlbumImageCard;
import im.twogo.godroid.ui.common.CircularProgressBar;
import app.core2.AppUtils;

import views.ImageLoaderView;
import views.SecondaryTintedProgressBar;

public class ItemMatchAlbumImageBindingImpl extends ItemMatchAlbumImageBinding {

	/**
	 * Listener created on the first bind with a non-null model and reused afterwards; null until
	 * then.
	 */
	public ClickListener mBindingModelOnFabClickOkJavaLangObjectAndroidViewView;

	public long dirtyFlags = -1;

	public final ConstraintLayout rootLayout;
	public final ImageLoaderView imageView;
	public final LinearLayout backgroundLayout;
	public final FrameLayout progressContainer;
	public final FloatingActionButton fab;
	public final SecondaryTintedProgressBar progressRing;
	public final LinearLayout textContainer;

	public ItemMatchAlbumImageBindingImpl(DataBindingComponent bindingComponent, View root) {
		// Ten tagged views are mapped into the bindings array.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, null));
	}

	// the views are mapped before the super constructor runs
	private ItemMatchAlbumImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Indexes 9, 8 and 4 are the title, subtitle and progress bar, passed up first because the
		// superclass owns those final fields; the remaining indexes are read below.
		super(bindingComponent, root, 1,(TextView) bindings[9], (TextView) bindings[8], (CircularProgressBar) bindings[4]);

		this.rootLayout = (ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);

		this.imageView = (ImageLoaderView) bindings[1];
		this.imageView.setTag(null);

		this.backgroundLayout = (LinearLayout) bindings[2];
		this.backgroundLayout.setTag(null);

		this.progressContainer = (FrameLayout) bindings[3];
		this.progressContainer.setTag(null);

		this.fab = (FloatingActionButton) bindings[5];
		this.fab.setTag(null);

		this.progressRing = (SecondaryTintedProgressBar) bindings[6];
		this.progressRing.setTag(null);

		this.textContainer = (LinearLayout) bindings[7];
		this.textContainer.setTag(null);
		this.titleView.setTag(null);
		this.subtitleView.setTag(null);
		this.progressBar.setTag(null);

		root.setTag(androidx.databinding.library.R.id.dataBinding, this);

		synchronized (this) {
			// 0x80 is part of every mask in executeBindings, so the first pass sets all views.
			dirtyFlags = 0x80L;
		}
		requestRebind();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 0x80L;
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
				return onChangeModel((AlbumImageCard) object, fieldId);
		}
		return false;
	}

	/**
	 * Field 0 sets 0x1, which every mask includes; field 5 sets 0x2 for the progress container, 25
	 * sets 0x4 for the maximum, 16 sets 0x8 for the progress, 3 sets 0x10 for fab enabling, 4 sets
	 * 0x20 for the fab icon and 12 sets 0x40 for the ring, and any other id returns false.
	 */
	private boolean onChangeModel(AlbumImageCard Model, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x1L;
			}
			return true;
		}
		else if (fieldId == 5) {
			synchronized (this) {
				dirtyFlags |= 0x2L;
			}
			return true;
		}
		else if (fieldId == 25) {
			synchronized (this) {
				dirtyFlags |= 0x4L;
			}
			return true;
		}
		else if (fieldId == 16) {
			synchronized (this) {
				dirtyFlags |= 0x8L;
			}
			return true;
		}
		else if (fieldId == 3) {
			synchronized (this) {
				dirtyFlags |= 0x10L;
			}
			return true;
		}
		else if (fieldId == 4) {
			synchronized (this) {
				dirtyFlags |= 0x20L;
			}
			return true;
		}
		else if (fieldId == 12) {
			synchronized (this) {
				dirtyFlags |= 0x40L;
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
			// Registering slot 0 routes the card's notifications to onChangeModel; any other
			// variable id returns false.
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
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		String modelImageHash = null;
		int modelBannerAlpha = 0;
		int modelVisibleTitle = 0;
		int modelGoneProgressContainerInt = 0;
		long modelProgress = 0;
		Drawable modelSubtitleDrawable = null;
		String modelSubtitle = null;
		int modelTextGravity = 0;
		Drawable modelBackgroundDrawable = null;
		Drawable modelFabIcon = null;
		boolean modelFabEnabled = false;
		int modelGoneProgressRingInt = 0;
		String modelTitle = null;
		int modelMaxProgress = 0;
		AlbumImageCard model = this.model;
		ClickListener modelOnFabClickOkJavaLangObjectAndroidViewViewMModelOnFabClick = null;
		String modelImageId = null;

		// 0xff is the union of all eight bits, so no model value is read when nothing is pending.
		if ((dirtyFlags & 0xffL) != 0) {

			// Mask 0x81 matches only a new model, field 0 or a full refresh, so changes to these
			// values show only after one of those.
			if (((dirtyFlags & 0x81L) != 0)) {

				if (model != null) {
					// read model.imageUrl (the image hash)
					modelImageHash = model.imageUrl;
					// read model.visibility
					modelBannerAlpha = model.visibility;
					// read model.textVisibility
					modelVisibleTitle = model.textVisibility;
					// read model.imageId
					modelImageId = model.imageId;
					// read model.subtitle
					modelSubtitle = model.subtitle;
					// read model.textBackground
					modelBackgroundDrawable = model.textBackground;
					// read model.introText
					modelTitle = model.introText;
					// read ((model.getTextGravity()))
					modelTextGravity = (model.getTextGravity());
					// read model.superLikeIcon
					modelSubtitleDrawable = model.superLikeIcon;

					// the listener is created once and then pointed at the current model
					modelOnFabClickOkJavaLangObjectAndroidViewViewMModelOnFabClick = mBindingModelOnFabClickOkJavaLangObjectAndroidViewView;
					// The first pass with a model creates the listener; later passes reuse it and
					// only update its model below.
					if (modelOnFabClickOkJavaLangObjectAndroidViewViewMModelOnFabClick == null) {
						modelOnFabClickOkJavaLangObjectAndroidViewViewMModelOnFabClick = new ClickListener();
						mBindingModelOnFabClickOkJavaLangObjectAndroidViewView = modelOnFabClickOkJavaLangObjectAndroidViewViewMModelOnFabClick;
					}
					modelOnFabClickOkJavaLangObjectAndroidViewViewMModelOnFabClick.model = model;
				}
			}
			if (((dirtyFlags & 0x89L) != 0)) {

				if (model != null) {
					// read model.playbackPosition
					modelProgress = model.playbackPosition;
				}
			}
			// Mask 0x83 adds field 5; for example a null voiceIntro gives View.GONE and hides the
			// progress container.
			if (((dirtyFlags & 0x83L) != 0)) {

				if (model != null) {
					// read model.voiceIntro != null ? View.VISIBLE : View.GONE
					modelGoneProgressContainerInt = ((model.voiceIntro != null) ? View.VISIBLE : View.GONE);
				}
			}
			// Mask 0xc1 and mask 0x91 both read playOnLoad (the voice intro is loading): field 12 drives the ring and field 3
			// drives the fab.
			if (((dirtyFlags & 0xc1L) != 0)) {

				if (model != null) {
					// read model.playOnLoad
					boolean modelIsLoading = model.playOnLoad;
					// read model.playOnLoad ? View.VISIBLE : View.GONE
					modelGoneProgressRingInt = ((modelIsLoading) ? View.VISIBLE : View.GONE);
				}
			}
			if (((dirtyFlags & 0x91L) != 0)) {

				if (model != null) {
					// read model.playOnLoad
					boolean modelIsLoading = model.playOnLoad;
					// read model.playOnLoad ? false : true
					modelFabEnabled = (modelIsLoading) ? false : true;
				}
			}
			// Mask 0x85 adds field 25, so only a duration change or a full bind resets the
			// progress bar maximum.
			if (((dirtyFlags & 0x85L) != 0)) {

				if (model != null) {
					// read model.duration
					modelMaxProgress = model.getDuration();
				}
			}
			// Mask 0xa1 adds field 4, so the play/pause icon swaps without touching the text or
			// image.
			if (((dirtyFlags & 0xa1L) != 0)) {

				if (model != null) {
					// read model.playPauseIcon
					modelFabIcon = model.getPlayPauseIcon();
				}
			}
		}
		if ((dirtyFlags & 0x81L) != 0) {
			AppUtils.setImageByIdAndHash(this.imageView, modelImageId, modelImageHash, 7);
			// visibility is applied to the banner, so it must hold one of the View
			// visibility constants.
			this.backgroundLayout.setVisibility(modelBannerAlpha);
			// With a null model the local listener is still null, so the fab's click listener is
			// cleared.
			this.fab.setOnClickListener(modelOnFabClickOkJavaLangObjectAndroidViewViewMModelOnFabClick);
			this.textContainer.setGravity(modelTextGravity);
			this.titleView.setText(modelTitle);
			this.titleView.setVisibility(modelVisibleTitle);
			this.subtitleView.setText(modelSubtitle);
			AppUtils.setCompoundDrawables(this.subtitleView, modelSubtitleDrawable, null, null, null);
			// setBackground exists only from API 16, so on older builds the banner background is
			// left unchanged.
			if (ViewDataBinding.getBuildSdkInt() >= 16) {
				this.backgroundLayout.setBackground(modelBackgroundDrawable);
			}
		}
		if ((dirtyFlags & 0x83L) != 0) {
			this.progressContainer.setVisibility(modelGoneProgressContainerInt);
		}
		if ((dirtyFlags & 0x91L) != 0) {
			this.fab.setEnabled(modelFabEnabled);
		}
		if ((dirtyFlags & 0xa1L) != 0) {
			this.fab.setImageDrawable(modelFabIcon);
		}
		if ((dirtyFlags & 0xc1L) != 0) {
			this.progressRing.setVisibility(modelGoneProgressRingInt);
		}
		if ((dirtyFlags & 0x85L) != 0) {
			this.progressBar.setMax(modelMaxProgress);
		}
		// The progress comes from model.playbackPosition and is set after the maximum, which is
		// applied just before when both are pending.
		if ((dirtyFlags & 0x89L) != 0) {
			this.progressBar.setProgress(modelProgress);
		}
	}

	/**
	 * Forwards a fab click to the card it was last bound to.
	 */
	public static class ClickListener implements View.OnClickListener {
		public AlbumImageCard model;

		@Override
		public void onClick(View view) {
			// Passes the clicked view to the model's onPlayClick.
			this.model.onPlayClick(view);
		}
	}
}
