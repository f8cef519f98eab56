/*
 * Click handler for a fastlane entry's action button: each click hands entry.copy() to the shared
 * FastlaneManager instance to open it.
 */
package app.adapters;

import android.view.View;

import app.fastlane.FastlaneEntry;
import app.fastlane.FastlaneManager;

public class ActionClickListener implements View.OnClickListener
{
    public final FastlaneEntry entry;

    public ActionClickListener(FastlaneAdapter.FastlaneViewHolder holder, FastlaneEntry entry)
    {
        this.entry = entry;
    }

    @Override
    public void onClick(View view)
    {
        FastlaneManager.INSTANCE.openEntry(entry.copy());
    }
}
