/*
 * Displays a web page passed in the launch intent inside an in-app WebView, with the intent's
 * title on the toolbar and an image as the toolbar's navigation icon. onCreate sets a placeholder
 * avatar icon and builds an image loader. onStart asks ImageCache to load the image for the
 * intent's image id into that loader, which replaces the icon when the image arrives. Each page
 * load, whether in the WebView or handed to a browser from the menu, appends a fresh timestamp to
 * the base URL. onDestroy detaches the icon and recycles the bitmaps the activity created.
 */
package im.twogo.godroid.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;

import im.twogo.gomatch.R;

import app.core.AppDiagnostics;

import app.image.loader.ImageCache;

import app.graphics.BitmapDrawableWrapper;
import app.graphics.ImageDecoder;

import views.BasicImageLoader;

public class FastlaneWebActivity extends GoActivity {

	public static final String EXTRA_IMAGE_ID = "extra_image_id";

	public Toolbar toolbar;
	public WebView webView;
	public String baseUrl;
	public String title;
	public String imageId;

	public BasicImageLoader toolbarImageLoader;
	/**
	 * Each of these holds a bitmap made in this activity and recycled in onDestroy; the
	 * placeholder field also serves as the cache that getPlaceHolderThumbDrawable checks.
	 */
	public BitmapDrawable toolbarAsyncLoadedDrawable;
	public BitmapDrawable toolbarPlaceHolderGenderlessAvatar;

	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TITLE = "extra_title";

	/**
	 * Appends a tts parameter holding the current epoch milliseconds, so repeated loads of one
	 * base URL get distinct URLs; for example, "page" at a clock of 12345 gives "page?tts=12345".
	 */
	public static String getNewTimestampedUrl(String url) {
		return new StringBuilder().append(url).append("?tts=").append(String.valueOf(System.currentTimeMillis())).toString();
	}

	/**
	 * The extras are read back in onCreate; NEW_TASK is ORed into the existing flags so a
	 * non-Activity context can launch this screen.
	 */
	public static void startActivity(Context context, String url, String title, String imageId) {
		Intent i = new Intent(context, FastlaneWebActivity.class);
		i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(EXTRA_URL, url);
		i.putExtra(EXTRA_TITLE, title);
		i.putExtra(EXTRA_IMAGE_ID, imageId);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that the views inflated afterwards pick it
		// up.
		setTheme(R.style.LightTheme_NoActionBar);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_fastlane_web);

		this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
		this.setSupportActionBar(this.toolbar);
		this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		// The placeholder is shown until the loader delivers the real image; it can be null if
		// decoding ran out of memory.
		this.toolbar.setNavigationIcon(this.getPlaceHolderThumbDrawable());

		this.webView = (WebView) findViewById(R.id.webview);
		this.webView.getSettings().setJavaScriptEnabled(true);

		// Both branches load the requested URL in this same WebView and return true, which keeps
		// link navigation inside the activity. The WebResourceRequest overload exists only from
		// API 24, hence the version check.
		if (Build.VERSION.SDK_INT >= 24) {
			// For API level 24 and above

			this.webView.setWebViewClient(new WebViewClient() {
				@Override
				@SuppressLint("NewApi")
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					view.loadUrl(request.getUrl().toString());
					return true;
				}
			});

		} else {
			// For API level below 24

			this.webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		}

		this.baseUrl = this.getIntent().getStringExtra(EXTRA_URL);
		this.title = this.getIntent().getStringExtra(EXTRA_TITLE);
		this.imageId = this.getIntent().getStringExtra(EXTRA_IMAGE_ID);
		this.getSupportActionBar().setTitle(this.title);

		// baseUrl is stored without a timestamp, so each later load adds its own fresh one.
		this.webView.loadUrl(getNewTimestampedUrl(this.baseUrl));

		this.toolbarImageLoader = new BasicImageLoader(FastlaneWebActivity.this) {
			@Override
			public void onNewImageLoaded(BitmapDrawableWrapper profileImage) {
				if (toolbar == null) return;

				try {
					// The image is scaled to a square at the action-bar icon size and then
					// transformed. The scaled copy is recycled before the result is wrapped in the
					// drawable that onDestroy later recycles.
					int headerHeight = FastlaneWebActivity.this.getResources().getDimensionPixelSize(R.dimen.ActionBarIconDimens);
					Bitmap scaledBm = Bitmap.createScaledBitmap(profileImage.getBitmap(), headerHeight, headerHeight, true);

					Bitmap transformedBm = ImageDecoder.transformBitmap(scaledBm,  0);
					scaledBm.recycle();
					toolbarAsyncLoadedDrawable = new BitmapDrawable(FastlaneWebActivity.this.getResources(), transformedBm);

					toolbar.setNavigationIcon(toolbarAsyncLoadedDrawable);
				} catch (OutOfMemoryError e) {
					AppDiagnostics.sharedInstance.logOutOfMemory(e, "FastlaneWebActivity, getPlaceHolderThumbDrawable().");

					AlertDialog.Builder builder = new AlertDialog.Builder(FastlaneWebActivity.this);
					builder.setTitle(R.string.error_title);
					builder.setMessage(R.string.error_memory_low_message);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.setCancelable(false);
					builder.show();

					System.gc();
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.fastlane_web_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is consumed without any action. The browser item hands the timestamped URL to
		// whichever app handles viewing it, then closes this screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				break;
			case R.id.menu_fastlane_open_browser:
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getNewTimestampedUrl(this.baseUrl)));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// The icon is detached first so the toolbar never draws a bitmap that is about to be
		// recycled.
		if (this.toolbar != null) {
			this.toolbar.setNavigationIcon(null);
		}

		if (this.toolbarAsyncLoadedDrawable != null) {
			this.toolbarAsyncLoadedDrawable.getBitmap().recycle();
			this.toolbarAsyncLoadedDrawable = null;
		}

		if (this.toolbarPlaceHolderGenderlessAvatar != null) {
			this.toolbarPlaceHolderGenderlessAvatar.getBitmap().recycle();
			this.toolbarPlaceHolderGenderlessAvatar = null;
		}

		// clean up image loader
		if (this.toolbarImageLoader != null) {
			this.toolbarImageLoader.onHostActivityDestroy();
		}

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Every start, including a return from the background, restarts the loader and requests
		// the image again.
		if (this.toolbarImageLoader != null) {
			this.toolbarImageLoader.onHostActivityStart();
			ImageCache.instance.loadFileImageIntoView(this.imageId, this.toolbarImageLoader, 0);
		}
	}

	/**
	 * Decodes the genderless avatar resource once, scales it to the action-bar icon size and
	 * transforms it, then caches the result so later calls return the cached drawable. Both
	 * intermediate bitmaps are recycled in finally, which also runs after the return. Null is
	 * returned if memory runs out or the transform yields null.
	 */
	public BitmapDrawable getPlaceHolderThumbDrawable () {
		if (this.toolbarPlaceHolderGenderlessAvatar != null) return this.toolbarPlaceHolderGenderlessAvatar;

		Bitmap scaledAvatarBitmap = null;
		Bitmap genderlessAvatarBmp = null;

		try {
			int headerHeight = this.getResources().getDimensionPixelSize(R.dimen.ActionBarIconDimens);

			genderlessAvatarBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.genderless_avatar_thumbnail);
			scaledAvatarBitmap = Bitmap.createScaledBitmap(genderlessAvatarBmp, headerHeight, headerHeight, true);
			Bitmap transformedAvatarBitmap = ImageDecoder.transformBitmap(scaledAvatarBitmap,  0);

			if (transformedAvatarBitmap != null) {
				this.toolbarPlaceHolderGenderlessAvatar = new BitmapDrawable(this.getResources(), transformedAvatarBitmap);
			}

			return this.toolbarPlaceHolderGenderlessAvatar;
		} catch (OutOfMemoryError e) {
			AppDiagnostics.sharedInstance.logOutOfMemory(e, "FastlaneWebActivity, getPlaceHolderThumbDrawable().");
		} finally {
			if (genderlessAvatarBmp != null) genderlessAvatarBmp.recycle();
			if (scaledAvatarBitmap != null) scaledAvatarBitmap.recycle();
		}

		return null;
	}
}
