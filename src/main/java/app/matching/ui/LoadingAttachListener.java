package app.matching.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.ui.databinding.FragmentMatchFindingBinding;

/**
 * Runs the "finding matches" animation on the loading image while it is attached to the window.
 */
public final class LoadingAttachListener implements View.OnAttachStateChangeListener {
    public final FragmentMatchFindingBinding binding;

    public LoadingAttachListener(FragmentMatchFindingBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        Drawable background = binding.imageRight.getBackground();
        // A plain image as background simply stays still.
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Drawable background = binding.imageRight.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).stop();
        }
    }
}
