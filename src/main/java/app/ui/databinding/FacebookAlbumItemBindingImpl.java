/*
 * Binds one album row to an AlbumItem: the album name, photo count text and cover image go into
 * the views, and tapping the row opens that album's photos. Setting the item, or a change to its
 * observable properties, sets a dirty bit and requests a rebind. executeBindings then applies all
 * four bindings together, because both dirty bits share one mask. One OpenAlbumClickListener per
 * binding is created on first use and repointed at the current item on each rebind.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core2.AppUtils;
import app.facebook.albums.AlbumItem;
import app.facebook.albums.AlbumPhotosFactory;
import app.fragment.FragmentHost;
import im.twogo.gomatch.R;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public class FacebookAlbumItemBindingImpl extends FacebookAlbumItemBinding  {

    // views
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView subtitleText;
    // variables
    public OpenAlbumClickListener albumClickListener;

    /**
     * mapBindings collects the layout's four tagged views by slot: 0 root layout, 1 cover image, 2
     * title, 3 subtitle. The private constructor casts them in that order, so the slots must match
     * the layout.
     */
    public FacebookAlbumItemBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null));
    }

    private FacebookAlbumItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1,
                (TextView) bindings[2],
                (ImageView) bindings[1]);
        // Clearing each tag removes the marker that mapBindings used to locate the view.
        this.titleText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subtitleText = (TextView) bindings[3];
        this.subtitleText.setTag(null);
        this.albumImage.setTag(null);
        // Stores this binding on the root view under the library's dataBinding id, so it can be
        // looked up from the view later.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // The mDirtyFlags field initializer runs right after the superclass constructor, so this
        // replaces it with 0x2, the invalidate bit. That bit makes the first executeBindings write
        // every view, even before an item is set.
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Only variable id 24 is handled, and any other id returns false. The item is registered as
     * observed field 0 so its property changes reach onFieldChange, and bit 0x1 schedules a
     * rebind.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (24 == variableId) {
            AlbumItem viewModel = (AlbumItem) variable;
            updateRegistration(0, viewModel);
            this.viewModel = viewModel;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(24);
            super.requestRebind();
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((AlbumItem) object, fieldId);
        }
        return false;
    }
    /**
     * Only property id 0, which covers all properties, marks the row dirty; any other property id
     * returns false and triggers no rebind here.
     */
    private boolean onChangeViewModel(AlbumItem ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Flags are read and cleared in one locked step, so a change that arrives while views are
        // being updated sets its bit again and is handled by the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AlbumItem viewModel = this.viewModel;
        // Both bits fall inside mask 0x3, so either a changed item or an invalidation rewrites all
        // four views together.
        long viewModelDirty = dirtyFlags & 0x3L;
        String viewModelName = null;
        String viewModelPhotoCountText;
        OpenAlbumClickListener viewModelOnClickAlbum;
        String viewModelCoverPhotoUrl;

        // With no item, the texts and the image URL become null and the row's click listener is
        // removed.
        if (viewModelDirty != 0 && viewModel != null) {
            viewModelCoverPhotoUrl = viewModel.coverPhotoUrl;
            viewModelName = viewModel.name;
            viewModelPhotoCountText = viewModel.photoCountText;
            viewModelOnClickAlbum = albumClickListener;
            if (viewModelOnClickAlbum == null) {
                viewModelOnClickAlbum = new OpenAlbumClickListener();
                albumClickListener = viewModelOnClickAlbum;
            }
            // The listener object is reused, so a tap always opens whichever item was bound last.
            viewModelOnClickAlbum.value = viewModel;
        } else {
            viewModelCoverPhotoUrl = null;
            viewModelPhotoCountText = null;
            viewModelOnClickAlbum = null;
        }
        if (viewModelDirty != 0) {
            this.titleText.setText(viewModelName);
            this.rootLayout.setOnClickListener(viewModelOnClickAlbum);
            this.subtitleText.setText(viewModelPhotoCountText);
            AppUtils.loadImage(this.albumImage, viewModelCoverPhotoUrl);
        }
    }

    public static class OpenAlbumClickListener implements android.view.View.OnClickListener{
        public AlbumItem value;

        @Override
        public void onClick(android.view.View arg0) {
            AlbumItem value = this.value;
            // The item's fragment must be attached to an activity; checkNotNull throws
            // NullPointerException otherwise.
            FragmentActivity activity = value.fragment.getActivity();
            Intrinsics.checkNotNull(activity);
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // The arguments are the enter and exit animations for moving forward, then the enter
            // and exit animations used when the back stack pops.
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            // Replaces whatever fragment_container holds with a host fragment that shows this
            // album's photos, titled with the album name.
            transaction.replace(R.id.fragment_container,
                    FragmentHost.Companion.newInstance(new AlbumPhotosFactory(value.id), value.name));
            // Adding the transaction to the back stack lets Back return to the album list.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
