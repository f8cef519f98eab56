package app.profile.adapter;

import app.ui.databinding.AlbumImageItemBinding;

/**
 * Runnable posted to the view so an album row's add button runs hide() on a later frame.
 */
public final class ShowAltFabTask implements Runnable
{
    public final AlbumImageItemBinding binding;

    public ShowAltFabTask(AlbumImageItemBinding binding) {
        this.binding = binding;
    }

    @Override
    public final void run() {
        binding.addButton.hide();
    }
}
