/*
 * Binds the photo header card for one album image as view type 3. Each bind works out whether this
 * is the first item of a profile without an image and gathers the shared adapter settings. It then
 * builds an AlbumImageCard, syncs its voice intro and stores the card on both this binder and the
 * holder.
 */
package app.profile.adapter;

import android.content.Context;

import androidx.databinding.BaseObservable;

import kotlin.text.StringsKt;

import app.fragment.StatefulViewHolder;

import app.chat.AlbumImage;
import app.chat.BaseProfile;
import app.chat.FileSink;

public final class ProfileHeaderCardBinder implements ItemBinder {

    public final int viewType = 3;

    /**
     * Null until the first bind. Each bind replaces it, so getState reflects only the latest bound
     * position.
     */
    public AlbumImageCard viewModel;
    /**
     * The image this card shows, fixed at construction.
     */
    public final AlbumImage dataSource;
    public final ProfileAdapter config;

    public ProfileHeaderCardBinder(AlbumImage dataSource2, ProfileAdapter config) {
        this.dataSource = dataSource2;
        this.config = config;
    }

    @Override
    public BaseObservable getState() {
        return viewModel;
    }

    @Override
    public void bindViewHolder(StatefulViewHolder holder, int position, BaseProfile profile) {
        // true only for the first item when the profile has no image
        boolean z = true;
        // Position 0 with a null or blank imageId gives true. Position 0 with an image id, or any
        // later position, gives false.
        if (position != 0) {
            z = false;
        } else {
            String str = profile.imageId;
            if (str != null && !StringsKt.isBlank(str)) {
                z = false;
            }
        }
        AlbumImage photoSource = this.dataSource;

        Context context = holder.itemView.getContext();

        CharSequence title = this.config.title;
        String str2 = title == null ? null : title.toString();
        ProfileAdapter adapter = this.config;
        FileSink player = adapter.player;
        boolean mask = adapter.expanded;
        // The settings are read from the shared adapter on every bind, so a change there shows up
        // on the next bind.
        ProfileSelectionListener listener = adapter.moreListener;

        AlbumImageCard viewModelLoader = new AlbumImageCard(photoSource, z, context, profile, str2, player, mask, listener);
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
