/*
 * Drag-and-drop RecyclerView adapter for the profile edit list. It is backed by the list passed
 * in, which it reorders in place. Stable ids come from each item. View type 0 inflates the profile
 * image row, 1 the album image row, and any other type the add-image row. Entries of view type 2
 * are kept out of dragging: they are excluded from the draggable range and cannot start a drag.
 * Starting a drag and moving an item both require a logged-in state; otherwise the socket-failure
 * alert is raised.
 */
package app.profile.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

import app.commands.CommandSender;
import app.connection.ConnectionManager;
import app.ui.databinding.AddImageItemBinding;
import app.ui.databinding.AlbumImageItemBinding;
import app.ui.databinding.ProfileImageItemBinding;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ProfileItemsAdapter extends RecyclerView.Adapter implements DraggableItemAdapter {
    public final List<ListItem> items;

    public ProfileItemsAdapter(List<ListItem> list) {
        super();
        Intrinsics.checkNotNullParameter(list, "items");

        items = list;
        // With stable ids, rows are tracked by id while they are reordered, so getItemId should
        // give each item a distinct id.
        setHasStableIds(true);
    }
    @Override
    public int getItemCount() { return items.size(); }
    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();

    }

    @Override
    public int getItemViewType(int position) { return items.get(position).getItemViewType(); }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        BindingHolder bindingHolder = (BindingHolder) holder;
        Intrinsics.checkNotNullParameter(bindingHolder, "holder");

        int itemCount = this.getItemCount();
        Iterable<ListItem> source = items;


        Collection<ListItem> addItems = new ArrayList<>();

        // items of view type 2 (the add-photo entries) stay out of the drag range
        for (ListItem item : source) {
            if (item.getItemViewType() == 2) {
                addItems.add(item);
            }
        }
        // The range trims the add entries off the end, matching where DeleteImageClickHandler
        // appends them. For example, 5 items with 2 add entries give the range 0..2.
        int end = itemCount - addItems.size() - 1;

        ItemDraggableRange range = new ItemDraggableRange(0, end);
        return range;
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int fromAdapterPosition, int x, int y) {
        Intrinsics.checkNotNullParameter((BindingHolder) holder, "holder");
        if (ConnectionManager.INSTANCE.getLoginState() != ConnectionManager.LoginState.LOGGED_IN) {
            ConnectionManager.INSTANCE.reportSocketFailure(CommandSender.ResponseMode.ALERT, true);
            return false;
        }

        // When logged in, a drag may start from any entry except an add-photo one.
        return items.get(fromAdapterPosition).getItemViewType() != 2;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int fromAdapterPosition) {
        // Both drag start and drag finish rebind every row, so SectionItem.bind re-reads each
        // holder's drag state flags.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromAdapterPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public void onMoveItem(int fromAdapterPosition, int endPos) {
        ConnectionManager instance = ConnectionManager.INSTANCE;
        if (instance.getLoginState() != ConnectionManager.LoginState.LOGGED_IN) {
            // When logged out, the move is refused; items is left unchanged, and the full refresh
            // redraws every row from it.
            instance.reportSocketFailure(CommandSender.ResponseMode.ALERT, true);
            notifyDataSetChanged();
        } else {
            // Remove-then-insert shifts the entries in between by one. For example, moving 0 to 2
            // in [A, B, C] gives [B, C, A].
            ListItem it = items.remove(fromAdapterPosition);
            items.add(endPos, it);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        BindingHolder bindingHolder = (BindingHolder) holder;
        Intrinsics.checkNotNullParameter(bindingHolder, "holder");
        items.get(i).bind(bindingHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BindingHolder bindingHolder;
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        switch (i) {
            case 0:
                ProfileImageItemBinding inflate = ProfileImageItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(inflate, "inflate(\n                        LayoutInflater.from(parent.context), parent, false)");
                bindingHolder = new BindingHolder(inflate);
                break;
            case 1:
                AlbumImageItemBinding inflate2 = AlbumImageItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(inflate2, "inflate(\n                        LayoutInflater.from(parent.context), parent, false)");
                bindingHolder = new BindingHolder(inflate2);
                break;
            default:
                AddImageItemBinding inflate3 = AddImageItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(inflate3, "inflate(\n                        LayoutInflater.from(parent.context), parent, false)");
                bindingHolder = new BindingHolder(inflate3);
                break;
        }
        return bindingHolder;
    }
}
