/*
 * Drives a match's profile card: it loads the contact's profile through a CursorLoader on the
 * contact profile URI, turns the first row into a MatchProfile and rebuilds the card with the
 * match distance as its display name. Padding, spacing and background color are fixed for this
 * screen and read from resources at construction. Each onHide, after the base class starts the
 * loader, also sends a PG2 command naming the contact.
 */
package im.twogo.godroid.ui.profile;

import android.database.Cursor;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.commands.CommandSender;
import app.connection.ConnectionManager.LoginState;
import app.chat.MatchProfile;
import app.chat.VoiceNoteManager;
import app.core2.Jid;

import im.twogo.godroid.GoContentProvider;
import im.twogo.gomatch.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MatchProfileViewModel extends CardProfileViewModel {
    public MatchProfileViewModel(@NotNull Fragment fragment, Jid jid) {
        super(fragment);
        contactJid = jid;
    }


    /**
     * Fixed at construction and used both for the loader URI and for the PG2 command.
     */
    public final Jid contactJid;

    public final int spacing = 8;
    /**
     * Field initializers run after the superclass constructor, so fragment is already set here;
     * without a context the padding falls back to 0 and the color to null.
     */
    public final float padding = fragment != null && fragment.getContext() != null ?
            fragment.getContext().getResources().getDimension(R.dimen.standard_8) : Float.valueOf(0);
    public final Integer backgroundColor = fragment != null && fragment.getContext() != null ? Integer.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.paletteWillowGrove)) : null;

    @Override
    public float getPadding() {
        return this.padding;
    }

    @Override
    public int getSpacing() {
        return this.spacing;
    }


    @NotNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The query URI is built from the contact's full jid string, with no projection, selection
        // or sort order.
        return new CursorLoader(fragment.getContext(), GoContentProvider.getContactProfileUri(contactJid.jid), null, null, null, null);

    }

    @Override
    public void onLoadFinished(@NotNull Loader loader, Object result) {
        final Cursor data = (Cursor) result;
        final MatchProfile matchProfile;
        // A null or empty cursor leaves profile, displayName and card unchanged, and only the
        // first row is ever read.
        if (data != null && data.moveToFirst()) {
            matchProfile = MatchProfile.fromCursor(data);
            profile = matchProfile;
            displayName = matchProfile.distance;

            // Each load removes the earlier card from VoiceNoteManager before registering a new
            // one.
            if (matchProfile != null) {
                if (card != null) {
                    VoiceNoteManager.INSTANCE.removeListener(card);
                }
                card = buildCard(matchProfile, matchProfile.distance);

                VoiceNoteManager.INSTANCE.addListener(card);
                reloadCard();
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        // Passes ResponseMode.IGNORE, so no reply is handled here, and identifies the contact by
        // the local part of its jid.
        CommandSender.send(LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, "PG2", "1", contactJid.getLocalPart());

    }

    @Override
    public Integer getBackgroundColor() {
        return backgroundColor;
    }
}
