/*
 * Binds a ProfileHeaderItem to the profile image cell with the same flow as the album cell.
 * setVariable or a reported item change sets dirty bit 1, and invalidateAll sets bit 2.
 * executeBindings swaps the flags out under the lock, points one reused click handler at the item,
 * and loads the image from the item's name value. With no item, the add button loses its listener
 * and the image gets a null id.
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
import app.profile.adapter.ProfileHeaderItem;
import im.twogo.gomatch.R;
import views.ImageLoaderView;

public class ProfileImageItemBindingImpl extends ProfileImageItemBinding  {

    public static final SparseIntArray idToIndex = new SparseIntArray();

    static {
        idToIndex.put(R.id.spaceMargin, 3);
    }

    public ProfileImageItemBindingImpl(DataBindingComponent _bindingComponent, View root) {
        // Fills a four-slot view array: the root at slot 0, the image at 1, the add button at 2,
        // and the spacer at 3, placed through idToIndex.
        this(_bindingComponent, root, ViewDataBinding.mapBindings(_bindingComponent, root, 4, null, idToIndex));
    }

    private ProfileImageItemBindingImpl(DataBindingComponent _bindingComponent, View root, Object[] bindings) {
    super(_bindingComponent, root, 1, (FloatingActionButton) bindings[2], (ImageLoaderView) bindings[1], (Space) bindings[3]);
    this.addButton.setTag(null);
    ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
    this.rootLayout = constraintLayout;
    constraintLayout.setTag(null);
    this.image.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    synchronized (this) {
        // Only the full-refresh bit is set, so the first pass runs with a null item until
        // setVariable supplies one.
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
            ProfileHeaderItem viewModel = (ProfileHeaderItem) variable;
            // Switches observation of local field 0 to the new item; updateRegistration stops
            // observing the earlier one.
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
                return onChangeViewModel((ProfileHeaderItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ProfileHeaderItem object, int fieldId) {
        // 0 stands for a change of any property
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            // Returning true tells the base class that a rebind is needed. Any other field id is
            // ignored, and onFieldChange returns false.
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
        ProfileHeaderItem viewModel = mViewModel;
        // For example, setting an item makes dirty 1, so changed is 1 and the cell rebinds. A pass
        // with no new bits gives 0, and no view is touched.
        long changed = dirty & 3L;
        ProfileImageClickHandler handler = null;
        String imageUrl;
        if (changed != 0L && viewModel != null) {
            // The handler is created once and only re-pointed at each new item, so rebinding does
            // not allocate another listener.
            handler = listener;
            if (handler == null) {
                handler = new ProfileImageClickHandler();
                listener = handler;
            }
            handler.viewModel = viewModel;
            imageUrl = viewModel.name;
        } else {
            imageUrl = null;
        }
        if (changed != 0L) {
            addButton.setOnClickListener(handler);
            // imageUrl holds the profile image id; 2 is the size type, as in the album cell.
            AppUtils.setImageById(image, imageUrl, 2);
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

    public ProfileImageClickHandler listener;

    public static class ProfileImageClickHandler implements View.OnClickListener {
        public ProfileHeaderItem viewModel;
        @Override
        public void onClick(View arg0) {
            // Hands the clicked view to the item's onClick callback.
            viewModel.onClick.invoke(arg0);
        }
    }
}
