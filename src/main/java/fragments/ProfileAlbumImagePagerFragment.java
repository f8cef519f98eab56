package fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.Jid;

import app.image.loader.ImageCache;
import app.image.loader.ProfileAlbumListener;
import app.image.loader.ProfileImage;

import im.twogo.gomatch.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import views.GoViewPager;
import views.ZoomImageLoaderView;

/**
 * Use the {@link ProfileAlbumImagePagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileAlbumImagePagerFragment extends Fragment implements ProfileAlbumListener {

  /**
   * The initial album's index that the displayed image collection should page in on load
   */
  public static final String EXTRA_START_ALBUM_INDEX = "albumIndexToStartOn";
  /**
   * The list item index that the displayed image collection should page in on load
   */
  public static final String EXTRA_START_LIST_INDEX = "listIndexToStartOn";
  /**
   * The JID that the collection of images belong to
   */
  public static final String EXTRA_OWNER_JID = "owner_jid";
  /**
   * Boolean representing whether the current user owns the displayed collection of images or not
   */
  public static final String EXTRA_CURRENT_USER_IS_OWNER = "current_user_is_owner";

  /**
   * Tag the pager reports in its log output.
   */
  public static final String LOG_TAG = "ProfileAlbumImagePagerFragment";

  /**
   * -1 rejects all album callbacks until setLocalAlbumId is called, and onPause resets it.
   */
  public int localAlbumId = -1;
  public int albumIndexToStartOn;
  /**
   * -1 means "derive it from albumIndexToStartOn". After the first page change it holds the page
   * currently selected, and that value is saved.
   */
  public int listPositionToStartOn;
  public Jid ownerJid;
  public GoViewPager imageViewPager;
  public ImagePagerAdapter imagePagerAdapter;
  public ImagePagerCallbacks callback;
  public boolean currentUserOwnsAlbum;
  public volatile boolean fragmentResumed;

  /**
   * ownerJid must not be null. The start list index is not included, so a new fragment always
   * works it out from the album index.
   */
  public static Bundle getArgsBundle(Jid ownerJid, boolean currentUserOwnsAlbum, int albumIndexToStartOn) {

    Bundle args = new Bundle();
    args.putInt(EXTRA_START_ALBUM_INDEX, albumIndexToStartOn);
    args.putString(EXTRA_OWNER_JID, ownerJid.jid);
    args.putBoolean(EXTRA_CURRENT_USER_IS_OWNER, currentUserOwnsAlbum);

    return args;
  }

  private String getProfileImageId() {
    if (ownerJid != null) {
      return ImageCache.instance.getProfileImageId(ownerJid);
    } else {
      throw new RuntimeException("Must have a value for either ownerRoomKey or ownerJid!");
    }
  }

  /**
   * Pages are the profile image at 0, then the sorted album images. Example: with album sort
   * orders 2, 5 and 7 and albumIndexToStartOn 5, the loop stops after counting the profile page
   * and the sort-order-2 page, giving position 2.
   */
  private void initialiseAdaptersAndListeners(List<AlbumPageItem> albumPageItems) {

    // Check if we need to page to a specific image item
    if (listPositionToStartOn == -1) {

      // Reset to ensure a default value of 0
      listPositionToStartOn = 0;

      // With no match, the counter runs to the list size, and the range check below resets it to
      // 0.
      if (albumIndexToStartOn != -1) {

        // Look for the list position to start on, based on the index of the album
        for (AlbumPageItem albumPageItem : albumPageItems) {
          ProfileImage profileImageItem = albumPageItem.getAlbumImage();
          if (profileImageItem != null && profileImageItem.sortOrder == albumIndexToStartOn) {
            break;
          }
          listPositionToStartOn++;
        }
      }
    }

    // Sanity check the list position...
    if (listPositionToStartOn < 0 || listPositionToStartOn >= albumPageItems.size()) {
      listPositionToStartOn = 0;
    }

    imagePagerAdapter = new ImagePagerAdapter(getActivity(), albumPageItems);
    imageViewPager.setAdapter(imagePagerAdapter);

    // Apply the page limit and start position after a short delay on the main thread
    Handler handler = new Handler(Looper.getMainLooper());
    // Deferred by 100 ms and run on the main looper, after the new adapter is set. The limit of
    // count-1 keeps every page alive, so a 4-page album keeps 3 off screen.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {

        imageViewPager.setOffscreenPageLimit(imagePagerAdapter.getCount() - 1);
        imageViewPager.setCurrentItemOnLayout(listPositionToStartOn, false);
      }
    }, 100);

    // Tells the host about the start page straight away, without waiting for onPageSelected.
    AlbumPageItem pageItemToNotify = albumPageItems.get(listPositionToStartOn);
    notifyListenerPageItemChanged(pageItemToNotify);
  }

  /**
   * Use this factory method to create a new instance of this fragment
   * using the provided parameters.
   *
   * @param ownerJid            The JID of the owner of the album of images
   * @param currentUserOwnsAlbum Boolean representing whether the current user owns the displayed collection of images or not
   * @return A new instance of fragment ProfileAlbumImagePagerFragment.
   */
  public static ProfileAlbumImagePagerFragment newInstance(Jid ownerJid, boolean currentUserOwnsAlbum, int albumIndexToStartOn) {

    Bundle args = getArgsBundle(ownerJid, currentUserOwnsAlbum, albumIndexToStartOn);

    return newInstance(args);
  }

  /**
   * The profile-image page reports its ID with null caption and file name and sort order -1. Album
   * pages report a null ID. listPositionToStartOn is the current page here.
   */
  private void notifyListenerPageItemChanged(AlbumPageItem pageItemToNotify) {

    if (pageItemToNotify.getAlbumImage() == null) {
      callback.onPositionChanged(pageItemToNotify.getProfileImageId(), null, null, -1, listPositionToStartOn, imagePagerAdapter.getCount());
    } else {
      ProfileImage profileAlbumImage = pageItemToNotify.getAlbumImage();
      callback.onPositionChanged(null, profileAlbumImage.caption, profileAlbumImage.fileName, profileAlbumImage.sortOrder, listPositionToStartOn, imagePagerAdapter.getCount());
    }
  }

  private void registerProfileAlbumListener() {

    if (ownerJid != null) {
      ImageCache.instance.addListener(ownerJid, this);
    } else {
      throw new RuntimeException("Must have a value for either ownerRoomKey or ownerJid!");
    }
  }

  private void runOnUiThread(Runnable runnable) {
    Activity activity = getActivity();

    if (activity == null) {
      return;
    }

    activity.runOnUiThread(runnable);
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);

    try {
      callback = (ImagePagerCallbacks) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ImagePagerCallbacks");
    }
  }

  /**
   * State is read in onCreate, before the view exists, so onCreateView and showProfileAlbum can
   * use it.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      Bundle args = getArguments();
      // Retrieve the album index to start on
      albumIndexToStartOn = args.getInt(EXTRA_START_ALBUM_INDEX);
      // Retrieve owner JID
      String ownerJidString = args.getString(EXTRA_OWNER_JID);
      if (AppUtils2.isNotEmpty(ownerJidString)) {
        ownerJid = new Jid(ownerJidString);
      }
      // Retrieve currentUserOwnsAlbum
      currentUserOwnsAlbum = args.getBoolean(EXTRA_CURRENT_USER_IS_OWNER);

      // Leave as -1 as this will mean we can find the list position to start on given the albumIndexToStartOn in initialiseAdaptersAndListeners(...)
      listPositionToStartOn = -1;
    } else {
      // Retrieve the album's index to start on
      albumIndexToStartOn = savedInstanceState.getInt(EXTRA_START_ALBUM_INDEX);
      // Retrieve owner JID
      String ownerJidString = savedInstanceState.getString(EXTRA_OWNER_JID);
      if (AppUtils2.isNotEmpty(ownerJidString)) {
        ownerJid = new Jid(ownerJidString);
      }
      // Retrieve the list item index that the image collection should be displaying
      listPositionToStartOn = savedInstanceState.getInt(EXTRA_START_LIST_INDEX);
      // Retrieve currentUserOwnsAlbum
      currentUserOwnsAlbum = savedInstanceState.getBoolean(EXTRA_CURRENT_USER_IS_OWNER);
    }

    // Sanity check - cannot render the image pager without anything to render...
    if (ownerJid == null) {
      throw new RuntimeException("Must have a value for either ownerRoomKey or ownerJid!");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
    imageViewPager = (GoViewPager) view.findViewById(R.id.image_pager);
    imageViewPager.setLogTag(LOG_TAG);
    imageViewPager.setAllowViewSwiping(true);
    imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing to do...
      }

      @Override
      public void onPageSelected(int position) {

        // Recorded even when nothing else runs, so onSaveInstanceState keeps the page the user
        // last viewed.
        listPositionToStartOn = position;

        // Page events can arrive before showProfileAlbum has built an adapter.
        if (imagePagerAdapter == null || callback == null) {
          return;
        }

        AlbumPageItem pageItemToNotify = imagePagerAdapter.getItem(position);
        if (pageItemToNotify == null) {
          return;
        }

        notifyListenerPageItemChanged(pageItemToNotify);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        // Nothing to do...
      }
    });

    return view;
  }

  @Override
  public void onImageDeletionFailed(int localAlbumId, int imageIndex) {
    // Nothing to do...
  }

  @Override
  public void onImageSavedToPublicStorage(int localAlbumId, int imageIndex, boolean success) {
    // Nothing to do
  }

  @Override
  public void onPause() {

    super.onPause();

    fragmentResumed = false;

    ImageCache.instance.removeListener(this);
    localAlbumId = -1;
  }

  @Override
  public void onResume() {

    super.onResume();

    fragmentResumed = true;

    // Re-registering on resume may bring a fresh showProfileAlbum, which rebuilds the adapter and
    // jumps to the saved position.
    registerProfileAlbumListener();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);

    if (ownerJid != null) {
      outState.putString(EXTRA_OWNER_JID, ownerJid.jid);
    }
    outState.putInt(EXTRA_START_ALBUM_INDEX, albumIndexToStartOn);
    outState.putInt(EXTRA_START_LIST_INDEX, listPositionToStartOn);
    outState.putBoolean(EXTRA_CURRENT_USER_IS_OWNER, currentUserOwnsAlbum);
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

        // Stale responses, and any response after onPause reset the ID to -1, are ignored.
        if (localAlbumId != ProfileAlbumImagePagerFragment.this.localAlbumId) {
          // No longer matches the album ID we want to render... could be an outdated response...
          return;
        }

        // Sanitise
        Iterator<ProfileImage> iterator = albumImages.iterator();
        // Unlike the list fragment, this applies to owners too, but images that are flagged or
        // pending stay in so their progress can be shown.
        while (iterator.hasNext()) {
          ProfileImage image = iterator.next();
          if (AppUtils2.isNotEmpty(image.caption) && AppUtils2.isNotEmpty(image.fileName)) {
            // All good, leave this item in the list
          } else if (image.flagged || image.pending) {
            // Allow through as this image is being operated on by the user
          } else {
            iterator.remove();
          }
        }

        // Sort
        Collections.sort(albumImages);

        // Add an item into the list for the profile image
        String profileImageId = getProfileImageId();
        // This flag drives the spinner on the profile page; AlbumPageItem stores it as
        // isProfileImageBeingOperatedOn.
        boolean currentUserIsOperatingOnImage =
            ImageCache.instance.isImageCachedOrReady(profileImageId, ProfileAlbumImagePagerFragment.this.currentUserOwnsAlbum);
        List<AlbumPageItem> albumPageItems = new LinkedList<ProfileAlbumImagePagerFragment.AlbumPageItem>();
        // The profile image always sits at page 0, so album images start at index 1 and list
        // positions are offset by one from their place in albumImages.
        albumPageItems.add(0, new AlbumPageItem(0, profileImageId, currentUserIsOperatingOnImage));
        int pageIndex = 1;
        for (ProfileImage profileImage : albumImages) {
          albumPageItems.add(pageIndex, new AlbumPageItem(pageIndex, profileImage));
          pageIndex++;
        }

        initialiseAdaptersAndListeners(albumPageItems);
      }
    });
  }

  /**
   * A single page is either the profile image (albumImage null, profileImageId set) or an album
   * image (profileImageId null). Ordering is by pageIndex only.
   */
  public static final class AlbumPageItem implements Comparable<AlbumPageItem> {

    public final int pageIndex;
    public final String profileImageId;
    public final ProfileImage albumImage;
    public final boolean isProfileImageBeingOperatedOn;

    public AlbumPageItem(int pageIndex, ProfileImage profileImage) {
      this.pageIndex = pageIndex;
      profileImageId = null;
      this.albumImage = profileImage;
      // Album pages treat a flagged image as being operated on.
      isProfileImageBeingOperatedOn = profileImage.flagged;
    }

    public AlbumPageItem(int pageIndex, String profileImageId, boolean isProfileImageBeingOperatedOn) {
      this.pageIndex = pageIndex;
      this.profileImageId = profileImageId;
      albumImage = null;
      this.isProfileImageBeingOperatedOn = isProfileImageBeingOperatedOn;
    }

    public ProfileImage getAlbumImage() {
      return albumImage;
    }

    public int getPageIndex() {
      return pageIndex;
    }

    public String getProfileImageId() {
      return profileImageId;
    }

    public boolean isProfileImageBeingOperatedOn() {
      return isProfileImageBeingOperatedOn;
    }

    @Override
    public int compareTo(AlbumPageItem other) {
      if (pageIndex < other.pageIndex) {
        return -1;
      } else if (pageIndex > other.pageIndex) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  public static final class ImagePagerAdapter extends PagerAdapter {

    public final LayoutInflater layoutInflater;
    public final List<AlbumPageItem> albumPageItems;
    public final int imageFailedDrawableResourceId;

    public ImagePagerAdapter(Context context, List<AlbumPageItem> albumPageItems) {

      if (albumPageItems == null) {
        throw new IllegalArgumentException("profileImageIds must not be null");
      }

      layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Copied so later changes to the caller's list do not shift pages under the ViewPager.
      this.albumPageItems = new LinkedList<AlbumPageItem>(albumPageItems);
      imageFailedDrawableResourceId = AppUtils.resolveThemeAttribute(context, R.attr.profileAlbumImageFailedIcon, false);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      RelativeLayout layout = (RelativeLayout) object;
      container.removeView(layout);
    }

    @Override
    public int getCount() {
      return albumPageItems.size();
    }

    public AlbumPageItem getItem(int position) {
      return albumPageItems.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

      View itemView = layoutInflater.inflate(R.layout.image_pager_item_view, container, false);
      ZoomImageLoaderView imageView = (ZoomImageLoaderView) itemView.findViewById(R.id.image_view);
      ProgressBar loadingProgressBar = (ProgressBar) itemView.findViewById(R.id.image_progress_bar);

      AlbumPageItem albumPageItem = albumPageItems.get(position);
      ProfileImage profileImage = albumPageItem.getAlbumImage();
      // A null album image marks the profile-image page.
      if (profileImage == null) {
        // At the moment this is assumed to represent the profile image
        if (albumPageItem.isProfileImageBeingOperatedOn()) {
          loadingProgressBar.setVisibility(View.VISIBLE);
          imageView.setImageResource(0);
        } else {
          loadingProgressBar.setVisibility(View.GONE);
          ImageCache.instance.loadFileImageIntoView(albumPageItem.getProfileImageId(), imageView, 1);
        }
      } else {
        // Images that are visible, flagged or pending show only the spinner and no bitmap. Hidden
        // ones show the themed failure icon. Only the rest are loaded from the cache.
        if (profileImage.visible || profileImage.flagged || profileImage.pending) {
          loadingProgressBar.setVisibility(View.VISIBLE);
          imageView.setImageResource(0);
        } else if (profileImage.hidden) {
          loadingProgressBar.setVisibility(View.GONE);
          imageView.setImageResource(imageFailedDrawableResourceId);
        } else {
          loadingProgressBar.setVisibility(View.GONE);
          ImageCache.instance.loadAlbumImageIntoView(profileImage, imageView, 1);
        }
      }

      container.addView(itemView);

      return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment ProfileAlbumImagePagerFragment.
   */
  public static ProfileAlbumImagePagerFragment newInstance(Bundle arguments) {

    // An empty bundle is rejected because onCreate needs the owner JID from it.
    if (arguments == null || arguments.size() == 0) {
      throw new IllegalArgumentException("Must include bundled arguments for this fragment!");
    }

    ProfileAlbumImagePagerFragment fragment = new ProfileAlbumImagePagerFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  /**
   * Callback interface for listener to be alerted to interactions that
   * take place in this fragment.
   */
  public interface ImagePagerCallbacks {

    /**
     * Called when the item position shown in the current page is changed
     *
     * @param profileImageId   The ID of the profile image, null if not applicable
     * @param uuid             The caption of the profile album image, null if not applicable
     * @param fileName         The filename of the profile album image, null if not applicable
     * @param sortOrder        The sort order index of the profile album image, -1 if not applicable
     * @param listPosition     The position (0-based) in the list of images that the fragment is currently viewing
     * @param listItemCount    The total number of list items
     */
    void onPositionChanged(String profileImageId, String uuid, String fileName, int sortOrder, int listPosition, int listItemCount);
  }
}
