/*
 * Lists matched contacts, keeps the scroll position across recreation, and handles taps and
 * long-presses on rows. While resumed, it registers with ContactRepository under id -1. Loader
 * results arrive in onLoaderFinished as a MatchGroup whose matches become the adapter's items, are
 * sorted, and show or hide an empty-state layout. A tap on one of the first two contact types
 * opens a private chat, and the long-press menu offers view profile, unmatch and report. Scroll
 * state is saved as the first row plus the top child's pixel offset, then reapplied in
 * onActivityCreated.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapters.MatchesAdapter;
import contracts.MainTabController;
import app.core2.AppUtils2;
import app.loader.DialogFilterLoader;
import app.loader.Loader;
import app.loader.LoaderManager;
import app.chat.ContactItem;
import app.chat.ContactRepository;
import models.navigation.MainTabHolder;
import app.profile.adapter.MatchProfileFragmentFactory;

import com.google.android.material.button.MaterialButton;

import im.twogo.godroid.activities.PrivateChatActivity;
import im.twogo.godroid.activities.ReportAbuseActivity;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;

import java.util.Collections;

public class ContactsFragment extends GoListFragment implements LoaderManager.LoaderCallbacks<MatchesAdapter.MatchGroup> {

  public static final String LOG_TAG = "ContactsFragment";

  /**
   * This is the view with id android.R.id.empty, shown only when the loaded match list is empty.
   */
  public LinearLayout placeHolderLayout;

  public static final String SAVED_POS = "contacts_saved_pos";
  public static final String SAVED_OFFSET = "contacts_saved_offset";

  /**
   * Both default to 0, which means the top of the list when there is no saved state.
   */
  public int savedPos = 0;
  public int savedOffset = 0;

  public MatchesAdapter adapter;

  public static ContactsFragment newInstance() {
    return new ContactsFragment();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Reads the same keys that onCreate reads, so either path restores the saved values.
    if(savedInstanceState != null) {
      savedPos = savedInstanceState.getInt(SAVED_POS);
      savedOffset = savedInstanceState.getInt(SAVED_OFFSET);
    }
    if (adapter == null) {
      adapter = new MatchesAdapter(requireActivity());
    }
    setListAdapter(adapter);
    registerForContextMenu(getListView());
    // Scrolls so that row savedPos sits savedOffset pixels from the top. For example, (5, -20)
    // leaves row 5 partly scrolled off by 20 pixels.
    getListView().setSelectionFromTop(savedPos, savedOffset);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo))
      return false;

    // Unlike onListItemClick, the menu position indexes the adapter without subtracting one.
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    switch (item.getItemId()) {
      case R.id.menu_contacts_view_profile: {
        ContactItem item1 = (ContactItem) adapter.getItem(menuInfo.position);
        Intent profileActivity = ViewModelActivity.createDefaultIntent(getContext(),
            new MatchProfileFragmentFactory(item1.jid), item1.displayNameOrJid());
        startActivity(profileActivity);
        return true;
      }
      case R.id.menu_contacts_unmatch: {
        ContactItem item1 = (ContactItem) adapter.getItem(menuInfo.position);
        // Passes the contact's jid and display name (or jid) to the shared unmatch dialog helper.
        AppUtils2.showUnmatchDialog(requireActivity(), item1.jid, item1.displayNameOrJid());
        return true;
      }
      case R.id.menu_contacts_report: {
        ContactItem item1 = (ContactItem) adapter.getItem(menuInfo.position);
        ReportAbuseActivity.startActivity(getActivity(), item1.jid);
        return true;
      }
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    if(savedInstanceState != null) {
      savedPos = savedInstanceState.getInt(SAVED_POS);
      savedOffset = savedInstanceState.getInt(SAVED_OFFSET);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getActivity().getMenuInflater();
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // A null contact gets no menu. values()[getViewType()].ordinal() equals getViewType() when the
    // index is in range, so the test checks for view type 0.
    ContactItem contact = (ContactItem) adapter.getItem(info.position);

    // only the first contact type gets the entry menu
    if (contact != null && ContactItem.ContactType.values()[contact.getViewType()].ordinal() == 0)
      inflater.inflate(R.menu.contact_entry_menu, menu);
  }

  @Override
  public Loader<MatchesAdapter.MatchGroup> onCreateLoader(int taskId) {
    // The loader receives the task id and this fragment so it can deliver its MatchGroup to
    // onLoaderFinished.
    return new DialogFilterLoader(taskId, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.contact_list_view, container, false);

    placeHolderLayout = (LinearLayout) view.findViewById(android.R.id.empty);
    MaterialButton button = (MaterialButton) view.findViewById(R.id.contacts_list_empty_start_swiping);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainTabController tabController = MainTabHolder.INSTANCE.tabController;
        if (tabController != null) {
          tabController.requestViewPagerTabToMatching();
        }
      }
    });

    return view;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Position is shifted down by one, so position 1 reads items[0]. A null item is ignored.
    ContactItem item = adapter.items.get(position -1);
    if(item != null){
      // the first two contact types open a private chat
      int ordinal = item.contactType.ordinal();
      if (ordinal == 0 || ordinal == 1) {
        PrivateChatActivity.startActivity(requireActivity(), item.jid.jid, item.displayNameOrJid(), item.imageId,
            item.gender);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    ContactRepository.INSTANCE.unregisterCallbacks(-1);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Uses the same id -1 that onPause unregisters.
    ContactRepository.INSTANCE.registerCallbacks(-1, ContactsFragment.this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // When nothing is selected, the selected position is negative and the first visible row is
    // saved instead. For example, -1 with row 7 visible saves 7.
    int pos = getListView().getSelectedItemPosition();
    int lastKnownPos = getListView().getFirstVisiblePosition();
    savedPos = pos < 0 ? lastKnownPos : pos;
    View c = getListView().getChildAt(0);
    // This is the top edge of the first visible child: 0 or negative when it is partly scrolled
    // off, and 0 when the list has no children.
    savedOffset = c != null ? c.getTop() : 0;

    outState.putInt(SAVED_POS, savedPos);
    outState.putInt(SAVED_OFFSET, savedOffset);
  }

  @Override
  public void onLoaderFinished(int taskId, MatchesAdapter.MatchGroup resultList, int offset) {
    if (resultList != null) {
      adapter.items = resultList.matches;
      // Sorts the loader's own list in place, using ContactItem's natural ordering.
      Collections.sort(adapter.items);
      adapter.notifyDataSetChanged();

      // Checks the group's match list, which is the same list the adapter now holds.
      if(resultList.matches.size() == 0) {
        placeHolderLayout.setVisibility(View.VISIBLE);
      } else {
        placeHolderLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Sized to the number of ContactType constants. The first three slots are set to 1, 2 and 3,
   * each store guarded on its own.
   */
  public static final int[] $SwitchMap$models$Contact$ContactType = new int[ContactItem.ContactType.values().length];

  static {
    try {
      $SwitchMap$models$Contact$ContactType[0] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$models$Contact$ContactType[1] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$models$Contact$ContactType[2] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
