package app.core2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.core.GoApplication;
import app.image.loader.ImageCache;
import app.image.loader.ImageCache.FileImageWrapper;

import kotlin.jvm.internal.Intrinsics;

import views.ImageLoaderView;

/**
 * @brief Utility class for application wide calls
 */
@SuppressLint("NewApi")
public class AppUtils {

    /**
     * Check if the current executing thread is the thread of the Main-Looper
     * @return true if the current thread is the same as the Main-Looper, false otherwise
     */
    public static boolean isMainThread() {
        // Compares thread identity with the main looper's thread; this is true only on the UI
        // thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * @brief Formats a long value into a date with abbreviated month and year, with "/" replaced by "-".
     * @param timestamp The timestamp (unix time) of the date to be formatted
     * @return Human readable date string. Returns empty string if value is "0".
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateForFile(@IntRange(from = 0) long timestamp) {
        String ret = "";
        // A zero timestamp gives an empty string instead of formatting the epoch.
        if (timestamp != 0) {
            timestamp = new Date(timestamp).getTime();
            ret = DateUtils.formatDateTime(GoApplication.getInstance(), timestamp,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR);
        }
        // Slashes are swapped for dashes so the result can be used in a file name; for example
        // "3/2024" becomes "3-2024".
        return ret.replace("/", "-");
    }

    /**
     * @brief Formats a long value into a human-readable time
     * @param timestamp The timestamp (unix time) to be formatted
     * @return Human readable time string. Returns empty string if value is "0".
     */
    public static String formatDate(@IntRange(from = 0) long timestamp) {
        String ret = "";
        // A zero timestamp yields an empty string; any other value is formatted as a time of day
        // in the device's locale and zone.
        if (timestamp != 0) {
            Date date = new Date(timestamp);

            ret = DateUtils.formatDateTime(GoApplication.getInstance(), timestamp, DateUtils.FORMAT_SHOW_TIME);
        }
        return ret;
    }

    /**
     * @return The current Time in The UTC timezone in string form
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentUtcTimestamp() {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe; the
        // pattern gives millisecond precision, for example "2020-01-02 03:04:05.678".
        SimpleDateFormat dfts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dfts.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dfts.format(System.currentTimeMillis());
    }

    /**
     * Convenience method for retrieving a Drawable in a way that is (backwards) compatible across versions.
     *
     * @param context       The Context required to access the proper method.
     * @param drawableResId The id of the drawable resource.
     * @return The drawable.
     */
    public static Drawable getDrawableCompat(Context context, int drawableResId) {
        // Below API 22 the single-argument getDrawable is used; from 22 on, the context theme is
        // passed so that themed attributes resolve.
        if (Build.VERSION.SDK_INT < 22) {
            return context.getResources().getDrawable(drawableResId);
        } else {
            return context.getResources().getDrawable(drawableResId, context.getTheme());
        }
    }

    /**
     * @return The installed Google Play services version (0 if not installed) and the version the app was built against.
     */
    public static Pair<Long, Long> getGooglePlayVersions(Context context) {
        long minGPMajor = 0L;
        // If Play services is not installed, the lookup fails, the exception is reported, and the
        // installed version stays 0.
        try {
            minGPMajor = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // This is the version constant compiled into the client library, not the version on the
        // device.
        long minGP = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        return new Pair<>(minGPMajor, minGP);
    }

    public static final class UriException extends Exception {
        public UriException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    public static Uri getFileUri(@NonNull final Context context, @NonNull final File file) throws UriException {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getUriFromFileProvider(context, file)
                : getUriFromFile(file);
    }

    private static final boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);

        // Both dates use the default time zone, and both year and day of year must match; day of
        // year alone would treat the same date in different years as equal.
        boolean sameDay = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);

        return sameDay;
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean isSameDay(long date1, long date2) {
        // Zero stands for no date, so it never counts as the same day as anything, not even
        // another zero.
        if(date1 == 0 || date2 == 0){
            return false;
        }
        Date d1 = new Date(date1);
        Date d2 = new Date(date2);
        return isSameDay(d1, d2);
    }

    private static Uri getUriFromFileProvider(final Context context, final File file) throws UriException {
        try {
            // The authority string must match the provider declared in the manifest, or
            // getUriForFile throws and this call fails with UriException.
            return FileProvider.getUriForFile(context, "im.twogo.gomatch.provider", file);
        } catch (final RuntimeException e) {
            throw new UriException("Could not get URI from FileProvider.", e);
        }
    }

    private static Uri getUriFromFile(final File file) throws UriException {
        try {
            return Uri.fromFile(file);
        } catch (final RuntimeException e) {
            throw new UriException("Could not get URI from File.", e);
        }
    }

    /**
     * @brief Loads an image into the view with a 300 ms cross-fade transition.
     *
     * @param $this The targeted view
     * @param url The url to load from
     */
    public static final void loadImage(@NonNull ImageView $this, @NonNull String url) {
        Intrinsics.checkNotNullParameter($this, "<this>");
        // The URL is the load source and the 300 ms fade factory is the transition; the request is
        // then started into the view.
        Glide.with($this.getContext())
            .load(url)
            .transition(DrawableTransitionOptions.withCrossFade(300))
            .into($this);
    }

    public static final void setImageById(@NonNull ImageLoaderView $this,
                                          @NonNull String imageId,
                                          int defaultImageResId) {
        Intrinsics.checkNotNullParameter($this, "<this>");
        Intrinsics.checkNotNullParameter(imageId, "imageId");
        ImageCache imageCache = ImageCache.instance;
        // With no cache instance this throws a NullPointerException rather than loading nothing.
        if (imageCache == null) {
            throw null;
        }
        // The image id is passed both as the file key and as the identifier.
        FileImageWrapper imageWrapper = new FileImageWrapper(imageCache, imageId, imageId);
        $this.setImageWrapper(imageWrapper, imageId, defaultImageResId);
    }

    public static final void setImageByIdAndHash(
            @NonNull ImageLoaderView $this,
            @NonNull String imageId,
            @NonNull String imageHash,
            int defaultImageResId) {
        Intrinsics.checkNotNullParameter($this, "<this>");
        Intrinsics.checkNotNullParameter(imageId, "imageId");
        Intrinsics.checkNotNullParameter(imageHash, "imageHash");
        ImageCache.instance.loadImageIntoView(imageId, imageHash, $this, defaultImageResId);
    }

    /**
     * Loads the image at the URL into the view.
     */
    public static final void loadImage(@NonNull ImageLoaderView $this, String url, int sizeType) {
        ImageCache.instance.loadUrlImageIntoView(null, url, $this, sizeType);
    }

    /**
     * Loads the image at the URL into the view, showing the thumbnail's image until it is there.
     */
    public static final void loadImageWithThumbnail(@NonNull ImageLoaderView $this, String url, String thumbnailUrl, int sizeType) {
        ImageCache.instance.loadUrlImageIntoView(thumbnailUrl, url, $this, sizeType);
    }

    /**
     * Resolve a theme attribute
     *
     * @param attr attribute to resolve.
     * @param resolveRefs if should resolve attribute references
     * @return resolvedAttr Resolved typedValue carrying theme attribute.
     * @deprecated
     */
    @Deprecated
    public static int resolveThemeAttribute(Context context, int attr, boolean resolveRefs) {
        TypedValue typedValue = new TypedValue();
        // When resolveRefs is false, data may hold a reference instead of a final value.
        context.getTheme().resolveAttribute(attr, typedValue, resolveRefs);
        return typedValue.data;
    }

    /**
     * Resolve a theme color
     *
     * @param attr attribute to resolve the color is expected to be expressed as.
     * @param resolveRefs if should resolve attribute references
     * @return resolvedAttr Color resolved from the given theme attribute.
     * @deprecated
     */
    @Deprecated
    public static int resolveThemeColor(Context context, int attr, boolean resolveRefs) {
        // The resolved attribute data is passed on as a color resource id, so the attribute must
        // refer to a color resource, not an inline color.
        return ContextCompat.getColor(context, resolveThemeAttribute(context, attr, resolveRefs));
    }

    /**
     * Tints the [TextView]'s compound drawables with the given color, as a ColorStateList.
     */
    public static final void setCompoundDrawableTint(@NonNull TextView $this, @ColorInt int color) {
        Intrinsics.checkNotNullParameter($this, "<this>");
        TextViewCompat.setCompoundDrawableTintList($this, ColorStateList.valueOf(color));
    }

    /**
     * Sets the given drawables as the [TextView]'s start, top, end and bottom compound drawables.
     */
    public static final void setCompoundDrawables(
            @NonNull TextView $this,
            @Nullable Drawable drawableStart,
            @Nullable Drawable drawableTop,
            @Nullable Drawable drawableEnd,
            @Nullable Drawable drawableBottom) {
        Intrinsics.checkNotNullParameter($this, "<this>");
        // All four drawables are applied on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            $this.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    drawableStart, drawableTop, drawableEnd, drawableBottom);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Before relative drawables existed, start is mapped by hand to the right side in RTL
            // layouts and to the left side otherwise.
            boolean isRtl = $this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            $this.setCompoundDrawablesWithIntrinsicBounds(
                    isRtl ? drawableEnd : drawableStart,
                    drawableTop,
                    isRtl ? drawableStart : drawableEnd,
                    drawableBottom);
        } else {
            $this.setCompoundDrawablesWithIntrinsicBounds(
                    drawableStart, drawableTop, drawableEnd, drawableBottom);
        }
    }
}
