/*
 * Shows the fast lane entries in a list and reports which ones the user has seen. While resumed,
 * the fragment is registered with FastlaneManager as loader -1, and each non-null result replaces
 * the adapter's entries. A scroll listener gathers the widest range of rows visible during one
 * scroll gesture. When scrolling stops, markListRangeAsSeen clears the notify flag on those
 * entries and hands the ids that had it set to a MarkSeenTask on the background executor.
 * onCreateView must run before onActivityCreated, since the latter configures the list the former
 * inflates.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import app.adapters.FastlaneAdapter;
import app.core2.BackgroundExecutor;
import app.core2.PriorityFutureTask;
import app.fastlane.FastlaneEntry;
import app.fastlane.FastlaneManager;
import app.fastlane.MarkSeenTask;
import app.loader.Loader;
import app.loader.LoaderManager;
import app.loader.SortedSessionLoader;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.List;

import views.ExceptionCatchingListView;

public class FastLaneFragment extends GoFragment implements LoaderManager.LoaderCallbacks<List<FastlaneEntry>> {

    public static final String LOG_TAG = "FastlaneFragment";

    public FastlaneAdapter adapter;
    public ExceptionCatchingListView listView;

    public static FastLaneFragment newInstance() {
        return new FastLaneFragment();
    }

    public FastLaneFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new FastlaneAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

        // Tracks the range of rows shown during a scroll and marks it as seen once scrolling stops
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // These sentinels mean no row has been recorded yet. MAX_VALUE loses to any real first
            // row under min, and MIN_VALUE loses to any real last row under max.
            public int firstVisiblePos = Integer.MAX_VALUE, lastVisiblePos = Integer.MIN_VALUE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A new touch gesture starts a fresh range, so rows counted in an earlier scroll
                // aren't collected again.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    firstVisiblePos = Integer.MAX_VALUE;
                    lastVisiblePos = Integer.MIN_VALUE;
                    return;
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    // If no onScroll call with visible rows arrived during the gesture, the
                    // sentinels remain and the list's current visible positions are used instead.
                    if (firstVisiblePos == Integer.MAX_VALUE) {
                        firstVisiblePos = listView.getFirstVisiblePosition();
                    }

                    if (lastVisiblePos == Integer.MIN_VALUE) {
                        lastVisiblePos = listView.getLastVisiblePosition();
                    }

                    markListRangeAsSeen(firstVisiblePos, lastVisiblePos);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no visible rows there is no first or last row to record, so the range is
                // left as it was.
                if (visibleItemCount == 0) {
                    return;
                }

                // Example: after a touch gesture, calls with (0, 5) and then (3, 5) leave first at
                // 0 and last at 7, so rows 0 to 7 are marked once the list is idle.
                firstVisiblePos = Math.min(firstVisibleItem, firstVisiblePos);
                // This is the last visible row. With first 5 and count 3 it gives 7,
                // as rows 5 to 7 are shown. The loop below caps it at the adapter count.
                lastVisiblePos = Math.max(firstVisibleItem + visibleItemCount - 1, lastVisiblePos);
            }
        });
    }

    private void markListRangeAsSeen(int firstVisiblePos, int lastVisiblePos) {
        // Negative positions or an inverted range mark nothing. This includes a last position
        // still at its MIN_VALUE sentinel.
        if (firstVisiblePos < 0 || lastVisiblePos < 0 || lastVisiblePos < firstVisiblePos) {
            return;
        }

        // The list is created lazily, so a range with no flagged entries starts no background
        // work.
        List<Long> dirtyIds = null;

        // The adapter count also bounds the loop, so recorded positions beyond the current entries
        // are never read.
        for (int i = firstVisiblePos; i <= lastVisiblePos && i < adapter.getCount(); ++i) {
            FastlaneEntry entry = adapter.entries.get(i);
            // Reading and then clearing the flag means each entry is reported only on the first
            // pass that sees it while flagged.
            boolean dirty = entry.notifyFlag;
            entry.notifyFlag = false;

            if (dirty) {
                if (dirtyIds == null) {
                    dirtyIds = new ArrayList<>();
                }

                dirtyIds.add(((FastlaneEntry) adapter.getItem(i)).entryId);
            }
        }

        if (dirtyIds != null) {
            // Report the newly seen entries in the background
            FastlaneManager manager = FastlaneManager.INSTANCE;
            BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            MarkSeenTask task = new MarkSeenTask(manager, dirtyIds);
            // The report runs off the main thread, wrapped in a PriorityFutureTask and submitted
            // to the shared executor.
            executor.executor.execute(new PriorityFutureTask(executor, task, 10));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public Loader<List<FastlaneEntry>> onCreateLoader(int markerId) {
        return new SortedSessionLoader(markerId, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The main screen's pager adds its pages with no container, so the view is made either way.
        View contentView = inflater.inflate(R.layout.fastlane_list_fragment, container, false);
        listView = (ExceptionCatchingListView) contentView.findViewById(R.id.fastlane_list_view);
        listView.setLogTag(LOG_TAG);

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // This is paired with initLoader in onResume, so loader results only reach this fragment
        // between onResume and onPause.
        FastlaneManager.INSTANCE.destroyLoader(-1);
    }

    @Override
    public void onResume() {
        super.onResume();

        FastlaneManager.INSTANCE.initLoader(-1, this);
    }

    @Override
    public void onLoaderFinished(int markerId, List<FastlaneEntry> result, int cursor) {
        // A null result keeps the entries already shown.
        if (result != null) {
            adapter.entries = result;
            adapter.notifyDataSetChanged();
        }
    }
}
