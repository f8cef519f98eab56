/*
 * Holds the state behind a profile card screen: the profile, its display name and the
 * ProfileAdapter card built from them, for subclasses that load the profile through a cursor
 * loader. buildCard makes the adapter, attaching a FileTransfer when the voice note still has to
 * be fetched. Each card built in initBinding or by the subclasses is registered as a
 * VoiceNoteManager listener, and is unregistered before it is dropped in onShow or replaced in
 * onLoadFinished. Loader id 0 is started in onHide with this object as callbacks and destroyed in
 * detachFragment, and reloadCard notifies the binding after the card changes.
 */
package im.twogo.godroid.ui.profile;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.profile.adapter.ProfileAdapter;
import app.facebook.albums.FileTransfer;
import app.chat.BaseProfile;
import app.chat.VoiceNoteManager;
import app.voice.VoiceNote;

import im.twogo.godroid.ui.common.FragmentViewModel;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/*
 * Base class for MatchProfileViewModel and MyProfileViewModel.
 */
public abstract class CardProfileViewModel<P extends BaseProfile> extends FragmentViewModel<Fragment> implements LoaderManager.LoaderCallbacks<Cursor> {

    public CardProfileViewModel(@NotNull Fragment fragment) {
        super(fragment);
    }

    /**
     * Set by subclasses from loaded cursor data; while it is null, initBinding builds no card.
     */
    public P profile = null;

    public ProfileAdapter<P> card = null;

    public CharSequence displayName = null;

    /**
     * Example: a voice note with a blank filePath, fileId "f1" and hash "h1" gets a FileTransfer
     * keyed by the profile jid, while a missing voice note or a blank fileId or hash passes null
     * for the transfer.
     */
    public final ProfileAdapter<P> buildCard(@NotNull P profile, CharSequence displayName) {
        final VoiceNote voiceNote = profile.voiceNote;

        // A transfer is only set up while the voice note has no local file path
        final FileTransfer fileTransfer;
        if (voiceNote != null &&
                (voiceNote.filePath == null || StringsKt.isBlank(voiceNote.filePath)) &&
                voiceNote.fileId != null && !StringsKt.isBlank(voiceNote.fileId) &&
                voiceNote.hash != null && !StringsKt.isBlank(voiceNote.hash)) {
            fileTransfer = new FileTransfer(profile.jid, voiceNote.fileId, voiceNote.hash);
        } else {
            fileTransfer = null;
        }

        return new ProfileAdapter<P>(profile, displayName, null, fileTransfer, true, null, 32);
    }

    /**
     * Rebinds the whole card, so the binding picks up a new card or profile.
     */
    public final void reloadCard() {
        notifyChange();
    }

    public abstract float getPadding();

    public abstract int getSpacing();

    @Override
    public void initBinding() {
        new LinearLayoutManager(fragment != null ? fragment.getContext() : null);

        // Without a profile there is nothing to show yet, and the card is built later when a load
        // finishes.
        if (profile == null) {
            return;
        }

        card = buildCard(profile, displayName);
        VoiceNoteManager.INSTANCE.addListener(card);
    }

    @Override
    public void detachFragment() {
        // Loader 0 is destroyed while the fragment is still held, because
        // LoaderManager.getInstance needs it.
        if (fragment != null) {
            LoaderManager.getInstance(fragment).destroyLoader(0);
        }
        fragment = null;
    }

    @Override
    public void onShow() {
        // Unregistering before clearing the field keeps VoiceNoteManager from holding a card this
        // model no longer references.
        if (card != null) {
            VoiceNoteManager.INSTANCE.removeListener(card);
        }

        card = null;
    }

    @Override
    public void onHide() {
        // initLoader reuses loader 0 if it already exists, and otherwise creates it through the
        // subclass's onCreateLoader.
        LoaderManager.getInstance(fragment).initLoader(0, null, this);

        reloadCard();
    }
    @Override
    public void onLoaderReset(@NotNull Loader<Cursor> loader) {

    }

    public abstract Integer getBackgroundColor();
}
