/*
 * Binds a LinkItem to a layout with a floating action button and an image. The item's text and
 * subtitle go to AppUtils.setImageByIdAndHash as image id and hash, and a cached ItemClickListener
 * forwards fab clicks to the item's onClick. setVariable registers the item at observable slot 0,
 * and a whole-object change sets bit 0x1. invalidateAll sets 0x2, and executeBindings does its
 * full work when either bit is set.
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

public class ImageFabBinding extends FloatingImageBaseBinding  {

    /**
     * spaceMargin is found by id and stored at slot 3, which becomes the spacer handed to the base
     * class.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.spaceMargin, 3);
    }
    // views
    public final ConstraintLayout rootLayout;
    // variables
    public ItemClickListener clickListener;
    /**
     * Bit 0x1 means the item changed and 0x2 means rebind everything; the initial -1 keeps the
     * binding pending until invalidateAll sets 0x2.
     */
    public long mDirtyFlags = -1L;

    public ImageFabBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ImageFabBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (FloatingActionButton) bindings[2]
            , (ImageLoaderView) bindings[1]
            , (Space) bindings[3]
            );
        this.fab.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.image.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (24 == variableId) {
            updateRegistration(0, (LinkItem) variable);
            this.mViewModel = (LinkItem) variable;
            synchronized(this) {
                mDirtyFlags |= 0b1L;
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
    private boolean onChangeViewModel(LinkItem viewModel, int fieldId) {
        // Only field 0, the whole-object change, dirties the binding; any other field id returns
        // false and leaves the views as they are.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0b1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LinkItem viewModelItem = mViewModel;
        // Both bits lead to the same full rebind, because both views depend only on the item.
        long viewModelDirty = dirtyFlags & 0x3L;
        ItemClickListener viewModelClickListener = null;
        String viewModelImageId;
        String viewModelImageHash;

        // With a null item, the fab's click listener is removed and the image call receives null
        // id and hash; 0 is passed as the last argument either way.
        if (viewModelDirty != 0 && viewModelItem != null) {
            viewModelImageHash = viewModelItem.subtitle;
            viewModelClickListener = clickListener;
            if (viewModelClickListener == null) {
                viewModelClickListener = new ItemClickListener();
                clickListener = viewModelClickListener;
            }
            // The cached listener instance is reused across rebinds, and only the item it points
            // at changes.
            viewModelClickListener.value = viewModelItem;
            viewModelImageId = viewModelItem.text;
        }
        else {
            viewModelImageId = null;
            viewModelImageHash = null;
        }
        if (viewModelDirty != 0) {
            this.fab.setOnClickListener(viewModelClickListener);
            AppUtils.setImageByIdAndHash(this.image, viewModelImageId, viewModelImageHash, 0);
        }
    }
    // Listeners
    public static class ItemClickListener implements View.OnClickListener{
        public LinkItem value;
        @Override
        public void onClick(View arg0) {
            // The item's onClick function is invoked with the clicked view; value is set whenever
            // this listener is attached, since a null item detaches it.
            this.value.onClick.invoke(arg0);
        }
    }
}
