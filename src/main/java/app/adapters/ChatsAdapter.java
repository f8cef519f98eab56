/*
 * Chat list adapter that puts a fixed header row at position 0 above the ChatEntry rows, so list
 * position p maps to items index p - 1. An empty list shows no rows at all, not even the header,
 * and each entry builds its own row view.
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

import app.chat.entry.ChatEntry;

public class ChatsAdapter extends BaseAdapter
{
    public LayoutInflater inflater;
    public List<ChatEntry> items;

    public ChatsAdapter(Context context)
    {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = new ArrayList<>();
    }

    /**
     * Takes a list position, not an items index; position 0 is the header and would ask for index
     * -1.
     */
    public ChatEntry getItemAt(int position)
    {
        return items.get(position - 1);
    }

    @Override
    public int getCount()
    {
        if (items == null || items.isEmpty())
            return 0;
        return items.size() + 1; // +1 for header
    }

    @Override
    public Object getItem(int position)
    {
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
        // The header row cannot be clicked or selected.
        if (position == 0)
            return false;
        else
            return true;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        if (i == 0)
        {
            // The header holds no data, so a recycled header view is returned as is.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_chats_header, viewGroup, false);
            }
        }
        else
            convertView = items.get(i - 1).getView(convertView, inflater, viewGroup);

        return convertView;
    }
}
