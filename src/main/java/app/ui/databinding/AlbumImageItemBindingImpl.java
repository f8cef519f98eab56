/*
 * Binds a LinkItem to the album image cell. Setting the item, or a change the item reports, sets
 * dirty bit 1; invalidateAll sets bit 2. executeBindings later swaps the bits out under the
 * binding's lock, points one reused click handler at the item, and loads the image. The dirty
 * flags are shared between these paths and are only touched inside synchronized blocks.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.core2.AppUtils;
import app.profile.adapter.LinkItem;
import im.twogo.gomatch.R;
import views.ImageLoaderView;

/**
 * Binding for an album image cell: the add button forwards clicks to the item's onClick and the
 * image loads by the item's album image id and hash.
 */
public class AlbumImageItemBindingImpl extends AlbumImageItemBinding  {

    /**
     * Places the spacer, looked up by its view id, at slot 3 of the array that mapBindings fills.
     */
    public static final SparseIntArray idToIndex = new SparseIntArray();

    static {
        idToIndex.put(R.id.spaceMargin, 3);
    }

    public AlbumImageItemBindingImpl(DataBindingComponent _bindingComponent, View root) {
        // Collects four views: the root layout at slot 0, the image at 1, the add button at 2 and
        // the spacer at 3. These slots match the casts in the private constructor.
        this(_bindingComponent, root, ViewDataBinding.mapBindings(_bindingComponent, root, 4, null, idToIndex));
    }

    private AlbumImageItemBindingImpl(DataBindingComponent _bindingComponent, View root, Object[] bindings) {
    // 1 is the number of observed local fields; field 0 is the item registered in setVariable.
    super(_bindingComponent, root, 1, (FloatingActionButton) bindings[2], (ImageLoaderView) bindings[1], (Space) bindings[3]);
    this.addButton.setTag(null);
    ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
    this.rootLayout = constraintLayout;
    constraintLayout.setTag(null);
    this.image.setTag(null);
    // Lets the data binding library find this binding from its root view.
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    synchronized (this) {
        // Sets only the full-refresh bit, so the first pass binds every view even before an item
        // is set.
        this.dirtyFlags = 2;
    }
    requestRebind();
}

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 24 is the id of the bound item variable
        if (24 == variableId) {
            LinkItem viewModel = (LinkItem) variable;
            // Moves change observation to the new item as local field 0, so its notifications
            // return through onFieldChange.
            updateRegistration(0, viewModel);
            this.mViewModel = viewModel;
            synchronized(this) {
                dirtyFlags |= 0x1L;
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
                return onChangeViewModel((LinkItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(LinkItem object, int fieldId) {
        // 0 stands for a change of any property
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirty;
        synchronized(this) {
            dirty = dirtyFlags;
            dirtyFlags = 0L;
        }
        LinkItem viewModel = mViewModel;
        // Masking with 3 keeps both the item bit and the refresh bit. For example, after
        // invalidateAll, dirty is 2 and changed is 2, so the views are rebound with whatever item
        // is current.
        long changed = dirty & 3L;
        AlbumImageClickHandler handler = null;
        String imageUrl;
        String thumbnailUrl;
        // With no item the handler stays null, so the add button's listener is cleared and the
        // image is asked to load a null id and hash.
        if (changed != 0L && viewModel != null) {
            thumbnailUrl = viewModel.subtitle;
            // Creates one handler per binding on first use, then only re-points it at the current
            // item on later passes.
            handler = listener;
            if (handler == null) {
                handler = new AlbumImageClickHandler();
                listener = handler;
            }
            handler.viewModel = viewModel;
            imageUrl = viewModel.text;
        } else {
            imageUrl = null;
            thumbnailUrl = null;
        }
        if (changed != 0L) {
            addButton.setOnClickListener(handler);
            // The item carries the album image id (text) and hash (subtitle).
            AppUtils.setImageByIdAndHash(image, imageUrl, thumbnailUrl, 2);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public long dirtyFlags = -1L;
    public final ConstraintLayout rootLayout;

    public AlbumImageClickHandler listener;

    public static class AlbumImageClickHandler implements View.OnClickListener {
        public LinkItem viewModel;
        @Override
        public void onClick(View arg0) {
            // Passes the clicked view to the item's onClick callback. executeBindings sets
            // viewModel before it attaches the handler.
            viewModel.onClick.invoke(arg0);
        }
    }
}
