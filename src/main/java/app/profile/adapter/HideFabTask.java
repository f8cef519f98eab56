package app.profile.adapter;

import app.ui.databinding.ProfileImageItemBinding;

/**
 * Runnable posted to the view so the add button's show() call runs on a later frame of the UI thread.
 */
public final class HideFabTask implements Runnable {
    public final ProfileImageItemBinding binding;

    public HideFabTask(ProfileImageItemBinding profileHeaderBinding) {
        binding = profileHeaderBinding;
    }

    @Override
    public final void run() {
        binding.addButton.show();
    }
}
