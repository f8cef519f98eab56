/*
 * Contract for one entry of ProfileAdapter: its observable state, its view type, and how it binds
 * a holder for a profile.
 */
package app.profile.adapter;

import app.chat.BaseProfile;
import app.fragment.StatefulViewHolder;

import androidx.databinding.BaseObservable;

public interface ItemBinder<T extends BaseProfile, V extends BaseObservable> {
     V getState();

     int getItemViewType();

     void bindViewHolder(StatefulViewHolder holder, int position, T profile);
}
