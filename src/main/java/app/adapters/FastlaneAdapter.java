/*
 * Fastlane list adapter that shows each FastlaneEntry as a card with a title, an image, marketing
 * text and an action button. getView reuses a FastlaneViewHolder through the view tag, binds the
 * basic fields, applies entry or theme colours, and attaches fresh click listeners. A tap on the
 * whole row goes through the holder to the adapter's listener, which toggles the entry's expanded
 * flag and redraws the list. Taps on the action button or the card background open a copy of the
 * entry through FastlaneManager.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.List;

import app.core.GoApplication;
import app.fastlane.FastlaneEntry;
import app.image.loader.ImageCache;
import app.core2.AppUtils;
import app.core.text.TextFormatter;
import graphics.RoundedBackground;

import views.ImageLoaderView;

public class FastlaneAdapter extends BaseAdapter
{
    public List<FastlaneEntry> entries = new ArrayList<>();
    /**
     * Default listener. Each holder receives it when created, so replacing this field later only
     * affects holders inflated after that.
     */
    public FastlaneListener listener = new FastlaneListener()
    {
        @Override
        public void onEntryClicked(int position)
        {
            // clicking an entry toggles its expanded state
            FastlaneEntry entry = entries.get(position);
            entry.expanded = !entry.expanded;
            // Asks the list to redraw every row after the flag changes.
            notifyDataSetChanged();
        }
    };
    public LayoutInflater inflater;

    public interface FastlaneListener
    {
        void onEntryClicked(int position);
    }

    public FastlaneAdapter(Context context)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return entries.size();
    }

    @Override
    public Object getItem(int i)
    {
        return entries.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        FastlaneViewHolder viewHolder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.fastlane_entry_view, viewGroup, false);
            viewHolder = new FastlaneViewHolder(convertView, listener);
            // The holder is kept in the tag so a recycled view skips the findViewById lookups.
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (FastlaneViewHolder) convertView.getTag();

        Context context = inflater.getContext();

        FastlaneEntry entry = entries.get(i);
        viewHolder.bind(entry);

        // colours
        int defaultBackground = AppUtils.resolveThemeAttribute(context, R.attr.fastlaneBackground, true);

        // Zero counts as no colour set, and entry colours apply only when both are non-zero.
        // Example: backgroundColour set with titleTextColour 0 takes the themed branch, and the
        // entry background is ignored too.
        boolean hasBackground = entry.backgroundColour != 0;
        boolean hasTextColour = entry.titleTextColour != 0;

        if (hasBackground && hasTextColour)
        {
            int textColour = entry.titleTextColour;

            viewHolder.title.setTextColor(textColour);
            viewHolder.status.setTextColor(textColour);

            viewHolder.cardView.setCardBackgroundColor(entry.backgroundColour);

            // The card takes the entry colour, while the inner background view gets a
            // RoundedBackground built from the default theme colour and the card corner radius.
            RoundedBackground roundedBackground = new RoundedBackground(defaultBackground, FastlaneViewHolder.cornerRadius);
            viewHolder.background.setBackground(roundedBackground);
        }
        else
        {
            // use default themed colours if entry colours are not present
            int themedTextColour = AppUtils.resolveThemeAttribute(context, R.attr.windowBackgroundPrimaryText, true);

            viewHolder.title.setTextColor(themedTextColour);
            viewHolder.status.setTextColor(themedTextColour);

            // Both views are reset here because a recycled row may still carry another entry's
            // colours.
            viewHolder.cardView.setCardBackgroundColor(defaultBackground);

            viewHolder.background.setBackgroundColor(Color.TRANSPARENT);
        }

        String marketingText = TextFormatter.replaceDoubleSpaces(entry.marketingText);
        viewHolder.status.setText(marketingText);
        viewHolder.actionButton.setText(entry.actionText);
        // New listeners are attached on every bind so a recycled view never opens the entry it
        // showed before.
        viewHolder.actionButton.setOnClickListener(new ActionClickListener(viewHolder, entry));
        viewHolder.background.setOnClickListener(new CardClickListener(viewHolder, entry));

        // Set here so that row clicks handled by the holder report this row's index to
        // onEntryClicked.
        viewHolder.position = i;
        return convertView;
    }

    public static final class FastlaneViewHolder implements View.OnClickListener
    {
        /**
         * Read once when the class loads, so GoApplication must already be set up.
         */
        public static final int cornerRadius = GoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);

        /**
         * List index of the entry last bound to this holder, written by getView.
         */
        public int position;
        public final CardView cardView;
        public final View background;
        public final ImageLoaderView profileImage;
        public final TextView title;
        public final TextView status;
        public final TextView actionButton;
        public final ImageView newIndicator;
        public FastlaneListener entryListener;

        public FastlaneViewHolder(View view, FastlaneListener listener)
        {
            cardView = (CardView) view.findViewById(R.id.card_view);
            background = view.findViewById(R.id.background_view);
            profileImage = (ImageLoaderView) view.findViewById(R.id.profile_image_view);
            title = (TextView) view.findViewById(R.id.title_view);
            status = (TextView) view.findViewById(R.id.status_text_view);
            actionButton = (TextView) view.findViewById(R.id.action_button);
            newIndicator = (ImageView) view.findViewById(R.id.new_indicator_view);

            // The holder listens on the whole row view; the action button and background views get
            // their own listeners in getView.
            view.setOnClickListener(this);
            entryListener = listener;
        }

        public void bind(FastlaneEntry entry)
        {
            if (entry.notifyFlag)
                newIndicator.setVisibility(View.VISIBLE);
            else
                newIndicator.setVisibility(View.GONE);

            // The image is requested from the shared ImageCache on every bind, including for
            // recycled views.
            ImageCache.instance.loadFileImageIntoView(entry.imageId, profileImage, 2);

            title.setText(entry.title);
        }

        @Override
        public void onClick(View view)
        {
            if (entryListener == null)
                return;

            entryListener.onEntryClicked(position);
        }
    }
}
