package app.core2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * This listener hides provided View when an animation completes or cancels.
 */
public final class HideOnEndListener extends AnimatorListenerAdapter {

	/**
	 * The view is set to GONE on end; AnimatorListenerAdapter also calls onAnimationEnd after a
	 * cancel.
	 */
	public final View view;

	public HideOnEndListener(final View view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		this.view.setVisibility(View.GONE);
	}

}
