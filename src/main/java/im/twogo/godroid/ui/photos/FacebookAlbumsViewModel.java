/*
 * Loads the user's Facebook albums from the Graph API into an AlbumAdapter, then requests each
 * album's cover images through AlbumCoverCallback. onHide starts the album request and keeps both
 * the request and its task so that detachFragment can clear the callback and cancel the task.
 * onShow saves the scroll position and drops the adapter and layout manager, and initBinding
 * rebuilds them from the stored albums and scroll state. The albums list is replaced as a whole by
 * the callback and read by initBinding and by the cover requests.
 */
package im.twogo.godroid.ui.photos;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core2.AppUtils2;
import app.facebook.albums.Album;
import app.facebook.albums.AlbumAdapter;
import app.facebook.albums.AlbumCoverCallback;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import im.twogo.godroid.ui.common.FragmentViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookAlbumsViewModel extends FragmentViewModel<Fragment> {
    public LinearLayoutManager layoutManager;
    public GraphRequest request;
    public GraphRequestAsyncTask asyncTask;
    public AlbumAdapter adapter;
    public Parcelable scrollState;
    /**
     * Replaced by a new list on each response instead of being changed in place.
     */
    public List<Album> albums;

    @Override
    public void initBinding() {
        final Fragment fragment = this.fragment;
        // Without a fragment, no adapter or layout manager is created and both stay null.
        if (fragment != null) {
            (this.adapter = new AlbumAdapter(fragment)).submitList(this.albums);
            (this.layoutManager = new LinearLayoutManager(fragment.getContext())).onRestoreInstanceState(this.scrollState);
        }

    }

    @Override
    public void detachFragment() {
        // Clearing the callback keeps a late response from updating this model, and cancel(true)
        // also interrupts a running task.
        this.fragment = null;
        GraphRequest request = this.request;
        if (request != null) {
            request.setCallback(null);
        }

        GraphRequestAsyncTask task = this.asyncTask;
        if (task != null) {
            task.cancel(true);
        }

    }

    @Override
    public void onShow() {
        // The saved state is what initBinding later restores.
        this.scrollState = layoutManager != null ? layoutManager.onSaveInstanceState() : null;
        this.layoutManager = null;
        this.adapter = null;
    }

    @Override
    public void onHide() {
        // Requests name, cover_photo and count for the albums under the saved Facebook id plus
        // "/albums".
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name, cover_photo, count");
        this.request = new GraphRequest(AccessToken.getCurrentAccessToken(), Intrinsics.stringPlus(AppUtils2.getSavedFacebookId(), "/albums"), parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    List<Album> list = new ArrayList<>();
                    // A response with no JSON object leaves the list empty, but a missing "data"
                    // array throws.
                    if (response.getJsonObject() != null) {
                        JSONObject jsonObject = response.getJsonObject();
                        Intrinsics.checkNotNull(jsonObject);
                        JSONArray array = jsonObject.getJSONArray("data");
                        int length = array.length();
                        if (length > 0) {
                            int i = 0;

                            do {
                                JSONObject item = array.getJSONObject(i);
                                // Items without a name are skipped. Cover photo and count are
                                // optional, while "id" is required and throws when missing.
                                if (item.has("name")) {
                                    String coverPhotoId;
                                    if (item.has("cover_photo")) {
                                        coverPhotoId = item.getJSONObject("cover_photo").getString("id");
                                    } else {
                                        coverPhotoId = null;
                                    }

                                    String count;
                                    if (item.has("count")) {
                                        count = item.getString("count");
                                    } else {
                                        count = null;
                                    }

                                    String id = item.getString("id");
                                    String name = item.getString("name");
                                    // For example, {"id":"1","name":"Trips"} becomes an Album with
                                    // a null cover photo id and a null count.
                                    list.add(new Album(id, name, coverPhotoId, count, null, 16));
                                }
                                ++i;
                            } while(i < length);
                        }
                    }

                    FacebookAlbumsViewModel model = FacebookAlbumsViewModel.this;
                    model.albums = list;
                    AlbumAdapter adapter = model.adapter;
                    if (adapter != null) {
                        adapter.submitList(model.albums);
                    }

                    model = FacebookAlbumsViewModel.this;
                    // Starts one "images" request per album, using its cover photo id as the path;
                    // each AlbumCoverCallback gets the album and this model.
                    Iterator<Album> iterator = model.albums.iterator();

                    while(iterator.hasNext()) {
                        Album album = iterator.next();
                        Bundle bundle = new Bundle();
                        bundle.putString("fields", "images");
                        GraphRequest coverRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), album.coverPhotoId, bundle, HttpMethod.GET, new AlbumCoverCallback(album, model));
                        coverRequest.executeAsync();
                    }

                    // Signals the change once the list and the adapter are updated, before any
                    // cover request completes.
                    FacebookAlbumsViewModel.this.notifyChange();
                } catch (Throwable thrown) {
                    // Lets checked JSON exceptions leave the callback unchanged, without wrapping
                    // them.
                    throw rethrow(thrown);
                }
            }

            // Rethrows checked exceptions from the JSON parsing unchanged
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
        GraphRequest request = this.request;
        // The task is kept so that detachFragment can cancel it.
        this.asyncTask = request != null ? request.executeAsync() : null;
    }

    public FacebookAlbumsViewModel(Fragment fragment) {
        super(fragment);
        // Starts with the empty list until the request completes.
        this.albums = CollectionsKt.emptyList();
    }
}
