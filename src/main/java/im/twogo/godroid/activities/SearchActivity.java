/*
 * Full-screen contact search with live filtering. Contacts come from ContactListLoader under
 * loader id -2, which is started in onCreateOptionsMenu and destroyed in onDestroy.
 * onLoaderFinished hands each list to the SearchableContactAdapter and reapplies the current
 * query. Each change to the SearchView text refilters the adapter, whose onResultsAvailable
 * switches between the list and the no-results text. Tapping a row may open a private chat and
 * always closes the screen. Long-pressing a contact offers profile, unmatch and report, and a
 * non-empty query survives recreation through searchStringTemp.
 */
package im.twogo.godroid.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SearchableContactAdapter;

import app.profile.adapter.MatchProfileFragmentFactory;

import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;

import contracts.ConversationInfo;

import java.util.ArrayList;

import app.loader.Loader;
import app.loader.LoaderManager;
import app.loader.SortedValuesLoader;

import app.chat.ContactItem;
import app.chat.ContactListLoader;
import app.chat.ContactRepository;

import app.core2.AppUtils2;

import views.HeaderItemDecoration;

public class SearchActivity extends GoActivity
    implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<ArrayList<ConversationInfo>> {

  /**
   * Bundle key for the query text kept across recreation.
   */
  public static final String EXTRA_SEARCH_STRING = "search_string";
  public SearchableContactAdapter searchAdapter;

  public SearchView searchView;
  public View searchLoadingView;
  public RecyclerView searchList;
  public TextView noResultsText;

  /**
   * Holds a restored query from onCreate until onCreateOptionsMenu, because the SearchView does
   * not exist before the menu is built.
   */
  public String searchStringTemp;

  public static void startActivity(Activity source) {
    Intent intent = new Intent(source, SearchActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses an instance already on top instead of stacking another one.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    source.startActivity(intent);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // A negative position means no row is recorded for this menu, so handling passes to the
    // superclass.
    int position = searchAdapter.getContextMenuPosition();
    if (position < 0) {
      return super.onContextItemSelected(item);
    }
    ConversationInfo convItem = searchAdapter.getItem(position);
    // Only ContactItem rows are handled here; other rows and unmatched menu ids fall through to
    // the superclass.
    if (convItem instanceof ContactItem) {
      ContactItem contactItem = (ContactItem) convItem;
      switch (item.getItemId()) {
        case R.id.menu_contacts_view_profile:
          Intent profileIntent = ViewModelActivity.createDefaultIntent(this,
              new MatchProfileFragmentFactory(contactItem.jid), contactItem.displayNameOrJid());
          startActivity(profileIntent);
          return true;
        case R.id.menu_contacts_unmatch:
          AppUtils2.showUnmatchDialog(this, contactItem.jid, contactItem.displayNameOrJid());
          return true;
        case R.id.menu_contacts_report:
          ReportAbuseActivity.startActivity(this, contactItem.jid);
          return true;
        default:
      }
    }

    return super.onContextItemSelected(item);
  }

  /**
   * Called when the activity is first started
   *
   * @param savedInstanceState State of the activity if it was previously running and closed
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the theme applies to the views inflated after it.
    setTheme(R.style.LightTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search_activity);

    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    searchList = (RecyclerView) findViewById(R.id.search_list);
    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    searchList.setLayoutManager(manager);
    noResultsText = (TextView) findViewById(R.id.search_no_results);
    noResultsText.setVisibility(View.GONE);
    searchLoadingView = findViewById(R.id.search_loading_view);
    // Stays visible until the first onLoaderFinished hides it.
    searchLoadingView.setVisibility(View.VISIBLE);

    searchAdapter = new SearchableContactAdapter() {
      @Override
      public MenuInflater getMenuInflater() {
        return SearchActivity.this.getMenuInflater();
      }

      @Override
      public void onItemClicked(View view, int position) {
        ConversationInfo convItem = searchAdapter.getItem(position);
        if (convItem instanceof ContactItem) {
          ContactItem item = (ContactItem) convItem;
          // only the first two contact types open a private chat
          int ordinal = item.contactType.ordinal();
          if (ordinal == 0 || ordinal == 1) {
            PrivateChatActivity.startActivity(SearchActivity.this, item.jid.jid,
                item.displayNameOrJid(), item.imageId, item.gender);
          }
        }
        // Finishes after every tap, even when the row's contact type opens no chat.
        SearchActivity.this.finish();
      }

      @Override
      public void onResultsAvailable(int numResults) {
        // Toggles only when the adapter holds unfiltered items; for example, with 10 contacts and
        // a query matching none, the no-results text shows and the list hides. An empty contact
        // list is handled in onLoaderFinished.
        if (searchAdapter.getNonFilteredItemCount() > 0) {
          if (numResults == 0) {
            noResultsText.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
          } else {
            noResultsText.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
          }
        }
      }
    };

    HeaderItemDecoration headers = new HeaderItemDecoration(searchList, searchAdapter);
    // NO_POSITION appends the header decoration after any already present.
    searchList.addItemDecoration(headers, RecyclerView.NO_POSITION);

    searchList.setAdapter(searchAdapter);
    // Enables long-press menus on rows, which lead to onContextItemSelected.
    registerForContextMenu(searchList);

    if (savedInstanceState != null) {
      String savedSearch = savedInstanceState.getString(EXTRA_SEARCH_STRING);
      // Only a non-empty saved query is kept; otherwise the search starts blank.
      if (AppUtils2.isNotEmpty(savedSearch)) {
        searchStringTemp = savedSearch;
      }
    }
  }

  @Override
  public Loader<ArrayList<ConversationInfo>> onCreateLoader(int i) {
    // Raw cast so that the loader fits the callback's generic type.
    return (Loader) new SortedValuesLoader(i, this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.search_menu, menu);
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

    MenuItem searchItem = menu.findItem(R.id.action_search);
    // Expanded at once so the screen opens ready for typing.
    searchItem.expandActionView();

    searchView = (SearchView) searchItem.getActionView();

    searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_search) {
          // Collapsing the search clears the query and then leaves the screen.
          searchView.setQuery("", true);
          SearchActivity.this.finish();
        }
        return true;
      }
    });

    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    searchView.setOnQueryTextListener(this);
    // Both calls keep the field expanded rather than shrinking to an icon.
    searchView.setIconified(false);
    searchView.setIconifiedByDefault(false);
    SearchView.SearchAutoComplete editText =
        (SearchView.SearchAutoComplete) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
    editText.setTextColor(Color.WHITE);
    if (AppUtils2.isNotEmpty(searchStringTemp)) {
      // With submit set to true, this goes through onQueryTextSubmit, which filters the adapter.
      searchView.setQuery(searchStringTemp, true);
    } else {
      searchView.setQuery("", true);
    }
    // Started here rather than in onCreate, so results arrive only after searchView exists;
    // onLoaderFinished ignores results while it is null. The id -2 must match the one in
    // onDestroy.
    ContactListLoader.INSTANCE.initLoader(-2, this);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ContactListLoader.INSTANCE.destroyLoader(-2);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      View v = getCurrentFocus();
      if (v != null) {
        InputMethodManager imm =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the screen closes.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
    // Registers the loader with the repository on each resume.
    ContactRepository.INSTANCE.registerLoader(ContactListLoader.INSTANCE);
  }

  @Override
  public boolean onQueryTextChange(String s) {
    // Refilters on every keystroke, not only on submit.
    searchAdapter.getFilter().filter(s);
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String s) {
    searchAdapter.getFilter().filter(s);
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // searchView is null until the options menu has been built.
    if (searchView != null) {
      CharSequence query = searchView.getQuery();
      if (AppUtils2.isNotEmpty(query)) {
        outState.putString(EXTRA_SEARCH_STRING, query.toString());
      }
    }
  }

  @Override
  public void onLoaderFinished(int id, ArrayList<ConversationInfo> items, int count) {
    // Drops results that arrive before both the adapter and the SearchView exist.
    if (searchAdapter != null && searchView != null) {
      searchAdapter.setData(items);
      searchLoadingView.setVisibility(View.GONE);
      // Judged on the unfiltered list; the filter that follows may change visibility again through
      // onResultsAvailable.
      if (items.size() == 0) {
        noResultsText.setVisibility(View.VISIBLE);
      } else {
        noResultsText.setVisibility(View.GONE);
      }
      CharSequence query = searchView.getQuery();
      if (AppUtils2.isNotEmpty(query)) {
        // Reapplies the current text so new data respects it; with no query, filters with an empty
        // string.
        searchAdapter.getFilter().filter(query.toString());
      } else {
        searchAdapter.getFilter().filter("");
      }
    }
  }

}
