/*
 * Shows three add-friend choices in a vertical RecyclerView and forwards a tap to the host
 * context, which must implement AddFriendOptionSelectedListener. onAttach captures that listener
 * and onCreateView finds the RecyclerView. onActivityCreated then attaches a layout manager and an
 * adapter whose click handler maps rows 0, 1 and 2 to the address-book, mobile-number and username
 * callbacks. Each row pairs a theme-resolved image with a fixed label.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core2.AppUtils;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.List;

public class AddFriendOptionsFragment extends Fragment {

    public static final String FRAGMENT_TAG = "AddFriendOptionsFragment";

    public RecyclerView recyclerView;

    public static AddFriendOptionsFragment newInstance() {
        return new AddFriendOptionsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //create recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Relies on recyclerView having been set in onCreateView, which runs before
        // onActivityCreated.
        recyclerView.setLayoutManager(layoutManager);
        OptionsAdapter adapter = new OptionsAdapter(getContext()) {
            @Override
            public void onItemClicked(View view, int position) {
                // These positions follow the order in which the adapter constructor adds its
                // items, so reordering those items means changing these branches too.
                if(position == 0) {//add by address book
                    callback.onAddByAddressBookPressed();
                }
                else if(position == 1){//add by mobile number
                    callback.onAddByMobileNumberPressed();
                }
                else if(position == 2){//add by username
                    callback.onAddByUsernamePressed();
                }
            }
        };
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching to a host that lacks the interface fails at once, with a message naming
            // the context.
            callback = (AddFriendOptionSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AddFriendOptionSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_add_friend_options, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        return view;
    }

    /**
     * The class is non-static so the anonymous subclass can reach the fragment's callback, and
     * abstract so each use supplies its own onItemClicked.
     */
    public abstract class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {

        public List<Pair<Integer, String>> items;

        public OptionsAdapter(Context context) {
            items = new ArrayList<>();

            // Each item pairs a drawable resource id, resolved from a theme attribute, with its
            // label. Its index is the position the click handler maps.
            items.add(new Pair<>(AppUtils.resolveThemeAttribute(context, R.attr.addFriendAddressBookButton, false), "By address book"));
            items.add(new Pair<>(AppUtils.resolveThemeAttribute(context, R.attr.addFriendMobileNumberButton, false), "By mobile number"));
            items.add(new Pair<>(AppUtils.resolveThemeAttribute(context, R.attr.addFriendUsernameButton, false), "By username"));
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so one view type is enough.
            return 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.add_friend_option_item_view, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // The position is stored at bind time so a click reports the row the holder currently
            // shows, even after it is recycled.
            viewHolder.position = position;

            ImageView imageView = viewHolder.imageView;
            TextView textView = viewHolder.textView;

            Pair<Integer, String> item = items.get(position);

            // item.first is unboxed to the int resource id that was resolved from the theme.
            imageView.setImageResource(item.first);
            textView.setText(item.second);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public abstract void onItemClicked(View view, int position);

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final ImageView imageView;
            public final TextView textView;

            public int position;

            public ViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                textView = (TextView) itemView.findViewById(R.id.text_view);
                // The whole row is the click target, which forwards to onItemClicked with the
                // stored position.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                onItemClicked(v, position);
            }
        }

    }

    /**
     * Set in onAttach and read by the adapter's click handler, so it is non-null once the fragment
     * is attached.
     */
    public AddFriendOptionSelectedListener callback;

    public interface AddFriendOptionSelectedListener{
        void onAddByAddressBookPressed();
        void onAddByMobileNumberPressed();
        void onAddByUsernamePressed();
    }

}
