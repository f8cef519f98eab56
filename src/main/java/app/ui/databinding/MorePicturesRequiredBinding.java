package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

public class MorePicturesRequiredBinding extends PicturesRequiredBindingBase {
    public static final SparseIntArray viewsWithIds;
    public long dirtyFlags = -1;

    public final CardView rootCard;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.morePicturesRequired_addPhotos, 1);
        viewsWithIds.put(R.id.morePicturesRequired_maybeLater, 2);
    }

    public MorePicturesRequiredBinding(e.l.e_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.B(bindingComponent, root, 3, viewsWithIds));
    }

    private MorePicturesRequiredBinding(e.l.e_2 bindingComponent, View root, Object[] mapBindings) {
        super(bindingComponent, root, 0, (MaterialButton) mapBindings[1], (MaterialButton) mapBindings[2]);
        this.rootCard = (CardView) mapBindings[0];
        this.rootCard.setTag(null);
        root.setTag(e.l.j.a.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        F();
    }

    @Override
    public boolean x() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean G(int index, Object v) {
        return true;
    }

    @Override
    public boolean C(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void v() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
