/*
 * Adapter for the matches list: a header row sits at position 0 and each ContactItem fills the
 * rows after it, building its own view. Positions are shifted by one against items, and an empty
 * or null list shows no rows, not even the header.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.ContactItem;

public class MatchesAdapter extends BaseAdapter
{
    /**
     * Holds a list of contacts and keeps the exact list reference it is given.
     */
    public static class MatchGroup
    {
        public List<ContactItem> matches;

        public MatchGroup(List<ContactItem> matches)
        {
            this.matches = matches;
        }
    }

    public LayoutInflater inflater;
    public List<ContactItem> items;

    public MatchesAdapter(Context context)
    {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount()
    {

        if (items == null || items.isEmpty())
            return 0;
        return items.size() + 1; // + 1 for header
    }

    @Override
    public Object getItem(int position)
    {
        // Expects a row position; position 0 is the header and maps to index -1.
        return items.get(position - 1);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public boolean isEnabled(int position)
    {
        if (position == 0)
            return false;
        else
            return true;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {

        if (i == 0) // header
        {
            // The header holds no data, so a recycled header view is reused unchanged; a view type
            // count of 2 keeps it apart from contact rows.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_matches_header, viewGroup, false);
            }
        }
        else
            convertView = items.get(i - 1).getView(convertView, inflater, viewGroup);

        return convertView;
    }
}
