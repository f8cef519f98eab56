/*
 * Static helpers for the app's UI and device access: crossfading views, turning chat text with a
 * leading colour code, links and *, / and _ markers into styled spans, measuring and formatting
 * storage space, resolving content and document URIs to file paths, guessing MIME types, building
 * media file names, bidi-wrapping text, and reading the current user and presence. Most helpers
 * reach the system through GoApplication.getInstance(), so the application object must exist
 * before they are called. Storage helpers check the write-storage permission and the mount state
 * before touching external storage, and some rethrow checked exceptions unchecked through
 * sneakyThrow. Text styling depends on three parallel marker arrays lining up with the TextStyle
 * enum order.
 */
package app.core2;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.chat.ContactItem;
import app.chat.ContactRepository;
import app.commands.CommandSender;
import app.connection.ConnectionManager;
import app.core.GoApplication;
import app.core.async.CallbackRunner;
import app.core.text.TextFormatter;

import im.twogo.godroid.receivers.NetworkStateReceiver;

public class AppUtils2 {

    public static int UNSET_VALUE = -100;

    /**
     * Each open marker counts only at the start of the text or right after whitespace, one of . ,
     * ! ? or another marker character, so "a*b" or "2*3" is left alone; the match may therefore
     * include that preceding character. Index 0 is *, 1 is / and 2 is _.
     */
    public static final String[] OPEN_MARKER_PATTERNS = {
            "^\\*|[\\s.,!?/_~]\\*",
            "^/|[\\s.,!?\\*_~]/",
            "^_|[\\s.,!?\\*/~]_"
    };

    /**
     * A close marker counts only at the end of the text or when followed by whitespace, that
     * punctuation or another marker character, so in "*bold*x" the second star does not close and
     * the text stays plain.
     */
    public static final String[] CLOSE_MARKER_PATTERNS = {
            "\\*$|\\*[\\s.,!?/_~]",
            "/$|/[\\s.,!?\\*_~]",
            "_$|_[\\s.,!?\\*/~]"
    };

    /**
     * Length of each marker character, used to step back from the end of an open match to where
     * the plain text ends and to skip past a close marker; these three arrays and the first three
     * TextStyle values must keep the same length and order.
     */
    public static final int[] MARKER_LENGTHS = {
            1, 1, 1
    };

    /**
     * Fades newView in and oldView out, 300 ms each; a view already in the target state is left
     * alone.
     */
    public static void crossfadeViews(final View newView, final View oldView) {
        if (newView.getVisibility() != View.VISIBLE) {
            // Starting at alpha 0 before making the view visible avoids showing it at full opacity
            // for a frame.
            newView.setAlpha(0.0f);
            newView.setVisibility(View.VISIBLE);
            final ViewPropertyAnimator animator = newView.animate();
            if (animator != null) {
                // A view reuses the same animator, so setListener(null) clears any listener left
                // from an earlier fade-out that would otherwise also act when this fade-in ends.
                animator.alpha(1.0f).setDuration(300L).setListener(null);
            } else {
                newView.setVisibility(View.VISIBLE);
            }
        }

        if (oldView.getVisibility() == View.VISIBLE) {
            final ViewPropertyAnimator animator = oldView.animate();
            if (animator != null) {
                // The old view only fades to transparent here and HideOnEndListener is handed the
                // view for when the fade ends; without an animator it is set GONE at once.
                animator.alpha(0.0f).setDuration(300L)
                        .setListener(new HideOnEndListener(oldView));
            } else {
                oldView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the account manager lists at least one account of type "com.google".
     */
    @Deprecated
    public static boolean hasGoogleAccount() {
        final AccountManager accMan = AccountManager.get(GoApplication.getInstance());
        final Account[] accounts = accMan.getAccountsByType("com.google");
        return accounts.length >= 1;
    }

    /**
     * Returns whether primary external storage is in the MEDIA_MOUNTED state. Without the
     * write-storage permission it throws MissingPermissionException, which sneakyThrow passes on
     * unchanged, so callers see that exception rather than false.
     */
    public static boolean isExternalStorageMounted() throws InvalidJidException, InvalidUsernameException {
        try {
            if (!hasStoragePermission()) {
                throw new MissingPermissionException("Get permission to check external storage state!");
            }
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Default chat formatting: the colour code and markers are applied, but links are not added.
     */
    public static CharSequence formatText(final CharSequence input) {
        return formatStyledText(input, false, false, true);
    }

    /**
     * Works in a fixed order: a leading colour code is stripped, links are optionally added, each
     * marker style is applied, and the colour span goes over the whole result last so it covers
     * all styled text. Null or empty input is returned as is. noFormat strips a valid colour code
     * without colouring; noStyle skips the marker stage.
     */
    public static CharSequence formatStyledText (final CharSequence input,
                                                 final boolean noFormat,
                                                 final boolean noStyle,
                                                 final boolean preventLinkification) {
        CharSequence result = input;
        if (input != null && input.length() != 0) {
            int color = 0;
            // A leading backtick followed by a color code selects the text color
            if (input.charAt(0) == '`' && input.length() > 1) {
                final char colorChar = input.charAt(1);
                // A code counts only when TextFormatter.parseInt accepts the single character
                // after the backtick; on NumberParseException the backtick and that character stay
                // in the text and no colour is used. With noFormat the parse still decides whether
                // the two characters are removed.
                try {
                    if (noFormat) {
                        TextFormatter.parseInt(String.valueOf(colorChar));
                        result = input.subSequence(2, input.length());
                    } else {
                        color = TextFormatter.parseInt(String.valueOf(colorChar));
                        result = input.subSequence(2, input.length());
                    }
                } catch (TextFormatter.NumberParseException ex) {
                    color = 0;
                }
            }

            // Linkify, unless prevented.
            if (!preventLinkification && isNotEmpty(result)) {
                final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(result);
                Linkify.addLinks(stringBuilder, URL_PATTERN, "http://", null, null);
                result = stringBuilder;
            }

            // Format the optionally color-adjusted result
            if (!noStyle) {
                for (int i = 0; i < OPEN_MARKER_PATTERNS.length; i += 1) {
                    final String openPrefix = OPEN_MARKER_PATTERNS[i];
                    final String closePrefix = CLOSE_MARKER_PATTERNS[i];
                    final int prefixLength = MARKER_LENGTHS[i];
                    // Relies on the enum order matching the marker arrays: index 0 is BOLD, 1
                    // ITALIC and 2 UNDERLINE, so NORMAL is never picked by this loop.
                    final TextStyle type = TextStyle.values()[i];

                    if (result != null && result.length() != 0) {
                        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

                        final Pattern openPatternRegex = Pattern.compile(openPrefix);
                        final Pattern closePatternRegex = Pattern.compile(closePrefix);
                        final Matcher openMatcher = openPatternRegex.matcher(result);
                        final Matcher closeMatcher = closePatternRegex.matcher(result);

                        // lastEnd marks how much of result is already copied; each search restarts
                        // there, so text already consumed in this pass is not searched again.
                        int lastEnd = 0;
                        while (openMatcher.find(lastEnd)) {
                            // Worked example for "a *b* c": the open match is " *" at 1..3, so
                            // markerStart is 3 and textStart is 2, keeping the space; the close
                            // match "* " starts at 4, so "b" is styled, lastEnd becomes 5 and " c"
                            // is copied afterwards, giving "a b c".
                            final int markerStart = openMatcher.end();
                            final int textStart = markerStart - prefixLength;
                            // With no close marker after the open one the loop stops, and the rest
                            // of the text, open marker included, is copied unchanged below.
                            if (closeMatcher.find(markerStart)) {
                                final int markerStop = closeMatcher.start();
                                final CharacterStyle span;
                                switch (type) {
                                    case BOLD:
                                        span = new StyleSpan(Typeface.BOLD);
                                        break;
                                    case ITALIC:
                                        span = new StyleSpan(Typeface.ITALIC);
                                        break;
                                    case UNDERLINE:
                                        span = new UnderlineSpan();
                                        break;
                                    case NORMAL:
                                    default:
                                        span = new StyleSpan(Typeface.NORMAL);
                                        break;
                                }
                                stringBuilder.append(result.subSequence(lastEnd, textStart));
                                final CharSequence toFormat = result.subSequence(markerStart, markerStop);
                                final SpannableStringBuilder span2 = new SpannableStringBuilder(toFormat);
                                span2.setSpan(span, 0, span2.length(), 0);
                                stringBuilder.append(span2);

                                // Skips the close marker character but keeps the character after
                                // it, which the close pattern matched only as context.
                                lastEnd = markerStop + prefixLength;
                            } else {
                                break;
                            }
                        }
                        stringBuilder.append(result.subSequence(lastEnd, result.length()));

                        result = stringBuilder;
                    }
                }
            }

            // A colour of 0 means none; a parsed value outside BUBBLE_COLORS falls back to its
            // first entry.
            if (color != 0) {
                SpannableStringBuilder messageBuilder = new SpannableStringBuilder(result);
                final int resolvedColor;
                if (color >= 0 && color < TextFormatter.BUBBLE_COLORS.length) {
                    resolvedColor = TextFormatter.BUBBLE_COLORS[color];
                } else {
                    resolvedColor = TextFormatter.BUBBLE_COLORS[0];
                }
                messageBuilder.setSpan(
                        new ForegroundColorSpan(resolvedColor),
                        0, result.length(), 0
                );
                result = messageBuilder;
            }
        }
        return result;
    }

    /**
     * Binary units: the exponent is the whole part of log base 1024 of bytes and picks the prefix
     * letter. For 1536 bytes exp is 1 and the result is "1.5 kB"; 1023 takes the first branch as
     * "1023 B", as does any negative count. Locale.US keeps the decimal separator a dot.
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int unit = 1024;
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = "" + ("kMGTPE").charAt(exp - 1);
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * Resolves the appcompat actionBarSize attribute from the context's theme in pixels, or 0 when
     * the theme does not define it; the TypedArray is recycled once read.
     */
    public static int getActionBarHeight(Context context) {
        int[] attrs = new int[] { R.attr.actionBarSize };
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs);
        int res = (int) arr.getDimension(0, 0);
        arr.recycle();
        return res;
    }

    /**
     * Free bytes available on the file system holding path, or 0 for a null or empty path. A path
     * StatFs rejects becomes an IOException that sneakyThrow throws although the method declares
     * none.
     */
    @SuppressLint("NewApi")
    public static long getAvailableBytes(String path) {
        try {
            long res = 0;
            if (isNotEmpty(path)) {
                final StatFs stats;
                try {
                    stats = new StatFs(path);
                } catch (IllegalArgumentException e) {
                    throw new IOException(e);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Before API 18 only int getters exist; casting the block size to long before
                    // multiplying keeps large volumes from overflowing int, e.g. 1,000,000 blocks
                    // of 4096 bytes is 4,096,000,000, beyond Integer.MAX_VALUE.
                    res = stats.getAvailableBlocks() * (long) stats.getBlockSize();
                } else {
                    res = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
                }
            }
            return res;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Free space on primary external storage in whole megabytes, truncated, so 5,000,000 bytes
     * gives 4; 0 when storage is not mounted, while the missing-permission exception from
     * isExternalStorageMounted propagates.
     */
    public static long getExternalStorageFreeMb() throws InvalidJidException, InvalidUsernameException, IOException {
        if (isExternalStorageMounted()) {
            return AppUtils2.getAvailableBytes(Environment.getExternalStorageDirectory().getPath()) / (1024 * 1024);
        } else {
            return 0;
        }
    }

    /**
     * Derived from the megabyte figure, so it has only whole-megabyte precision: 4 MB gives 4096.
     */
    public static long getAvailableStorageKb() throws InvalidJidException, InvalidUsernameException, IOException {
        return getExternalStorageFreeMb() * 1024L;
    }

    /**
     * Returns the stored value, or an empty string when none has been saved.
     */
    public static String getSavedFacebookId() {
        return AppPrefs.getString("fcebook_id", "");
    }

    /**
     * Same calculation as getAvailableBytes but for the file system's total size, and it declares
     * the IOException for a rejected path.
     */
    @SuppressLint("NewApi")
    public static long getTotalBytes(String path) throws IOException {
        long res = 0;
        if (isNotEmpty(path)) {
            final StatFs stats;
            try {
                stats = new StatFs(path);
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                res = stats.getBlockCount() * (long) stats.getBlockSize();
            } else {
                res = stats.getBlockCountLong() * stats.getBlockSizeLong();
            }
        }
        return res;
    }

    /**
     * Prefers the stored "user_jid", otherwise builds one from the stored username; returns null
     * when neither is stored, so callers must handle null.
     */
    public static Jid getCurrentUser() {
        final String jid = AppPrefs.getString("user_jid", "");
        if (isNotEmpty(jid)) {
            return new Jid(jid);
        } else {
            final String username = AppPrefs.getString("username", "");
            if (isNotEmpty(username)) {
                return Jid.fromUsername(username);
            } else {
                return null;
            }
        }
    }

    /**
     * Wraps input in Unicode directional marks so its direction does not garble the surrounding
     * text. The formatter uses a right-to-left context only when the caller asks for rtl and the
     * locale is judged right-to-left, e.g. rtl true on an English locale still gives a
     * left-to-right context.
     */
    public static String formatForDirection(final String input, final boolean rtl) {
        final boolean defaultIsRtl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final Resources rs = GoApplication.getInstance().getResources();
            // From API 17 a boolean resource decides the default direction.
            defaultIsRtl = rs.getBoolean(im.twogo.gomatch.R.bool.is_right_to_left);
        } else {
            final Locale locale = Locale.getDefault();
            final String localeName = locale.getDisplayName();
            // Check display language name
            if (localeName.length() >= 1) {
                // Earlier releases judge by the first letter of the locale's display name, so a
                // display name written in Hebrew or Arabic script counts as right-to-left.
                final byte directionality = Character.getDirectionality(localeName.charAt(0));
                if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                        directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    defaultIsRtl = true;
                } else {
                    defaultIsRtl = false;
                }
            } else {
                // Check these languages
                final String defaultLanguage = locale.getLanguage();
                if (defaultLanguage.equals("ar") || defaultLanguage.equals("dv") ||
                        defaultLanguage.equals("fa") || defaultLanguage.equals("ha") ||
                        defaultLanguage.equals("he") || defaultLanguage.equals("iw") ||
                        defaultLanguage.equals("ji") || defaultLanguage.equals("ps") ||
                        defaultLanguage.equals("ur") || defaultLanguage.equals("yi")) {
                    defaultIsRtl = true;
                } else {
                    defaultIsRtl = false;
                }
            }
        }

        BidiFormatter match;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            match = BidiFormatter.getInstance(rtl && defaultIsRtl);
        } else {
            match = BidiFormatter.getInstance(rtl && defaultIsRtl);
        }

        // The true argument asks unicodeWrap to isolate the text so its direction does not leak
        // into what follows it.
        final CharSequence prepCharSequence = match.unicodeWrap(input, true);
        return prepCharSequence.toString();
    }

    /**
     * Reads the "_data" column of the first row, or returns null when the cursor is null or empty;
     * finally closes the cursor even if the column lookup throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static boolean hasSystemFeature2(String what) {
        return GoApplication.getInstance().getPackageManager().hasSystemFeature(what);
    }

    /**
     * Returns the part after the last "/": "a/b/c.jpg" gives "c.jpg", a name without a slash comes
     * back unchanged, null or empty is returned as given, and "a/b/" gives "b" because split drops
     * trailing empty strings.
     */
    public static String getFileName(String filePath) {
        if (!isNotEmpty(filePath)) {
            return filePath;
        }
        String[] filePathSplit = filePath.split("/");
        if (filePathSplit.length > 1) {
            return filePathSplit[filePathSplit.length - 1];
        } else {
            return filePath;
        }
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    @SuppressLint("NewApi")
    public static String getPathFromUri(final Context context, final Uri uri) {

        // Document URIs exist only from API 19, so older releases go straight to the scheme
        // checks.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // External storage document ids look like "primary:DCIM/x.jpg"; only the primary
                // volume is mapped to a path, so an id for another volume falls through to the
                // final null.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            // DownloadsProvider
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri;
                try {
                    // Download ids must be numeric; a non-numeric id returns null instead of
                    // letting NumberFormatException escape.
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                } catch (NumberFormatException e) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);
            }
            // MediaProvider
            else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids pair a type with a row id, e.g. "image:42" queries the images
                // table for _id 42.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                final Uri contentUri;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = null;
                }

                // For an unknown media type contentUri is null, and no path is returned.
                if (contentUri == null) {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Return the remote address
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                return uri.getLastPathSegment();
            }
            // Any other content URI is looked up through its "_data" column.
            return getDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Gets the mime type for a given file path.
     * @param path The file path, may be null or empty.
     * @return The mime type as string or null.
     */
    public static String getMimeType(String path) {
        // The text after the last dot, lowercased, is the extension: "photo.JPG" looks up "jpg". A
        // path with no dot or ending in a dot has no extension and returns null, as does an
        // extension MimeTypeMap does not know.
        String mimeType = null;
        String extension;
        int dotIdx;
        if (isNotEmpty(path)
                && (dotIdx = path.lastIndexOf('.') + 1) <= path.length()
                && dotIdx > 0) {
            extension = path
                    .substring(dotIdx)
                    .toLowerCase(Locale.US);
        } else {
            extension = null;
        }
        if (isNotEmpty(extension)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Create a path where we will place our picture/video in the user's
     * public pictures directory.
     * @param type the file type (0 for image, 1 for video).
     * @return The file, or null if it can't be created. */
    public static File createMediaFile(final int type) throws InvalidJidException, InvalidUsernameException {
        // Returns null when storage is not mounted, the pictures subfolder cannot be made, or type
        // is neither 0 nor 1; missing permission throws from isExternalStorageMounted. Only the
        // File object is built; nothing is written to disk. The name is IMG_ or VID_ plus the
        // local time as yyMMdd_HHmmss.
        if (!isExternalStorageMounted()) {
            return null;
        }
        final File destinationParent = getPicturesDirectory();
        if (destinationParent == null) {
            return null;
        }
        final String _parent = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES).toString();
        final String timeStamp = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US).format(new Date());
        final File res;
        if (type == 0) {
            res = new File(destinationParent.getPath()
                    + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if (type == 1) {
            res = new File(destinationParent.getPath()
                    + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        res.getAbsolutePath();
        return res;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates: 10 dp at 480 dpi is 30 px, and
     * 1.5 dp at 160 dpi is 1 px.
     */
    public static int dpToPx(double dp) {
        int densityDpi = GoApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
        int px = (int)(dp * densityDpi / 160D);
        return px;
    }

    /**
     * Checks, if an application, which is allowed to handle the intent, is installed.
     * @param intent The intent.
     * @return True, if any activity can handle the intent, false otherwise.
     */
    public static boolean isIntentAvailable(Intent intent) {
        final PackageManager pm = GoApplication.getInstance().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones an
        // implicit startActivity can reach.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfo.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * A fixed subfolder of the public Pictures directory, created when missing; returns null if
     * mkdirs fails.
     */
    public static File getPicturesDirectory() {
        // Get the directory for the user's public pictures directory.
        final File destinationParent = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Acme Images");
        if (!destinationParent.exists()) {
            if (!destinationParent.mkdirs()) {
                return null;
            }
        }
        return destinationParent;
    }

    @SuppressLint("NewApi")
    public static int getScreenHeight() {
        Point size = new Point();
        WindowManager w = (WindowManager) GoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getSize(size);
        return size.y;
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth() {
        Point size = new Point();
        WindowManager w = (WindowManager) GoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Receives the presence that sendPresence hands back.
     */
    public static abstract class ResultCallback {

        public abstract void onResult (final ContactItem.Presence presence);
    }

    public static boolean isNotEmpty(final CharSequence input) {
        return input != null && input.length() != 0;
    }

    /**
     * Only the positive button removes the contact, deferred through ContactRepository; cancel has
     * no listener, so it only dismisses the dialog.
     */
    public static void showUnmatchDialog(final Context context, final Jid jid, final String username) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String message = context.getString(im.twogo.gomatch.R.string.contacts_umatch_contact, username);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(im.twogo.gomatch.R.string.contacts_unmatch), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactRepository.INSTANCE.removeContactDeferred(jid);
            }
        });
        builder.setNegativeButton(context.getString(android.R.string.cancel), null);
        builder.show();
    }

    /**
     * Set margins to any view.
     */
    public static void setMargins2(View v, int l, int t, int r, int b) {
        // Only views whose layout params carry margins are changed; other views are left
        // untouched. requestLayout makes the new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * A null vibrator, as when none could be obtained, does nothing.
     */
    public static void vibrate(Vibrator vibrator, long millis) {
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }

    public static boolean hasLocationPermission() throws InvalidUsernameException {
        return ContextCompat.checkSelfPermission(GoApplication.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(GoApplication.getInstance(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Registers the receivers an activity needs while it lives (the connectivity change receiver)
     * and returns them for unregisterAppReceivers.
     */
    public static List<BroadcastReceiver> registerAppReceivers(Activity activity) {
        // The caller keeps the returned list and passes it to unregisterAppReceivers on the same
        // activity; unregistering a receiver twice throws IllegalArgumentException.
        final List<BroadcastReceiver> receivers = new ArrayList<>();
        final BroadcastReceiver networkReceiver = new NetworkStateReceiver();
        activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receivers.add(networkReceiver);
        return receivers;
    }

    /**
     * A null list, as when registerAppReceivers was never reached, does nothing.
     */
    public static void unregisterAppReceivers(Activity activity, List<BroadcastReceiver> receivers) {
        if (receivers != null) {
            for (BroadcastReceiver receiver : receivers) {
                activity.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * The exception is only recorded, as are the other username errors in the app.
     */
    public static void handleInvalidUsername(InvalidUsernameException e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * A presence to save came from the server or the connection state and is only stored; any
     * other presence is the app's own change and is sent to the server as "P". The callback then
     * gets the presence on the calling thread.
     */
    public static void sendPresence(final ContactItem.Presence presence, final ResultCallback callback, final boolean saveToAppPrefs) {
        // presence.code is both the value stored under "presence" and the argument sent with "P".
        if (saveToAppPrefs) {
            AppPrefs.putString("presence", presence.code);
        } else {
            CommandSender.send(ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, "P", presence.code);
        }
        new CallbackRunner(callback, presence).run();
    }

    /**
     * Creates the app's media folders on external storage, once it is mounted and the storage
     * permission is granted; otherwise nothing happens.
     */
    public static void refreshStorageState() {
        if (hasStoragePermission() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            MediaStorage.getVoiceNotesDir();
            MediaStorage.getProfilePicturesDir();
            MediaStorage.getSharedImagesDir();
            MediaStorage.getFilesFolder();
            MediaStorage.getVideosDir();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final Pattern URL_PATTERN = Pattern.compile(
            "(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)"
                    + "(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+" +
                    "(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>???"
                    + "\u201c\u201d\u2018\u2019]))"
    );

    /**
     * Order matters: formatStyledText picks a style by its marker array index.
     */
    public enum TextStyle {
        BOLD,
        ITALIC,
        UNDERLINE,
        NORMAL,
    }
}
