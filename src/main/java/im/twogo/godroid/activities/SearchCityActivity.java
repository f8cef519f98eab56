/*
 * Lets the user search for a city and returns the chosen one to the caller as a result. Each text
 * change cancels any pending query and, after a 1000 ms pause, CityQueryRunnable sends a PFCILG
 * request carrying a fresh tag and the text. onUnsolicitedCommand takes PFCILGR replies, drops any
 * whose tag is not the current queryTag, and fills CityAdapter. Visibility of the list, progress
 * bar and feedback text is switched together to show results, loading or a prompt. The query text,
 * list and tag survive recreation, and ignoreNextQuery stops the restored text from firing a new
 * query.
 */
package im.twogo.godroid.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import app.commands.CommandSender;
import app.commands.CommandSender.ResponseMode;
import app.commands.QueuedTask.TaskPriority;
import app.connection.ConnectionManager.ConnectionState;
import app.connection.ConnectionManager.LoginState;

import app.chat.StringPair;

import app.core2.AppUtils2;
import app.core.text.TextFormatter;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import views.ExceptionCatchingListView;

/**
 * An Activity for searching cities.
 * The Activity presents a result list for city queries, the user can query for each desired city,
 * the View should be updated after each successful query.
 * The View should react in a responsive way and provide feedback to the user.
 */
public class SearchCityActivity extends GoActivity implements SearchView.OnQueryTextListener
{
    public static final String LOG_TAG = "SearchCityActivity";
    public static final String RESULT_CITY = "result_city_id";
    public static final String EXTRA_QUERY_TEXT = "query_text";
    public static final String EXTRA_LIST_DATA = "list_data";
    public static final String EXTRA_QUERY_TAG = "query_tag";
    /**
     * Debounce window: a query is sent only after the text has stayed unchanged this long.
     */
    public static final long QUERY_DELAY_MILLIS = 1000;
    /**
     * Shared by every instance, so tags stay distinct even across recreated activities.
     */
    public static final AtomicInteger TAG_GENERATOR = new AtomicInteger();

    public Handler queryHandler = new Handler();
    public MenuItem searchMenuItem;
    public SearchView searchView;
    public ExceptionCatchingListView searchListView;
    public TextView searchFeedBackView;
    public ProgressBar searchProgressBarView;
    public String savedStateQueryText;
    /**
     * One-shot flag set before restoring the search text programmatically and consumed by the next
     * onQueryTextChange.
     */
    public boolean ignoreNextQuery;
    /**
     * Tag of the latest query; only replies carrying this tag are shown.
     */
    public int queryTag;
    public CityAdapter cityAdapter;

    /**
     * Issue a new query to the server.
     *
     * @param queryString the query string.
     */
    private void issueQuery(String queryString)
    {
        // A new tag is taken for every change, even an empty one, so a late reply to an older
        // query no longer matches queryTag and is ignored.
        String tag = String.valueOf(queryTag = TAG_GENERATOR.getAndIncrement());
        // Removes the pending CityQueryRunnable, if any. This is the debounce: typing "Lon" then
        // "Lond" within a second sends only "Lond".
        queryHandler.removeCallbacksAndMessages(null);

        // A null result here means there is nothing to search, and the prompt is shown instead of
        // a spinner.
        final String finalQueryString = TextFormatter.trimToNull(queryString);
        if (finalQueryString != null)
        {
            searchListView.setVisibility(View.GONE);
            searchProgressBarView.setVisibility(View.VISIBLE);
            searchFeedBackView.setVisibility(View.GONE);
            // Clears old results so they are not shown while the new query is pending.
            cityAdapter.setData(null);

            Runnable r = new CityQueryRunnable(tag, finalQueryString);
            // The same tag goes into the runnable, so the reply can be matched against queryTag.
            queryHandler.postDelayed(r, QUERY_DELAY_MILLIS);
        }
        else
        {
            searchListView.setVisibility(View.GONE);
            searchProgressBarView.setVisibility(View.GONE);
            searchFeedBackView.setVisibility(View.VISIBLE);
            searchFeedBackView.setText(R.string.search_city_type_something);
            cityAdapter.setData(null);
        }
    }

    /**
     * Start the SearchCityActivity
     *
     * @param activity    the parent activity
     * @param requestCode a request code to be used for indicating this request
     */
    public static void startActivity(Activity activity, int requestCode)
    {
        // The caller receives the selected city under RESULT_CITY in its activity result.
        Intent i = new Intent(activity, SearchCityActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * @see GoActivity#onApplicationStateChange(ConnectionState, LoginState)
     */
    @Override
    public void onApplicationStateChange(final ConnectionState connectionState, final LoginState loginState)
    {
        super.onApplicationStateChange(connectionState, loginState);
        // The body updates views, so it is posted to the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!activityResumed)
                {
                    // don't update UI elements if our activity doesn't have focus
                    // upon return to focus, all important state will be refreshed
                    return;
                }

                // Ordinals 0 to 4 only restore the loading or prompt view without sending
                // anything, while ordinal 5 actually reissues a pending query.
                switch (loginState.ordinal())
                {
                // A non-empty query keeps the spinner showing so that it can be sent once the
                // state reaches ordinal 5.
                case 0:
                    // fall through
                case 1:
                    // fall through
                case 2:
                    // fall through
                case 3:
                    // fall through
                case 4:
                    // check if we have a unfinished query
                    String queryString = TextFormatter.trimToNull(searchView.getQuery().toString());
                    if (queryString != null)
                    {
                        searchListView.setVisibility(View.GONE);
                        searchProgressBarView.setVisibility(View.VISIBLE);
                        searchFeedBackView.setVisibility(View.GONE);
                        cityAdapter.setData(null);
                    }
                    else
                    {
                        searchListView.setVisibility(View.GONE);
                        searchProgressBarView.setVisibility(View.GONE);
                        searchFeedBackView.setVisibility(View.VISIBLE);
                        cityAdapter.setData(null);
                        searchFeedBackView.setText(R.string.search_city_type_something);
                    }
                    break;
                // Reissuing through issueQuery takes a new tag, so any reply to the earlier tag is
                // dropped.
                case 5:
                    // check if we have a un-executed query
                    String pendingQueryString = TextFormatter.trimToNull(searchView.getQuery().toString());
                    if (pendingQueryString != null)
                    {
                        // issue the query
                        issueQuery(pendingQueryString);
                    }
                    else
                    {
                        searchListView.setVisibility(View.GONE);
                        searchProgressBarView.setVisibility(View.GONE);
                        searchFeedBackView.setVisibility(View.VISIBLE);
                        cityAdapter.setData(null);
                        searchFeedBackView.setText(R.string.search_city_type_something);
                    }
                    break;
                default:
                    // no call for action
                    break;
                }
            }
        });
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_search_view);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        searchListView = (ExceptionCatchingListView) findViewById(R.id.city_search_list);
        searchListView.setLogTag(LOG_TAG);
        searchFeedBackView = (TextView) findViewById(R.id.search_feedback);
        searchProgressBarView = (ProgressBar) findViewById(R.id.search_progress_bar);
        cityAdapter = new CityAdapter(getLayoutInflater());

        // The tag is restored as well, so a reply to a query sent before recreation still matches
        // and is shown.
        if (savedInstanceState != null)
        {
            savedStateQueryText = TextFormatter.trimToNull(savedInstanceState.getString(EXTRA_QUERY_TEXT));
            ArrayList<StringPair> cities = savedInstanceState.getParcelableArrayList(EXTRA_LIST_DATA);
            queryTag = savedInstanceState.getInt(EXTRA_QUERY_TAG);
            cityAdapter.setData(cities);
        }
        else
        {
            ignoreNextQuery = false;
            // A fresh instance starts with its own tag and no restored text.
            queryTag = TAG_GENERATOR.getAndIncrement();
            savedStateQueryText = null;
        }
        searchListView.setAdapter(cityAdapter);

        // list view listensers
        searchListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                dismissKeyboardFromCurrentFocusedView();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                dismissKeyboardFromCurrentFocusedView();
                // The whole pair is returned, not just the displayed name.
                StringPair cityId = (StringPair) cityAdapter.getItem(position);
                Intent data = new Intent();
                data.putExtra(RESULT_CITY, cityId);
                // The result must be set before finish() so the caller receives it.
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Saved results are shown only when both the list and the query text were restored. Text
        // with no list, for example after rotating while loading "Par", sends the query again. No
        // text at all shows the prompt.
        if (!cityAdapter.hasData() || savedStateQueryText == null)
        {
            if (savedStateQueryText != null)
            {
                // issue the query
                issueQuery(savedStateQueryText);
            }
            else
            {
                // empty field
                searchListView.setVisibility(View.GONE);
                searchProgressBarView.setVisibility(View.GONE);
                searchFeedBackView.setVisibility(View.VISIBLE);
                searchFeedBackView.setText(R.string.search_city_type_something);
            }
        }
        else
        {
            // we have saved data
            searchListView.setVisibility(View.VISIBLE);
            searchProgressBarView.setVisibility(View.GONE);
            searchFeedBackView.setVisibility(View.GONE);
        }
    }

    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        // Expanded at once so the search field is open when the screen appears.
        searchMenuItem.expandActionView();

        // searchView exists only from here on, and onSaveInstanceState and the state-change
        // handler read it.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem)
            {
                // Collapsing the search closes the screen. Setting empty text first runs
                // onQueryTextChange, which cancels any pending query.
                if (menuItem.getItemId() == R.id.action_search)
                {
                    // clear the search view from text
                    searchView.setQuery("", true);
                    finish();
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem)
            {
                // default behavior for expand (no changes)
                return true;
            }
        });

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        SearchView.SearchAutoComplete searchAutoComplete =
                searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.WHITE);
        // Searching is driven by text changes alone, so the keyboard offers no submit action.
        searchView.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // setQuery would trigger onQueryTextChange. The flag makes that call skip, so restored
        // results are not replaced or re-requested. The saved text is then nulled so a later menu
        // rebuild does not apply it again.
        if (AppUtils2.isNotEmpty(savedStateQueryText))
        {
            // prevent issuing a query with the saved query text
            ignoreNextQuery = true;
            searchView.setQuery(savedStateQueryText, false);
            savedStateQueryText = null;
        }
        return true;
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            dismissKeyboardFromCurrentFocusedView();
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * @see SearchView.OnQueryTextListener#onQueryTextChange(String)
     */
    @Override
    public boolean onQueryTextChange(String s)
    {
        // Consumes the one-shot flag set while restoring text, so only that single change is
        // skipped.
        if (ignoreNextQuery)
        {
            ignoreNextQuery = false;
            return false;
        }
        issueQuery(s);
        return false;
    }

    /**
     * @see SearchView.OnQueryTextListener#onQueryTextSubmit(String)
     */
    @Override
    public boolean onQueryTextSubmit(String s)
    {
        // Returning false leaves submit handling to SearchView; queries come only from text
        // changes.
        return false;
    }

    /**
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // getData returns a copy of the adapter's list.
        ArrayList<StringPair> cities = cityAdapter.getData();
        outState.putParcelableArrayList(EXTRA_LIST_DATA, cities);
        CharSequence query = searchView.getQuery();
        // The text is saved only when non-empty. Without it, onCreate restores with null text and
        // shows the prompt.
        if (AppUtils2.isNotEmpty(query))
        {
            outState.putString(EXTRA_QUERY_TEXT, query.toString());
        }
        outState.putInt(EXTRA_QUERY_TAG, queryTag);
    }

    /**
     * @see GoActivity#onUnsolicitedCommand(String, String...)
     */
    @Override
    public void onUnsolicitedCommand(String name, final String... args)
    {
        super.onUnsolicitedCommand(name, args);
        // Only PFCILGR replies to city queries are handled here.
        if (name.equals("PFCILGR"))
        {
            // result for city query transmission
            int tag;
            try
            {
                // args[0] is the tag of the query being answered. A non-numeric tag, or one from a
                // superseded query, ends handling here.
                tag = Integer.parseInt(args[0]);
                if (queryTag != tag)
                {
                    return;
                }
            }
            catch (NumberFormatException e)
            {
                return;
            }

            // handle response
            final ArrayList<StringPair> cities = new ArrayList<>();
            // Each argument after the tag is a city record split on the '\2' character. For
            // example "x\2Paris" gives the pair ("x", "Paris"), and "x\2Paris\2y" gives the same
            // pair because extra parts are ignored. Records with fewer than two parts, or with
            // either of the first two parts blank, are skipped.
            for (int i = 1; i < args.length; i++)
            {
                String[] arr = args[i].split(String.valueOf('\2'));
                if (arr != null && arr.length >= 2)
                {
                    arr[0] = TextFormatter.trimToNull(arr[0]);
                    arr[1] = TextFormatter.trimToNull(arr[1]);
                    if (arr[0] != null && arr[1] != null)
                    {
                        cities.add(new StringPair(arr[0], arr[1]));
                    }
                }
            }
            // Parsing is done on the calling thread, and only the view update is posted to the UI
            // thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // If the screen is not resumed, the parsed results are discarded.
                    if (!activityResumed)
                    {
                        return;
                    }
                    cityAdapter.setData(cities);
                    // Returns to the top so a new result set is not shown at the old scroll
                    // offset.
                    searchListView.smoothScrollToPosition(0);
                    if (cityAdapter.hasData())
                    {
                        searchListView.setVisibility(View.VISIBLE);
                        searchProgressBarView.setVisibility(View.GONE);
                        searchFeedBackView.setVisibility(View.GONE);
                    }
                    else
                    {
                        searchListView.setVisibility(View.GONE);
                        searchProgressBarView.setVisibility(View.GONE);
                        searchFeedBackView.setVisibility(View.VISIBLE);
                        // An empty reply, or one whose records were all skipped, shows the
                        // no-results message.
                        searchFeedBackView.setText(R.string.search_city_no_results);
                    }
                }
            });
        }
    }

    /**
     * A runnable which transmit city queries to the server.
     */
    public final class CityQueryRunnable implements Runnable
    {
        public final String tag;
        public final String queryString;

        public CityQueryRunnable(String tag, String queryString)
        {
            this.tag = tag;
            this.queryString = queryString;
        }

        /**
         * @see Runnable#run()
         */
        @Override
        public void run()
        {
            // When not resumed, nothing is sent. A pending text is reissued from
            // onApplicationStateChange once the state reaches ordinal 5.
            if (!activityResumed)
            {
                // don't update UI elements if our activity doesn't have focus
                return;
            }
            searchListView.setVisibility(View.GONE);
            searchProgressBarView.setVisibility(View.VISIBLE);
            searchFeedBackView.setVisibility(View.GONE);
            cityAdapter.setData(null);
            // Sends PFCILG with the tag first and the query text second; the tag comes back as
            // args[0] of PFCILGR.
            CommandSender.sendWithArgs(null, null, LoginState.LOGGED_IN, ResponseMode.ALERT,
                                       TaskPriority.LOW_PRIORITY, "PFCILG", tag, queryString);
        }
    }

    /**
     * A list adapter which handles city records.
     */
    public static final class CityAdapter extends BaseAdapter
    {
        /**
         * Owned by the adapter. setData copies entries into it and getData copies them out, so no
         * caller shares this list.
         */
        public final ArrayList<StringPair> cities;
        public final LayoutInflater inflater;

        /**
         * Create a new {@link CityAdapter} with the given {@link LayoutInflater}.
         *
         * @param inflater a valid inflater
         */
        public CityAdapter(LayoutInflater inflater)
        {
            cities = new ArrayList<>();
            this.inflater = inflater;
        }


        @Override
        public int getCount()
        {
            return cities.size();
        }

        @Override
        public Object getItem(int position)
        {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id; pairs carry no numeric id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // New rows are inflated with a holder stored in the view's tag. Recycled rows reuse
            // that holder instead of searching for the view again.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.city_item_view, parent, false);
                holder = new ViewHolder((TextView) convertView.findViewById(R.id.city_name_view));
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            StringPair pair = cities.get(position);
            holder.update(pair.second);
            return convertView;
        }

        /**
         * Returns whether this adapter holds any data.
         *
         * @return {@code true} if this adapter contains data, {@code false} otherwise
         */
        public boolean hasData()
        {
            return cities.size() != 0;
        }


        /**
         * Returns the data held by this adapter.
         *
         * @return the data
         */
        public ArrayList<StringPair> getData()
        {
            return new ArrayList<>(cities);
        }

        /**
         * Set data for this adapter.
         *
         * @param data the data or {@code null}
         */
        public void setData(ArrayList<StringPair> data)
        {
            // A null argument simply leaves the list empty, and this is how every caller clears
            // results.
            cities.clear();
            if (data != null)
            {
                cities.addAll(data);
            }
            // Refreshes the list view after every replacement, including clears.
            notifyDataSetChanged();
        }

        /**
         * A view holder for the city adapter.
         */
        public static final class ViewHolder
        {
            public final TextView cityNameView;

            public ViewHolder(TextView cityNameView)
            {
                this.cityNameView = cityNameView;
            }

            public void update(String cityName)
            {
                cityNameView.setText(cityName);
            }

        }
    }
}
