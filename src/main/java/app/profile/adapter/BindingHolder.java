/*
 * View holder for a data binding that also owns a DraggableItemState. Through the drag library's
 * holder interface it exposes both that state object and its int flags, which AlbumImageItem.bind
 * reads.
 */
package app.profile.adapter;

import androidx.databinding.ViewDataBinding;

import app.fragment.BindingViewHolder;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemViewHolder;

import kotlin.jvm.internal.Intrinsics;

/**
 * View holder that keeps an int of state flags for the list library's DraggableItemViewHolder
 * interface.
 */
public final class BindingHolder extends BindingViewHolder implements DraggableItemViewHolder {
    /**
     * One state object per holder; the getter and setter below pass straight through to it, so the
     * flags and the object always agree.
     */
    public final DraggableItemState state;

    public BindingHolder(ViewDataBinding binding) {
        super(binding);
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.state = new DraggableItemState();
    }

    @Override
    public int getDragStateFlags() {
        return state.getFlags();
    }

    @Override
    public void setDragStateFlags(int flag) {
        state.setFlags(flag);
    }

    @Override
    public DraggableItemState getDragState() {
        return state;
    }
}
