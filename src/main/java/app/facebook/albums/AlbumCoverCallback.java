/*
 * Handles the Graph API reply for an album's cover photo. It reads the response's images array,
 * stores one image's source URL in the album and asks the view model's adapter to redraw, so that
 * rows pick up the URL. The album and view model come from the caller, and the album is changed in
 * place.
 */
package app.facebook.albums;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import im.twogo.godroid.ui.photos.FacebookAlbumsViewModel;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AlbumCoverCallback implements GraphRequest.Callback {

    public final Album album;
    public final FacebookAlbumsViewModel viewModel;

    public AlbumCoverCallback(Album album, FacebookAlbumsViewModel viewModel) {
        this.album = album;
        this.viewModel = viewModel;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        try {
            Intrinsics.checkNotNullParameter(response, "response");
            // A null raw response leaves the album unchanged, and so does an empty images array. A
            // missing images key makes getJSONArray throw JSONException, which is rethrown below
            // without being wrapped.
            if (response.getRawResponse() != null) {
                JSONObject jsonObject = response.getJsonObject();
                Intrinsics.checkNotNull(jsonObject);
                JSONArray images = jsonObject.getJSONArray("images");
                Intrinsics.checkNotNullExpressionValue(images, "response.jsonObject!!.getJSONArray(\"images\")");
                if (images.length() == 0) {
                    return;
                }
                // The second-to-last entry of "images" is used as the cover URL, or the only one.
                String source = images.getJSONObject(Math.max(images.length() - 2, 0)).getString("source");
                Intrinsics.checkNotNullExpressionValue(source, "item.getString(\"source\")");
                this.album.coverPhotoUrl = source;
                // If the adapter is still unset, the URL is stored but nothing redraws.
                // notifyDataSetChanged rebinds every row, which builds new AlbumItem copies that
                // carry the URL.
                RecyclerView.Adapter adapter = this.viewModel.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
