/*
 * Binds the main profile card as view type 1. Each bind reads the shared adapter settings (title,
 * player, expanded flag, more listener) and builds a new ProfileDetailCard. It syncs the card's
 * voice intro, then stores the card on both this binder and the holder, so getState returns the
 * card from the most recent bind.
 */
package app.profile.adapter;

import android.content.Context;

import androidx.databinding.BaseObservable;

import app.fragment.StatefulViewHolder;

import app.chat.BaseProfile;
import app.chat.FileSink;

public final class ProfileCardBinder implements ItemBinder {
    public final int viewType = 1;

    /**
     * Null until the first bindViewHolder; each bind replaces it.
     */
    public ProfileDetailCard viewModel;
    public final ProfileAdapter config;

    public ProfileCardBinder(ProfileAdapter config) {
        this.config = config;
    }

    @Override
    public BaseObservable getState() {
        return viewModel;
    }

    @Override
    public void bindViewHolder(StatefulViewHolder holder, int position, BaseProfile profile) {
        Context context = holder.itemView.getContext();

        CharSequence chat = this.config.title;
        // The title is passed on as a String, and a null title stays null.
        String str = chat == null ? null : chat.toString();

        ProfileAdapter adapter = this.config;

        FileSink fileSink = adapter.player;
        boolean z = adapter.expanded;
        ProfileSelectionListener profileSelectionListener = adapter.moreListener;

        ProfileDetailCard viewModelLoader = new ProfileDetailCard(context, profile, str, fileSink, z, profileSelectionListener);

        // The voice intro is synced before the card is stored and handed to the binding.
        viewModelLoader.syncVoiceIntro();
        this.viewModel = viewModelLoader;

        holder.state = this.viewModel;
        // 24 is the binding variable id of the item's view model
        holder.bindVariable(24, this.viewModel);
    }

    @Override
    public int getItemViewType() {
        return this.viewType;
    }
}
