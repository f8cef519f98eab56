/*
 * Lets the user pick phone numbers from the device contacts. onCreateView starts a CursorLoader
 * over phone entries sorted by display name and binds the name and number columns into a
 * multiple-choice list. Each finished cursor replaces the adapter's, and refreshBackground then
 * shows either the empty placeholder or the button row. Done turns the checked rows into
 * LabelHolder objects and hands them to the host's contactsSelected, while Cancel passes null
 * instead. The host must implement PhonebookPickerListener, or onAttach throws.
 */
package fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.chat.LabelHolder;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.List;

import views.ExceptionCatchingListView;

public class PhonebookPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String FRAGMENT_TAG = "PhonebookPickerFragment";
    public static final String MULTIPLE = "multiple";
    public static final String TYPE = "type";

    public static final int PHONEBOOK_LOADER = 0;

    public LinearLayout buttonHolder;
    public RelativeLayout placeHolderLayout;
    public ExceptionCatchingListView listView;
    public SimpleCursorAdapter itemsAdapter;

    //These are the contact columns that we will retrieve.
    public String[] projection = new String[]
            {
                    Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER
            };

    /**
     * fromColumns and toFields pair by index, putting the name in phonebook_contact_name and the
     * number in phonebook_contact_number.
     */
    public String[] fromColumns = {Phone.DISPLAY_NAME, Phone.NUMBER};
    public int[] toFields = new int[] {R.id.phonebook_contact_name, R.id.phonebook_contact_number};

    /**
     * Listener that is attached to the parent context.
     */
    public PhonebookPickerListener listener;

    /**
     * Listener interface that the hosting activity needs to implement.
     */
    public interface PhonebookPickerListener {
        void contactsSelected(List<LabelHolder> selectedNumbers);
    }

    public static PhonebookPickerFragment newInstance(String type, boolean multiple) {
        PhonebookPickerFragment fragment = new PhonebookPickerFragment();

        Bundle arguments = new Bundle();
        arguments.putString(TYPE, type);
        arguments.putBoolean(MULTIPLE, multiple);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (PhonebookPickerFragment.PhonebookPickerListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement PhonebookListener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Let super do its things
        super.onCreateView(inflater, container, savedInstanceState);
        // Without a container no view is made and no loader is started, so the adapter, list and
        // buttons below stay unset.
        if (container == null) {
            return null;
        }

        // PHONEBOOK_LOADER is the only id onCreateLoader builds a loader for.
        getLoaderManager().initLoader(PHONEBOOK_LOADER, null, this);

        View contentView = inflater.inflate(R.layout.phonebook_picker_view, container, false);

        // The adapter starts without a cursor, and onLoadFinished supplies one.
        itemsAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.phonebook_entry_view,
                null, // No cursor (yet)
                fromColumns,
                toFields,
                Integer.MIN_VALUE);

        listView = (ExceptionCatchingListView) contentView.findViewById(R.id.phonebook_list);
        listView.setLogTag(FRAGMENT_TAG);
        listView.setAdapter(itemsAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        buttonHolder = (LinearLayout) contentView.findViewById(R.id.button_holder);
        placeHolderLayout = (RelativeLayout) contentView.findViewById(android.R.id.empty);

        Button doneButton = (Button) contentView.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });

        Button cancelButton = (Button) contentView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        return contentView;
    }

    /**
     * Pass back our selected phone numbers to the listener.
     */
    private void done() {
        Cursor c = null;
        ArrayList<LabelHolder> phoneNumbers = new ArrayList<>();

        // The keys of this array are list positions, and numChecked counts its entries so the loop
        // can stop once that many rows are gathered. Example: with rows 2 and 5 checked,
        // numChecked is 2 and the loop ends at row 5 without reading further rows. If the array
        // counts more positions than are true, the loop simply runs to the end.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int numChecked = checked.size();

        try {
            for (int i = 0; i < itemsAdapter.getCount(); ++i) {
                if (checked.get(i)) {
                    // getItem returns the adapter's cursor moved to row i, so its columns are read
                    // at once, before the next move.
                    c = (Cursor) itemsAdapter.getItem(i);
                    phoneNumbers.add(new LabelHolder(c.getLong(0),
                            c.getString(1), c.getString(2)));
                    if (numChecked == phoneNumbers.size()) {
                        break;
                    }
                }
            }

            listener.contactsSelected(phoneNumbers);
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }

            // Nothing else to do here!
            return;
        }
    }

    /**
     * Cancel this fragment, i.e. we pass back null
     * to the listener.
     */
    private void cancel() {
        // A null result, unlike the empty list done sends when nothing is checked, tells the host
        // the user cancelled.
        listener.contactsSelected(null);
    }

    /**
     * Shows the placeholder when the list is empty
     * and the buttons otherwise.
     */
    private void refreshBackground() {
        if (itemsAdapter.isEmpty()) {
            placeHolderLayout.setVisibility(View.VISIBLE);
            buttonHolder.setVisibility(View.GONE);
        } else {
            placeHolderLayout.setVisibility(View.GONE);
            buttonHolder.setVisibility(View.VISIBLE);
        }
    }

    /***********************************/
    /*** Phone book loader callbacks ***/
    /***********************************/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle b) {
        // Any other id gets no loader.
        if (id != PHONEBOOK_LOADER) {
            return null;
        }

        return new CursorLoader(getActivity(), Phone.CONTENT_URI,
                projection, null, null, Phone.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor returns the previous cursor without closing it, so it is closed here.
        final Cursor old = itemsAdapter.swapCursor(data);

        if (old != null) {
            old.close();
        }

        refreshBackground();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // changeCursor closes the current cursor itself, so nothing is left open when the loader
        // resets.
        itemsAdapter.changeCursor(null);
        refreshBackground();
    }
}
