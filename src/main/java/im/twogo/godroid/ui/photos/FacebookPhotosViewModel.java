/*
 * Loads the photos of one Facebook album from the Graph API and shows each photo's first image URL
 * in a three-column grid. onHide starts the request, and the callback replaces photoUrls and
 * updates any live adapter. onShow saves the scroll position and drops the adapter and layout
 * manager, and initBinding rebuilds them from photoUrls and the saved state. detachFragment only
 * clears the request callback.
 */
package im.twogo.godroid.ui.photos;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core2.AppUtils2;
import app.facebook.albums.GridSpacingDecoration;
import app.facebook.albums.PhotoUrlAdapter;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import im.twogo.godroid.ui.common.FragmentViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookPhotosViewModel extends FragmentViewModel<Fragment> {
    public final GridSpacingDecoration spacingDecoration;
    public LinearLayoutManager layoutManager;
    public GraphRequest request;
    public PhotoUrlAdapter adapter;
    public Parcelable scrollState;
    /**
     * Replaced by a new list on each response; starts empty.
     */
    public List<String> photoUrls;
    public final String albumId;

    @Override
    public void initBinding() {
        final Fragment fragment = this.fragment;
        if (fragment != null) {
            (this.adapter = new PhotoUrlAdapter(fragment)).submitList(this.photoUrls);
            (this.layoutManager = new GridLayoutManager(fragment.getContext(), 3)).onRestoreInstanceState(this.scrollState);
        }

    }

    @Override
    public void detachFragment() {
        this.fragment = null;
        GraphRequest request = this.request;
        if (request != null) {
            request.setCallback(null);
        }

    }

    @Override
    public void onShow() {
        this.scrollState = layoutManager != null ? layoutManager.onSaveInstanceState() : null;
        this.layoutManager = null;
        this.adapter = null;
    }

    @Override
    public void onHide() {
        // Asks for the images of each photo in the album, with type "large".
        Bundle parameters = new Bundle();
        parameters.putString("fields", "images");
        parameters.putString("type", "large");
        this.request = new GraphRequest(AccessToken.getCurrentAccessToken(), Intrinsics.stringPlus(this.albumId, "/photos"), parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    List<String> list = new ArrayList<>();
                    JSONObject jsonObject = response.getJsonObject();
                    // A response with no JSON object, such as an error response, leaves the list
                    // empty.
                    JSONArray array = jsonObject != null ? jsonObject.getJSONArray("data") : new JSONArray();
                    int length = array.length();
                    if (length > 0) {
                        int i = 0;

                        do {
                            JSONObject item = array.getJSONObject(i);
                            // Each item must have an "images" array, or the parse throws.
                            JSONArray bestImage = item.getJSONArray("images");
                            // Takes the first entry of each photo's images array; a photo with no
                            // images is left out.
                            if (bestImage.length() > 0) {
                                // For example, images [{"source":"a"},{"source":"b"}] adds "a".
                                list.add(bestImage.getJSONObject(0).getString("source"));
                            }
                            ++i;
                        } while(i < length);
                    }

                    FacebookPhotosViewModel model = FacebookPhotosViewModel.this;
                    model.photoUrls = list;
                    PhotoUrlAdapter adapter = model.adapter;
                    if (adapter != null) {
                        adapter.submitList(model.photoUrls);
                    }

                    // Signals the change after the list is replaced and the adapter has it.
                    FacebookPhotosViewModel.this.notifyChange();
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
        if (request != null) {
            // Unlike album loading, the returned task is not stored, so a detach only clears the
            // callback.
            request.executeAsync();
        }

    }

    public FacebookPhotosViewModel(Fragment fragment, String albumId) {
        super(fragment);
        this.albumId = albumId;
        // The three in the decoration matches the grid's three columns; the spacing is 4 dp
        // converted to pixels.
        this.spacingDecoration = new GridSpacingDecoration(3, AppUtils2.dpToPx(4.0D), true);
        this.photoUrls = CollectionsKt.emptyList();
    }

}
