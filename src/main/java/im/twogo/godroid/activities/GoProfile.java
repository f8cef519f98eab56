/*
 * Base screen for showing a contact's profile, which subclasses finish by setting the layout,
 * loading data through a loader and filling in the views. onCreate sets the theme and action bar
 * and restores whether the profile was already loaded, and onSaveInstanceState saves that flag
 * again. After the content view exists, initialiseViews binds the shared header, scroll view,
 * picture and name views. loadHeaderValues then pushes the picture and name into those views on
 * the UI thread, so callers need not be on it.
 */
package im.twogo.godroid.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import im.twogo.gomatch.R;

import app.core.AppDiagnostics;
import app.image.loader.ImageCache;
import app.core2.AppUtils2;
import app.core2.Jid;

import views.GoProfileTable;
import views.GoScrollView;
import views.ImageLoaderView;

public abstract class GoProfile extends GoActivity
		implements LoaderManager.LoaderCallbacks<Object>, GoScrollView.OnScrollChangedListener {
	public static final String LOG_TAG = "GoProfile";
	/**
	 * Bundle key under which profileLoaded is saved on rotation or recreation and read back in
	 * onCreate.
	 */
	public static final String EXTRA_PROFILE_LOADED = "profileLoaded";

	/** The info table that contains user profile info */
	public GoProfileTable infoTable;
	/** Text view that shows the name of the contact */
	public TextView nameView;
	/** Name shown in the profile header */
	public String displayName;
	public Jid jid;

	public String profileImageId;
	public ImageLoaderView backgroundProfilePicView;
	public ImageLoaderView profilePic;
	public boolean ignored;

	/**
	 * True only on a fresh creation and false when state was restored; volatile so a value written
	 * on one thread is seen by the others that read it.
	 */
	public volatile boolean animate;
	public volatile boolean profileLoaded;
	public ConstraintLayout profileHeader;
	/**
	 * Header height in pixels: the action bar height plus 150dp, worked out in initialiseViews.
	 */
	public int profileHeaderHeight;
	public GoScrollView scrollView;
	public Rect rect;
	public LinearLayout loadingProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppDiagnostics.sharedInstance.logEntry(LOG_TAG, "On create.");
		this.setTheme(R.style.LightTheme_Transluscent);
		super.onCreate(savedInstanceState);

		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setElevation(0.0F);
		}

		// With no saved state the screen is new, so it animates and starts as not loaded.
		if (savedInstanceState == null) {
			animate = true;
			profileLoaded = false;
		} else {
			animate = false;
			// If the key is missing from a restored bundle, the profile is treated as already
			// loaded.
			profileLoaded = savedInstanceState.getBoolean(EXTRA_PROFILE_LOADED, true);
		}
		AppDiagnostics.sharedInstance.logExit(LOG_TAG, "On create.");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_PROFILE_LOADED, profileLoaded);
	}

	/**
	 * Uses findViewById, so it must run after the subclass has called setContentView; the casts
	 * assume the layout ids point at views of those types.
	 */
	public void initialiseViews() {
		AppDiagnostics.sharedInstance.logEntry(LOG_TAG, "Initialise views.");
		rect = new Rect();
		infoTable = (GoProfileTable) findViewById(R.id.info_table);
		backgroundProfilePicView = (ImageLoaderView) findViewById(R.id.background_profile_pic);
		backgroundProfilePicView.setIsDarkened(true);

		// Decide on the height of the Profile Header
		profileHeader = (ConstraintLayout) findViewById(R.id.profile_header_view);
		final int actionBarHeight = AppUtils2.getActionBarHeight(this);
		// For example, an action bar of 112px and a dpToPx(150.0) result of 300 give a header of
		// 412px, which is set as a fixed height below.
		profileHeaderHeight = actionBarHeight + AppUtils2.dpToPx(150.0);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, profileHeaderHeight);
		profileHeader.setLayoutParams(llp);

		scrollView = (GoScrollView) findViewById(R.id.profile_scroll_view);
		scrollView.setOnScrollChangedListener(this);

		// Tapping the profile pic opens it in the image viewer.
		profilePic = (ImageLoaderView) findViewById(R.id.contact_pic);
		profilePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no image id the tap does nothing, so the viewer is never opened empty.
				if (AppUtils2.isNotEmpty(profileImageId)) {
					ImageViewerActivity.viewProfileImage(GoProfile.this, displayName, profileImageId, true);
				}
			}
		});

		nameView = (TextView) findViewById(R.id.contact_name);

		loadingProgress = (LinearLayout) findViewById(R.id.loading_progress);

		AppDiagnostics.sharedInstance.logExit(LOG_TAG, "Initialise views.");
	}

	/**
	 * Subclasses fill their own views here; the flag says whether the profile pictures should be
	 * loaded again.
	 */
	public abstract void setViewValues(final boolean redrawProfilePics);

	/**
	 * Posts the work to the UI thread, so loader or background callbacks can call it. The name is
	 * always set, but both images load only when redrawProfilePics is true and an image id exists.
	 */
	public void loadHeaderValues(final boolean redrawProfilePics) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppDiagnostics.sharedInstance.logEntry(LOG_TAG, "Load header values");
				if (redrawProfilePics && AppUtils2.isNotEmpty(profileImageId)) {
					// The same image id goes into both the small picture and the darkened
					// background.
					ImageCache.instance.loadFileImageIntoView(
							profileImageId,
							profilePic,
							6);
					ImageCache.instance.loadFileImageIntoView(
							profileImageId,
							backgroundProfilePicView,
							4);
				}

				nameView.setText(displayName);
				AppDiagnostics.sharedInstance.logExit(LOG_TAG, "Load header values");
			}
		});
	}

	public abstract void loadProfileData();

	@Override
	public abstract Loader<Object> onCreateLoader(int id, Bundle args);

	@Override
	public abstract void onLoadFinished(Loader<Object> loader, Object data);

	@Override
	public abstract void onLoaderReset(Loader<Object> loader);

	public abstract void updateProfile();
}
