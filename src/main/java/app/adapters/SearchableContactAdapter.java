/*
 * Holds a grouped, searchable contact list for a RecyclerView with sticky section headers. setData
 * sorts incoming items by view type into friends (0 or 2) and friend requests (1), puts a
 * HeaderItem before each group, and stores the result in allItems. The SearchFilter matches a
 * typed term against allItems and publishes the matches into filteredItems, which every
 * RecyclerView and sticky-header callback reads. DATA_LOCK is shared by setData, performFiltering
 * and publishResults, so the lists and currentSearchTerm are not changed by two of them at once.
 * Subclasses supply the results callback, click handling and the menu inflater.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ContactItem;
import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.image.loader.ImageCache;
import contracts.ConversationInfo;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import views.HeaderItemDecoration;
import views.ImageLoaderView;

public abstract class SearchableContactAdapter extends RecyclerView.Adapter<SearchableContactAdapter.ItemViewHolder> implements Filterable, HeaderItemDecoration.StickyHeaderInterface {

    /**
     * Section title row with view type 4, which isHeader and onCreateViewHolder use to tell it
     * apart from contact rows.
     */
    public final class HeaderItem implements ConversationInfo {
        public final CharSequence title;

        public HeaderItem(CharSequence title) {
            this.title = title;
        }

        @Override
        public int getViewType() {
            return 4;
        }

        @Override
        public CharSequence getTitle() {
            return this.title;
        }

        @Override
        public String getSearchText() {
            return this.title.toString();
        }

        @Override
        public List<String> getAlternativeSearchTerms() {
            return new LinkedList<>();
        }

        @Override
        public boolean isPrefixSearch() {
            // Headers do take part in matching, e.g. "fr" prefix-matches "Friends", but
            // performFiltering keeps only view types 0, 1 and 2, so a header never survives as a
            // match.
            return true;
        }
    }

    private final static String FRIEND_HEADER_TITLE = "Friends";
    private final static String FRIEND_REQUEST_HEADER_TITLE = "Friend Requests";

    /**
     * Guards allItems, filteredItems and currentSearchTerm, because Filter runs performFiltering
     * on a worker thread while setData and publishResults touch the same lists.
     */
    public final Object DATA_LOCK = new Object();

    /**
     * Full grouped list with headers, rebuilt only by setData.
     */
    public final ArrayList<ConversationInfo> allItems = new ArrayList<>();
    /**
     * What the RecyclerView actually shows; it is changed only by publishResults or by
     * setData(null).
     */
    public final ArrayList<ConversationInfo> filteredItems = new ArrayList<>();

    public SearchFilter searchFilter;
    /**
     * Raw typed constraint from the last published filter, or null when the search is empty;
     * onBindViewHolder uses it for highlighting.
     */
    public String currentSearchTerm;

    /**
     * Set on long press, before the context menu is built, so menu handlers can tell which row was
     * pressed.
     */
    public int contextMenuPosition;

    public SearchableContactAdapter() {
        this.searchFilter = new SearchFilter();
        this.getFilter();
    }

    /**
     * Rebuilds allItems only; filteredItems keeps its old contents until the filter runs again.
     * Passing null instead empties both lists and drops the filter.
     */
    public void setData(ArrayList<ConversationInfo> items) {
        boolean clearedList = false;
        synchronized (DATA_LOCK) {
            if (items != null) {
                this.allItems.clear();

                ArrayList<ConversationInfo> friendItems = new ArrayList<>();
                ArrayList<ConversationInfo> friendRequestItems = new ArrayList<>();

                // View types 0 and 2 are friends, 1 is a friend request
                for (ConversationInfo item : items) {
                    if (item.getViewType() == 0 || item.getViewType() == 2) {
                        friendItems.add(item);
                    } else if (item.getViewType() == 1) {
                        friendRequestItems.add(item);
                    }
                }

                // Each group gets its header only when it has at least one item, so an empty group
                // leaves no orphan header.
                if (friendItems.size() > 0) {
                    this.allItems.add(new HeaderItem(FRIEND_HEADER_TITLE));
                    this.allItems.addAll(friendItems);
                }
                if (friendRequestItems.size() > 0) {
                    this.allItems.add(new HeaderItem(FRIEND_REQUEST_HEADER_TITLE));
                    this.allItems.addAll(friendRequestItems);
                }
            } else {
                this.allItems.clear();
                this.filteredItems.clear();
                // getFilter creates a fresh SearchFilter the next time one is asked for.
                this.searchFilter = null;
                clearedList = true;
            }
        }
        // Called outside the lock so the subclass callback doesn't run while holding DATA_LOCK.
        if (clearedList) {
            onResultsAvailable(0);
        }
        // Refresh
        this.notifyDataSetChanged();
    }

    public int getContextMenuPosition() {
        return this.contextMenuPosition;
    }

    public void setContextMenuPosition(int contextMenuPosition) {
        this.contextMenuPosition = contextMenuPosition;
    }

    @Override
    public void bindHeaderData(View headerView, int headerPosition) {
        // headerPosition must come from getHeaderPositionForItem, so it indexes a HeaderItem in
        // filteredItems.
        ConversationInfo item = this.filteredItems.get(headerPosition);
        TextView titleView = (TextView) headerView.findViewById(R.id.title_view);
        titleView.setText(item.getTitle());
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.search_header_view;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks backwards from the item to the nearest header; with rows [H, a, b], item 2 checks
        // 2 and 1, then finds the header at 0. It returns -1 when no header lies at or above the
        // item, as after a search that matched only one group.
        int headerPosition = -1;
        int currentPosition = itemPosition;
        while (currentPosition >= 0
                && currentPosition < getItemCount()) {
            if (isHeader(currentPosition)) {
                headerPosition = currentPosition;
                break;
            }
            currentPosition -= 1;
        }
        return headerPosition;
    }

    @Override
    public boolean isHeader(int itemPosition) {
        ConversationInfo item = this.filteredItems.get(itemPosition);
        return item.getViewType() == 4;
    }

    public int getNonFilteredItemCount() {
        return this.allItems.size();
    }

    public ConversationInfo getItem(int position) {
        return this.filteredItems.get(position);
    }

    /**
     * Receives the shown row count after each filter pass, and 0 when setData(null) clears the
     * list.
     */
    public abstract void onResultsAvailable(int size);

    public abstract void onItemClicked(View v, int position);

    public abstract MenuInflater getMenuInflater();

    @Override
    public Filter getFilter() {
        // Recreates the filter after setData(null) has discarded it.
        if (this.searchFilter == null) {
            this.searchFilter = new SearchFilter();
        }
        return this.searchFilter;
    }

    /**
     * searchTerm must already be lowercase, since only the item's text is lowercased here.
     */
    public static boolean compareSearchTerm(ConversationInfo item, String searchTerm) {
        String title = item.getSearchText().toLowerCase(Locale.US);
        // Prefix items must start with the term: "an" matches "Anna" but not "Joanna". Other items
        // match the term anywhere.
        if (item.isPrefixSearch()) {
            return title.startsWith(searchTerm);
        }
        return title.contains(searchTerm);
    }

    public static boolean compareAlternativeSearchTerms(ConversationInfo item, String searchTerm) {
        // A null list of alternative terms simply yields no match. Each term uses the item's own
        // prefix-or-contains rule.
        if (item.getAlternativeSearchTerms() != null) {
            for (String alt : item.getAlternativeSearchTerms()) {
                if (item.isPrefixSearch()) {
                    if (alt.toLowerCase(Locale.US).startsWith(searchTerm)) {
                        return true;
                    }
                } else {
                    if (alt.toLowerCase(Locale.US).contains(searchTerm)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public class SearchFilter extends Filter {

        @Override
        @SuppressLint("DefaultLocale")
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;
            synchronized (DATA_LOCK) {
                results = new FilterResults();
                if (constraint != null
                        && constraint.length() > 0) {
                    // Lowercased with the default locale, while the item text is lowercased with
                    // Locale.US.
                    String searchTerm = constraint.toString().toLowerCase();

                    ArrayList<ConversationInfo> filteredList = new ArrayList<>();
                    ArrayList<ConversationInfo> filteredFriendList = new ArrayList<>();
                    ArrayList<ConversationInfo> filteredFriendRequestList = new ArrayList<>();

                    for (ConversationInfo item : allItems) {
                        if (compareSearchTerm(item, searchTerm) ||
                                compareAlternativeSearchTerms(item, searchTerm)) {
                            // Matches are regrouped by view type. Stored headers are dropped, and
                            // new ones are built below only when needed.
                            if (item.getViewType() == 0 || item.getViewType() == 2) {
                                filteredFriendList.add(item);
                            } else if (item.getViewType() == 1) {
                                filteredFriendRequestList.add(item);
                            }
                        }
                    }

                    // Headers are added only when both groups have matches. A search that hits
                    // friends alone shows them with no header, so getHeaderPositionForItem returns
                    // -1.
                    if (filteredFriendList.size() > 0 &&
                            filteredFriendRequestList.size() > 0) {
                        filteredList.add(new HeaderItem(FRIEND_HEADER_TITLE));
                    }
                    filteredList.addAll(filteredFriendList);
                    if (filteredFriendRequestList.size() > 0 &&
                            filteredFriendList.size() > 0) {
                        filteredList.add(new HeaderItem(FRIEND_REQUEST_HEADER_TITLE));
                    }
                    filteredList.addAll(filteredFriendRequestList);

                    results.count = filteredList.size();
                    results.values = filteredList;
                } else {
                    // An empty or null search shows the full grouped list, headers included.
                    // publishResults copies it, so filteredItems never shares allItems' storage.
                    results.count = allItems.size();
                    results.values = allItems;
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            int size;
            synchronized (DATA_LOCK) {
                filteredItems.clear();
                // values is either the filteredList built above or allItems, and in both cases
                // holds ConversationInfo, which is why this cast holds.
                List<ConversationInfo> items = (List<ConversationInfo>) results.values;
                filteredItems.addAll(items);
                size = filteredItems.size();

                // The raw constraint is stored, not the lowercased term used for matching.
                if (AppUtils2.isNotEmpty(constraint)) {
                    currentSearchTerm = constraint.toString();
                } else {
                    currentSearchTerm = null;
                }
            }
            // Refresh the list with the filtered data
            notifyDataSetChanged();

            // Called after the RecyclerView is told about the change and outside the lock, with
            // the size captured while locked.
            onResultsAvailable(size);
        }
    }

    /**
     * Stores its adapter position at bind time, so a click reports the row that was last bound.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        public int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            onItemClicked(v, this.position);
        }
    }

    public final class ContactViewHolder extends ItemViewHolder {
        public final ImageLoaderView imageView;
        public final TextView nameView;

        public ContactViewHolder(View view) {
            super(view);
            imageView = (ImageLoaderView) view.findViewById(R.id.contact_profile_image);
            nameView = (TextView) view.findViewById(R.id.contact_name);

            // Contact rows get both click and context-menu handling. The long-click listener that
            // records the row is attached later, in onBindViewHolder.
            view.setOnClickListener(this);
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            getMenuInflater().inflate(R.menu.contact_entry_menu, menu);
        }
    }

    public final class HeaderViewHolder extends ItemViewHolder {
        public final TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title_view);

            // Header rows ignore taps and build no context menu.
            view.setOnClickListener(null);
            view.setOnCreateContextMenuListener(null);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        }
    }

    @Override
    public int getItemViewType(int position) {
        return this.filteredItems.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return this.filteredItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Types 0, 1 and 2 share the contact layout and 4 uses the header layout. Any other type
        // makes onCreateViewHolder throw an AssertionError.
        switch (viewType) {
            case 0:
            case 1:
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_entry_view, parent, false);
                return new ContactViewHolder(v);
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_header_view, parent, false);
                return new HeaderViewHolder(v);
            default:
                throw new AssertionError();
        }
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        // Drops the long-click listener, which captures the old list position, before the holder
        // is reused.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int listPosition) {
        holder.position = listPosition;

        // Returning false leaves the long press unconsumed, so the view goes on to open its
        // context menu after the position is recorded.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setContextMenuPosition(listPosition);
                return false;
            }
        });

        // Read once per bind, so all of this row's highlighting uses the same term.
        String searchTerm = this.currentSearchTerm;

        if (getItemViewType(listPosition) == 0) {
            // Rows of type 0, 1 or 2 must be ContactItem instances, or the cast throws.
            ContactItem item = (ContactItem) this.filteredItems.get(listPosition);

            ContactViewHolder holder2 = (ContactViewHolder) holder;
            Context context = holder2.nameView.getContext();

            String profileImageId = item.imageId;
            // Without an image id the row shows the default avatar, which also replaces any image
            // left from a recycled row.
            if (AppUtils2.isNotEmpty(profileImageId)) {
                ImageCache.instance.loadFileImageIntoView(profileImageId, holder2.imageView, 0);
            } else {
                holder2.imageView.setImageResource(R.drawable.genderless_avatar_thumbnail);
            }

            String title = item.displayNameOrJid();
            if (AppUtils2.isNotEmpty(searchTerm)) {
                // The lowercased title is compared with the raw stored term, so the case of the
                // typed text matters here. Typing "an" highlights the first two letters of "Anna",
                // while "An" leaves the name plain.
                if (title.toString().toLowerCase(Locale.US).startsWith(searchTerm)) {

                    SpannableString spanString = new SpannableString(title);

                    int color = AppUtils.resolveThemeAttribute(context, androidx.appcompat.R.attr.colorAccent, true);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);

                    // Colours the first searchTerm.length() characters in the theme's accent
                    // colour, e.g. "an" on "Anna" colours "An". The startsWith check above keeps
                    // this span within the title.
                    spanString.setSpan(foregroundColorSpan, 0, searchTerm.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder2.nameView.setText(spanString);
                } else {
                    holder2.nameView.setText(title);
                }
            } else {
                holder2.nameView.setText(title);
            }

        } else if (getItemViewType(listPosition) == 1) {
            // Friend-request rows are bound exactly like type-0 rows.
            ContactItem item = (ContactItem) this.filteredItems.get(listPosition);

            ContactViewHolder holder2 = (ContactViewHolder) holder;
            Context context = holder2.nameView.getContext();

            String profileImageId = item.imageId;
            if (AppUtils2.isNotEmpty(profileImageId)) {
                ImageCache.instance.loadFileImageIntoView(profileImageId, holder2.imageView, 0);
            } else {
                holder2.imageView.setImageResource(R.drawable.genderless_avatar_thumbnail);
            }

            String title = item.displayNameOrJid();
            if (AppUtils2.isNotEmpty(searchTerm)) {
                if (title.toString().toLowerCase(Locale.US).startsWith(searchTerm)) {

                    SpannableString spanString = new SpannableString(title);

                    int color = AppUtils.resolveThemeAttribute(context, androidx.appcompat.R.attr.colorAccent, true);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);

                    spanString.setSpan(foregroundColorSpan, 0, searchTerm.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder2.nameView.setText(spanString);
                } else {
                    holder2.nameView.setText(title);
                }
            } else {
                holder2.nameView.setText(title);
            }

        } else if (getItemViewType(listPosition) == 2) {
            // Type-2 rows are also bound the same way.
            ContactItem item = (ContactItem) this.filteredItems.get(listPosition);

            ContactViewHolder holder2 = (ContactViewHolder) holder;
            Context context = holder2.nameView.getContext();

            String profileImageId = item.imageId;
            if (AppUtils2.isNotEmpty(profileImageId)) {
                ImageCache.instance.loadFileImageIntoView(profileImageId, holder2.imageView, 0);
            } else {
                holder2.imageView.setImageResource(R.drawable.genderless_avatar_thumbnail);
            }

            String title = item.displayNameOrJid();
            if (AppUtils2.isNotEmpty(searchTerm)) {
                if (title.toLowerCase(Locale.US).startsWith(searchTerm)) {

                    SpannableString spanString = new SpannableString(title);

                    int color = AppUtils.resolveThemeAttribute(context, androidx.appcompat.R.attr.colorAccent, true);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);

                    spanString.setSpan(foregroundColorSpan, 0, searchTerm.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder2.nameView.setText(spanString);
                } else {
                    holder2.nameView.setText(title);
                }
            } else {
                holder2.nameView.setText(title);
            }
        } else if (getItemViewType(listPosition) == 4) {
            // Header rows show only their title.
            ConversationInfo item = this.filteredItems.get(listPosition);

            HeaderViewHolder holder2 = (HeaderViewHolder) holder;
            holder2.titleView.setText(item.getTitle());
        }
    }
}
