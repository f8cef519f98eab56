/*
 * Receives an image shared from another app and lets the user pick a contact to send it to.
 * onCreate stores the stream URI only for an ACTION_SEND intent whose type starts with "image/".
 * Each onResume builds a fresh, sorted list of FULL contacts from ContactRepository. Tapping one
 * opens PrivateChatActivity with an IMAGE share of that URI and closes this screen. A login state
 * ordinal of 2 or lower shows an error alert and finishes.
 */
package im.twogo.godroid.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.adapters.ItemListAdapter;
import app.chat.ChatShareItem;
import app.chat.ContactEntry;
import app.chat.ContactItem;
import app.chat.ContactItem.ContactType;
import app.chat.ContactRepository;
import app.connection.ConnectionManager;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import views.ExceptionCatchingListView;

/**
 * The Class ShareActivity handles sharing images.
 */
public class ShareActivity extends GoActivity
{
    public static final String LOG_TAG = "ShareActivity";

    /**
     * Stays null when the intent is not an image ACTION_SEND.
     */
    public Uri imageUri;

    /** The contacts list view. */
    public ExceptionCatchingListView contactsListView;

    /** The contacts adapter. */
    public ItemListAdapter<ContactEntry> contactsAdapter;

    /** The place holder layout. */
    public RelativeLayout placeHolderLayout;

    /** The place holder text view. */
    public TextView placeHolderTextView;

    /**
     * @see GoActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_list_view);

        contactsListView = (ExceptionCatchingListView) findViewById(android.R.id.list);
        contactsListView.setLogTag(LOG_TAG);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.title_activity_share);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null)
        {
            if (type.startsWith("image/"))
            {
                imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
        }
    }

    /**
     * @see GoActivity#onResume()
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Ordinals 0 to 2 count as not ready for sharing.
        if (ConnectionManager.INSTANCE.getLoginState().ordinal() <= 2)
        {
            String title = getString(R.string.app_name);
            String message = getString(R.string.error_sharing);
            String buttonText = getString(android.R.string.ok);
            GoAlertDialogActivity.startGoAlertDialogActivity(this, title, message, buttonText, null, null, false);
            finish();
        }

        ContactRepository repository = ContactRepository.INSTANCE;
        ArrayList<ContactEntry> contactItems;
        // Contacts are copied while holding the repository lock, so sorting and the adapter work
        // on this snapshot without holding the lock.
        synchronized (repository.lock)
        {
            contactItems = new ArrayList<ContactEntry>();
            Collection<ContactItem> items = repository.contacts.values();
            for (ContactItem item : items)
            {
                // Only FULL contacts are offered as share targets.
                if (item.contactType == ContactType.FULL)
                {
                    contactItems.add(
                            new ContactEntry(item.jid, item.displayNameOrJid(), item.imageId, item.gender)
                    );
                }
            }
        }
        // Sorted by ContactEntry's natural ordering.
        Collections.sort(contactItems);

        // setup empty layout
        placeHolderLayout = (RelativeLayout) findViewById(android.R.id.empty);
        placeHolderTextView = (TextView) findViewById(R.id.share_list_empty_text);

        contactsAdapter = new ItemListAdapter<ContactEntry>(this, contactItems);
        // The placeholder is shown only when no FULL contacts were found.
        placeHolderLayout.setVisibility(contactsAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
            {
                // Reads the entry from the adapter's own item list at the tapped position.
                ContactEntry item = (ContactEntry) contactsAdapter.items.get(position);
                PrivateChatActivity.startActivity(ShareActivity.this, item.contact.jid,
                        item.displayName, item.imageId, item.gender,
                        ChatShareItem.ShareType.IMAGE, imageUri
                                                 );
                finish();
            }
        });
    }
}
