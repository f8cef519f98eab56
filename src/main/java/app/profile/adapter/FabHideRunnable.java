package app.profile.adapter;

import app.ui.databinding.AlbumImageItemBinding;

/**
 * Posted after a touch ends to call show() on the add button.
 */
public final class FabHideRunnable implements Runnable {
    public final AlbumImageItemBinding binding;

    public FabHideRunnable(AlbumImageItemBinding binding) {
        this.binding = binding;
    }

    @Override
    public final void run() {
        binding.addButton.show();
    }
}
