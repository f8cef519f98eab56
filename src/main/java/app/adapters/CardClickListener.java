/*
 * Click handler for a fastlane card's background view: every click opens entry.copy() through the
 * shared FastlaneManager instance, exactly as the action button does.
 */
package app.adapters;

import android.view.View;

import app.fastlane.FastlaneEntry;
import app.fastlane.FastlaneManager;

public class CardClickListener implements View.OnClickListener
{
    public final FastlaneEntry entry;

    public CardClickListener(FastlaneAdapter.FastlaneViewHolder holder, FastlaneEntry entry)
    {
        this.entry = entry;
    }

    @Override
    public void onClick(View view)
    {
        FastlaneManager.INSTANCE.openEntry(entry.copy());
    }
}
