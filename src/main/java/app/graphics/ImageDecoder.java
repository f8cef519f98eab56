package app.graphics;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import app.core2.AppUtils2;
import app.core2.MediaStorage;
import image.blur.BitmapFilter;

/**
 * Reads, decodes, scales, crops and rounds images for sharing, cropping and the image cache.
 */
public class ImageDecoder {
    /**
     * Longest side of an image that is shared or cropped; larger images are scaled down.
     */
    public static final int MAX_SIZE = 1280;

    public enum ScaleType {
        CENTRE_CROP
    }

    /**
     * Size, EXIF rotation in degrees and MIME type of an image, read without decoding its pixels.
     */
    public static class ImageInfo {
        public final int width;
        public final int height;
        public final int rotation;
        public final String mimeType;

        public ImageInfo(int width, int height, int rotation, String mimeType) {
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.mimeType = mimeType;
        }
    }

    /**
     * Returns null when the content is not an image.
     */
    public static ImageInfo readInfo(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            return new ImageInfo(options.outWidth, options.outHeight, rotation(new ExifInterface(in)), options.outMimeType);
        }
    }

    public static ImageInfo readImageInfo(ContentResolver resolver, Uri uri) throws IOException {
        return readInfo(resolver, uri);
    }

    public static ImageInfo readInfoFromPath(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new ImageInfo(options.outWidth, options.outHeight, rotation(new ExifInterface(path)), options.outMimeType);
    }

    public static int rotation(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Width and height of the image file at path; an unreadable file gives an empty rect.
     */
    public static Rect readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * A rotated, too large or non-JPEG image is written again before it is shared.
     */
    public static boolean requiresRewrite(ImageInfo info) {
        return info.rotation != 0 || Math.max(info.width, info.height) > MAX_SIZE || !"image/jpeg".equals(info.mimeType);
    }

    /**
     * Decodes the image upright and no larger than MAX_SIZE on its longest side.
     */
    public static Bitmap decodeBitmap(ContentResolver resolver, Uri uri, ImageInfo info) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return fit(BitmapFactory.decodeStream(in, null, sampled(info)), info);
        }
    }

    public static String copyFromUri(ContentResolver resolver, Uri uri, String fileName, ImageInfo info) throws IOException {
        return MediaStorage.saveBitmap(MediaStorage.getSharedImagesDir(), fileName, decodeBitmap(resolver, uri, info), Bitmap.CompressFormat.JPEG, 90, true);
    }

    public static String copyFromPath(String path, String fileName, ImageInfo info) throws IOException {
        Bitmap bitmap = fit(BitmapFactory.decodeFile(path, sampled(info)), info);
        return MediaStorage.saveBitmap(MediaStorage.getSharedImagesDir(), fileName, bitmap, Bitmap.CompressFormat.JPEG, 90, true);
    }

    public static BitmapFactory.Options sampled(ImageInfo info) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(info.width, info.height) / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        return options;
    }

    public static Bitmap fit(Bitmap bitmap, ImageInfo info) throws IOException {
        if (bitmap == null) {
            throw new IOException("Unable to decode image.");
        }
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postRotate(info.rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves a 120dp square thumbnail of the image at filePath in the app's files under thumbName.
     */
    public static void createThumbnail(String thumbName, String filePath) throws IOException {
        int size = AppUtils2.dpToPx(120.0);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Unable to decode image.");
        }
        MediaStorage.saveJpeg(thumbName, scale(bitmap, size, size, ScaleType.CENTRE_CROP, rotation(new ExifInterface(filePath))));
    }

    /**
     * Scales the bitmap to fill width x height, cutting off what sticks out, then turns it by
     * rotation degrees.
     */
    public static Bitmap scale(Bitmap source, int width, int height, ScaleType scaleType, int rotation) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2, (height - source.getHeight() * scale) / 2);
        matrix.postRotate(rotation, width / 2f, height / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The largest square centred in bounds.
     */
    public static Rect squareCrop(Rect bounds) {
        int side = Math.min(bounds.width(), bounds.height());
        int left = bounds.left + (bounds.width() - side) / 2;
        int top = bounds.top + (bounds.height() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * Runs the filters in order; a filter that fails ends the chain with null.
     */
    public static Bitmap applyFilters(LinkedList<BitmapFilter> filters, Bitmap bitmap) {
        for (BitmapFilter filter : filters) {
            if (bitmap == null) {
                break;
            }
            bitmap = filter.apply(bitmap);
        }
        return bitmap;
    }

    /**
     * Format of the images the cache writes itself.
     */
    public static Bitmap.CompressFormat getCompression() {
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * Size in pixels asked of the server for an image: the screen width.
     */
    public static int getImageSize() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static Bitmap roundBitmap(Resources resources, Bitmap bitmap) {
        return transformBitmap(bitmap, 0);
    }

    /**
     * A copy of the bitmap with corners of the given radius; 0 or less gives a circle (an oval for
     * a bitmap that is not square).
     */
    public static Bitmap transformBitmap(Bitmap bitmap, int cornerRadius) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = cornerRadius > 0 ? cornerRadius : Math.max(bitmap.getWidth(), bitmap.getHeight());
        new Canvas(result).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return result;
    }
}
