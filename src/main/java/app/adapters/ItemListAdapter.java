/*
 * Backs an AdapterView with a list of ViewRenderer items. Each item builds its own row view and
 * reports its own view type, so the adapter only counts, indexes and delegates.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import contracts.ViewRenderer;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter<T extends ViewRenderer> extends BaseAdapter {

    public List<T> items;
    public LayoutInflater inflater;

    public ItemListAdapter(Context context, List<T> items) {
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the caller's list, so later changes to that list don't change the rows shown. A
        // null list throws here.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.items.get(position).getView(convertView, this.inflater, parent);
    }
}
