/*
 * Drives the user's own profile card: it loads the current user's profile through a CursorLoader
 * on the user profile URI, turns the first row into a profile, stores its image id in ImageCache
 * and rebuilds the card with the location in the display-name slot. Padding and a white background
 * come from resources at construction, and the spacing is always 0. Each onHide, after the base
 * class starts the loader, also logs an event through EventLogger.
 */
package im.twogo.godroid.ui.profile;

import android.database.Cursor;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.commands.EventLogger;
import app.chat.BaseProfile;
import app.chat.ProfileData;
import app.chat.VoiceNoteManager;
import app.image.loader.ImageCache;
import app.core2.AppUtils2;
import app.core2.Jid;

import im.twogo.godroid.GoContentProvider;
import im.twogo.gomatch.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MyProfileViewModel extends CardProfileViewModel {
    public MyProfileViewModel(@NotNull Fragment fragment) {
        super(fragment);
    }

    /**
     * Read once at construction, when the superclass constructor has already set fragment; with no
     * context the padding is 0 and the color null.
     */
    public final float padding = fragment != null && fragment.getContext() != null ?
            fragment.getContext().getResources().getDimension(R.dimen.standard_16) : Float.valueOf(0);
    public final Integer backgroundColor = fragment != null && fragment.getContext() != null ?
            Integer.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.white)) : null;


    @Override
    public float getPadding() {
        return this.padding;
    }

    @Override
    public int getSpacing() {
        return 0;
    }

    /**
     * Captured once when the model is created, and the loader URI uses this stored value rather
     * than a fresh lookup.
     */
    public final Jid userJid = AppUtils2.getCurrentUser();

    @NotNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return new CursorLoader(fragment.getContext(), GoContentProvider.getUserProfileUri(String.valueOf(userJid)), null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NotNull Loader loader, Object result) {
        final Cursor data = (Cursor) result;

        // A null or empty cursor leaves the current profile and card in place.
        if (data != null && data.moveToFirst()) {
            final BaseProfile matchProfile = ProfileData.fromCursor(data);
            profile = matchProfile;
            // The loaded image id goes into the shared ImageCache before the card is rebuilt.
            ImageCache.instance.setProfileImageId(matchProfile.imageId);

            // For the own profile, the location is shown where a match card shows the distance.
            // The earlier card is removed from VoiceNoteManager before a new one is registered.
            if (card != null) {
                VoiceNoteManager.INSTANCE.removeListener(card);
            }
            // displayName is not updated here, so the location reaches only this card, and a later
            // initBinding builds from the older displayName.
            card = buildCard(matchProfile, profile.location);

            VoiceNoteManager.INSTANCE.addListener(card);
            reloadCard();
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        // Asks the server for the own profile again (MPG2), as the match card does with PG2.
        EventLogger.logMpg2Event();

    }

    @Override
    public Integer getBackgroundColor() {
        return backgroundColor;
    }


}
