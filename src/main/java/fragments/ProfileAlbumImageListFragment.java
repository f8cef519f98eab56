/*
 * Shows one owner's profile album as a horizontal, scrolling list of images. onCreateView finds
 * the RecyclerView, and onActivityCreated then reads the owner JID and ownership flag from saved
 * state or arguments and attaches an empty adapter. While the fragment is resumed it is registered
 * with ImageCache, which later calls setLocalAlbumId and showProfileAlbum. showProfileAlbum
 * filters and sorts the images and replaces the adapter's contents on the UI thread. Taps on the
 * add item go to the host activity's callback, and taps on an image open the image pager.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlbumAdapter;

import app.core2.AppUtils2;
import app.core2.Jid;

import app.image.loader.ImageCache;
import app.image.loader.ProfileAlbumListener;
import app.image.loader.ProfileImage;

import im.twogo.godroid.activities.ImagePagerActivity;
import im.twogo.gomatch.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ProfileAlbumImageListFragment extends Fragment implements ProfileAlbumListener {

  public static final String OWNER_JID = "owner_jid";
  public static final String CURRENT_USER_IS_OWNER = "current_user_is_owner";

  /**
   * -1 means no album is selected yet. ImageCache sets it through setLocalAlbumId, and onPause
   * resets it, so a showProfileAlbum call with any other id is ignored.
   */
  public int localAlbumId = -1;
  public Jid ownerJid;
  public ProfileAlbumImageListener callback;
  public RecyclerView recyclerView;
  public AlbumAdapter imageListAdapter;
  public boolean isReceivedRoomInvite;
  public boolean currentUserIsOwner;
  /**
   * True only between onResume and onPause. Album results that arrive outside that window are
   * dropped, and volatile makes a write from one thread visible to the others.
   */
  public volatile boolean fragmentResumed;

  /**
   * ownerJid must not be null, because ownerJid.jid is read here. Putting the values in the
   * arguments lets onActivityCreated rebuild them after the fragment is recreated.
   */
  public static ProfileAlbumImageListFragment newInstance(Jid ownerJid, boolean currentUserIsOwner) {

    Bundle args = new Bundle();
    args.putString(OWNER_JID, ownerJid.jid);
    args.putBoolean(CURRENT_USER_IS_OWNER, currentUserIsOwner);

    ProfileAlbumImageListFragment fragment = new ProfileAlbumImageListFragment();
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Called from every onResume and paired with removeListener in onPause, so the fragment gets
   * album updates only while it is visible.
   */
  private void registerProfileAlbumListener() {

    if (ownerJid != null) {
      ImageCache.instance.addListener(ownerJid, this);
    } else {
      throw new RuntimeException("Must have a value for either ownerRoomKey or ownerJid!");
    }
  }

  /**
   * Returns quietly when the fragment is detached, so an update posted then is simply lost.
   */
  private void runOnUiThread(Runnable runnable) {
    Activity activity = getActivity();

    if (activity == null) {
      return;
    }

    activity.runOnUiThread(runnable);
  }

  private void startImagePagerActivity(int albumIndex, boolean goToAlbumImagePagerFragment,
                                       boolean launchedFromProfileActivity) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    if (ownerJid != null) {
      ImagePagerActivity.startImagePagerActivity(activity, ownerJid, currentUserIsOwner, albumIndex, goToAlbumImagePagerFragment, launchedFromProfileActivity);
    } else {
      throw new RuntimeException("Must have a value for either ownerRoomKey or ownerJid!");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    // Use horizontal layout
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    // 0 is LinearLayoutManager.HORIZONTAL.
    linearLayoutManager.setOrientation(0);

    // recyclerView is assigned in onCreateView, which runs before this method, so it is not null
    // here.
    recyclerView.setLayoutManager(linearLayoutManager);

    // Saved state takes priority because onSaveInstanceState writes the same two keys. Arguments
    // are read only on first creation.
    if (savedInstanceState != null) {

      // Retrieve owner JID
      String ownerJidString = savedInstanceState.getString(OWNER_JID);
      if (AppUtils2.isNotEmpty(ownerJidString)) {
        ownerJid = new Jid(ownerJidString);
      }
      // Retrieve currentUserIsOwner
      currentUserIsOwner = savedInstanceState.getBoolean(CURRENT_USER_IS_OWNER);
    } else {

      // Retrieve owner JID
      String ownerJidString = getArguments().getString(OWNER_JID);
      if (AppUtils2.isNotEmpty(ownerJidString)) {
        ownerJid = new Jid(ownerJidString);
      }
      // Retrieve currentUserIsOwner
      currentUserIsOwner = getArguments().getBoolean(CURRENT_USER_IS_OWNER);
    }

    // A missing or empty JID string leaves ownerJid null, and the fragment cannot load an album
    // without it.
    if (ownerJid == null) {
      throw new RuntimeException("Must have a value for ownerJid!");
    }

    // Starts empty. showProfileAlbum fills it later by clearing it and adding the new images.
    List<ProfileImage> photosList = new LinkedList<ProfileImage>();
    imageListAdapter = new AlbumAdapter(getActivity(), photosList);
    recyclerView.setAdapter(imageListAdapter);
    imageListAdapter.listener = new AlbumAdapter.Listener() {
      @Override
      public void onAddNewImageClicked(View view, int position) {

        if (callback != null) {
          callback.addNewProfileAlbumImage(position);
        }
      }

      @Override
      public void onImageViewClicked(View view, int position) {

        // The image pager starts on an album index, so pass the clicked image's sort order
        // rather than its position in this list
        if (ownerJid != null) {
          ProfileAlbumImageListFragment.this.startImagePagerActivity(imageListAdapter.photos.get(position).sortOrder, true, currentUserIsOwner);
        } else {
          throw new RuntimeException("Must have a value for either ownerRoomKey or ownerJid!");
        }
      }
    };
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);

    try {
      // The host activity must implement the listener, otherwise attaching fails with a clearer
      // message.
      callback = (ProfileAlbumImageListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ProfileAlbumImageListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_image_list, container, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

    return view;
  }

  @Override
  public void onImageDeletionFailed(int localAlbumId, int position) {
    // Nothing to do...
  }

  @Override
  public void onImageSavedToPublicStorage(int localAlbumId, int position, boolean success) {
    // Nothing to do
  }

  @Override
  public void onPause() {

    super.onPause();

    fragmentResumed = false;

    // Deregisters and resets the id, so a late showProfileAlbum call fails both checks in its
    // runnable.
    ImageCache.instance.removeListener(this);
    localAlbumId = -1;
  }

  @Override
  public void onResume() {

    super.onResume();

    fragmentResumed = true;

    registerProfileAlbumListener();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);

    if (ownerJid != null) {
      outState.putString(OWNER_JID, ownerJid.jid);
    }
    outState.putBoolean(CURRENT_USER_IS_OWNER, currentUserIsOwner);
  }

  @Override
  public void setLocalAlbumId(int localAlbumId) {
    this.localAlbumId = localAlbumId;
  }

  @Override
  public void hideProfileAlbum(int localAlbumId) {
    // Nothing to do...
  }

  @Override
  public void showProfileAlbum(final int localAlbumId, final int privateAlbumId, final List<ProfileImage> albumImages) {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        if (!fragmentResumed) {
          // Fragment is no longer used, so not updating any data...
          return;
        }

        // Also rejects results that arrive before setLocalAlbumId has been called, because
        // localAlbumId is still -1 then.
        if (localAlbumId != ProfileAlbumImageListFragment.this.localAlbumId) {
          // No longer matches the album ID we want to render... could be an outdated response...
          return;
        }

        // Sanitise
        if (!currentUserIsOwner) {
          // Only viewers who are not the owner are filtered: an image stays only if it has both a
          // caption and a fileName. The caller's list is changed in place.
          Iterator<ProfileImage> iterator = albumImages.iterator();
          while (iterator.hasNext()) {
            ProfileImage albumImage = iterator.next();
            if (AppUtils2.isNotEmpty(albumImage.caption) && AppUtils2.isNotEmpty(albumImage.fileName)) {
              // All good, leave this item in the list
            } else {
              iterator.remove();
            }
          }
        }

        // Sort
        Collections.sort(albumImages);

        // The swap is posted to the RecyclerView so it runs in a later UI pass. The list is
        // cleared, refilled and fully invalidated in one go, so the adapter never shows a partly
        // updated list.
        recyclerView.post(new Runnable() {
          @Override
          public void run() {
            imageListAdapter.photos.clear();
            imageListAdapter.photos.addAll(albumImages);
            imageListAdapter.notifyDataSetChanged();
          }
        });
      }
    });
  }

  public interface ProfileAlbumImageListener {

    void addNewProfileAlbumImage(int sortOrder);
  }
}
