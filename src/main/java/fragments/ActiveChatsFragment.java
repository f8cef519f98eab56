/*
 * Shows the user's active chats as a list and handles taps and long-presses on its rows. While
 * resumed, it registers itself with ContentEvent under id -1 and unregisters the same id in
 * onPause. Loader results arrive in onLoaderFinished, which replaces the adapter's items and shows
 * or hides an empty-state placeholder. A tap opens a private chat, and a long-press builds a menu
 * for closing the chat or viewing the profile, chosen by contact type. onResume also moves any
 * pending entry of MessageRepository into its entry map and schedules a background task for it.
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
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import app.adapters.ChatsAdapter;
import contracts.MainTabController;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.Jid;
import app.core2.PriorityFutureTask;
import app.loader.Loader;
import app.loader.LoaderManager;
import app.loader.SortedCacheLoader;
import app.chat.ContactItem;
import app.chat.LogMessageTask;
import app.chat.MessageRepository;
import models.chat.ActiveChatEntry;
import app.chat.entry.ChatEntry;
import models.chat.ContentEvent;
import models.navigation.MainTabHolder;
import app.profile.adapter.MatchProfileFragmentFactory;

import im.twogo.godroid.activities.PrivateChatActivity;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;

import java.util.List;

public final class ActiveChatsFragment extends GoListFragment implements LoaderManager.LoaderCallbacks<List<ChatEntry>> {
    public static final String LOG_TAG = "ActiveChatsFragment";

    /**
     * Created only once in onActivityCreated, so a recreated view keeps the same adapter and its
     * items. The click handlers, the context menu and the loader callback all read it.
     */
    public ChatsAdapter adapter;
    /**
     * Found in onCreateView and toggled in onLoaderFinished, so it is visible only when the loader
     * delivers an empty list.
     */
    public View emptyListPlaceholder;

    public static ActiveChatsFragment newInstance() {
        return new ActiveChatsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is reused when it already exists, instead of being replaced on every
        // activity creation.
        if (adapter == null) {
            adapter = new ChatsAdapter(requireActivity());
        }
        setListAdapter(adapter);
        // With this registration, a long-press on a row calls onCreateContextMenu, and the chosen
        // item then comes back through onContextItemSelected.
        registerForContextMenu(getListView());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only adapter-backed menu info carries the row position that getActiveChatFromContextItem
        // needs, so any other menu is reported as not handled.
        if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo))
            return false;

        switch (item.getItemId()) {
            case R.id.menu_active_chats_close: {
                ChatEntry chatEntry = getActiveChatFromContextItem(item);
                // This case breaks instead of returning true, so the method then returns whatever
                // the superclass returns.
                ContentEvent.INSTANCE.closeChat(chatEntry.jid);
                break;
            }
            case R.id.menu_active_chats_view_profile: {
                ChatEntry chatEntry = getActiveChatFromContextItem(item);
                // Opens the generic view-model activity with a profile factory for this chat's
                // jid, titled with the entry's display name.
                Intent profileActivity = ViewModelActivity.createDefaultIntent(getContext(),
                        new MatchProfileFragmentFactory(new Jid(chatEntry.jid)), chatEntry.getDisplayName());
                startActivity(profileActivity);
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    private ChatEntry getActiveChatFromContextItem(MenuItem item) {
        ContextMenu.ContextMenuInfo contextMenuInfo = item.getMenuInfo();
        // The raw menu position indexes the adapter directly, while onListItemClick subtracts one
        // before indexing.
        ChatEntry chatEntry = adapter.getItemAt(((AdapterView.AdapterContextMenuInfo) contextMenuInfo).position);
        return chatEntry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ChatEntry entry = adapter.getItemAt(info.position);
        // Precondition: every entry in the adapter is an ActiveChatEntry, or this cast throws
        // ClassCastException.
        ActiveChatEntry activeChatEntry = (ActiveChatEntry) entry;
        ContactItem contact = activeChatEntry.contact;
        ContactItem.ContactType contactType = contact != null ? contact.contactType : null;

        // A missing contact gives a null type, so it gets the robot menu along with every type
        // other than FULL.
        if (contactType == ContactItem.ContactType.FULL) {
            // regular contact
            inflater.inflate(R.menu.active_chats_private_menu, menu);
        } else {
            // robot chat
            inflater.inflate(R.menu.active_chats_robot_menu, menu);
        }
    }

    @Override
    public Loader<List<ChatEntry>> onCreateLoader(int id) {
        // The loader receives the task id and this fragment so it can deliver results to
        // onLoaderFinished.
        return new SortedCacheLoader(id, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.active_chat_list_view, container, false);
        emptyListPlaceholder = view.findViewById(R.id.empty_placeholder);
        Button startChattingButton = (Button) view.findViewById(R.id.active_chats_placeholder_button);
        startChattingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no tab controller is held, the button does nothing.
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
        // The list position is shifted down by one, so position 1 reads items[0] and position must
        // be at least 1.
        ChatEntry entry = adapter.items.get(position - 1);
        FragmentActivity activity = requireActivity();
        String jid = entry.jid;
        String displayName = entry.getDisplayName().toString();
        // Photo id and gender stay null when the entry has no contact, and are passed on as null.
        String photoId = null;
        ContactItem.Gender gender = null;
        ActiveChatEntry activeChatEntry = (ActiveChatEntry) entry;
        ContactItem contact = activeChatEntry.contact;
        if (contact != null) {
            photoId = contact.imageId;
            gender = contact.gender;
        }
        PrivateChatActivity.startActivity(activity, jid, displayName, photoId, gender);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same id -1 that onResume registers, so it removes this fragment's registration.
        ContentEvent.INSTANCE.unregisterCallbacks(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentEvent.INSTANCE.registerCallbacks(-1, ActiveChatsFragment.this);
        MessageRepository repository = MessageRepository.INSTANCE;
        String pendingId;
        // store the pending entry, then run its task in the background
        synchronized (repository.lock) {
            // Under the repository lock, the pending entry is put into entries under its own id
            // and the slot is cleared in the same step. A later resume then finds nothing pending
            // and does not schedule the task twice.
            if (repository.pendingEntry != null) {
                pendingId = repository.pendingEntry.id;
                repository.entries.put(pendingId, repository.pendingEntry);
            } else {
                pendingId = null;
            }
            repository.pendingEntry = null;
        }
        // The task is scheduled after the lock is released. A null or empty id skips it, and
        // otherwise it runs on the shared executor wrapped with priority 10.
        if (AppUtils2.isNotEmpty(pendingId)) {
            BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
            LogMessageTask task = new LogMessageTask(repository, pendingId);
            backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, task, 10));
        }
    }

    @Override
    public void onLoaderFinished(int taskId, List<ChatEntry> resultList, int offset) {
        try {
            // A null result leaves the current items and the placeholder as they were.
            if (resultList != null) {
                adapter.items = resultList;
                adapter.notifyDataSetChanged();

                // For example, a result of size 0 makes the placeholder VISIBLE, and a result of
                // size 3 hides it with GONE.
                if (resultList.size() == 0) {
                    emptyListPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    emptyListPlaceholder.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException e) {
            e.getMessage();
        }
    }
}
