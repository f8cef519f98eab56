/*
 * Binds the about section of a profile list as view type 2. Each bind builds a fresh
 * ProfileDetailsItem from the profile and the holder's context, stores it on the holder and hands
 * it to the layout.
 */
package app.profile.adapter;

import android.content.Context;

import androidx.databinding.BaseObservable;

import app.fragment.StatefulViewHolder;

import app.chat.BaseProfile;

public final class ProfileAboutBinder implements ItemBinder {
    public final int viewType = 2;

    @Override
    public BaseObservable getState() {
        // Returns null because the about item is stored on the holder in bindViewHolder, not on
        // this binder.
        return null;
    }

    @Override
    public void bindViewHolder(StatefulViewHolder holder, int position, BaseProfile profile) {
        Context context = holder.itemView.getContext();

        ProfileDetailsItem item = new ProfileDetailsItem<>(profile, context);
        holder.state = item;

        // 24 is the binding variable id of the item's view model
        holder.bindVariable(24, item);
    }

    @Override
    public int getItemViewType() {
        return this.viewType;
    }
}
