package app.image.loader;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.chat.ContactItem;
import app.chat.ContactRepository;
import app.chat.FileSink;
import app.chat.LoginStartListener;
import app.chat.RecordingManager;
import app.chat.ThumbnailCache.ViewMode;
import app.commands.EventLogger;
import app.connection.ConnectionManager;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.core2.MediaStorage;
import app.core2.PacketSender;
import app.core2.PriorityFutureTask;
import app.core2.Triple;
import app.graphics.BitmapDrawableWrapper;
import app.graphics.ImageDecoder;
import contracts.ImageCallback;

/**
 * Memory and disk cache of profile images (fetched with IG), album images (fetched with IG2) and
 * local files, the in-memory profile albums with their listeners, and the uploads of the own
 * profile and album photos (IS chunks, then PIU or PAIU2). Views register with addImageCallback and
 * hear through onImageReady when an image they wait for is ready.
 */
public class ImageCache {
    public static final ImageCache instance = new ImageCache();
    public static final ImageCache INSTANCE = instance;

    public final Object lock = new Object();

    /**
     * Decoded bitmaps, an eighth of the heap at most; a bitmap dropped from here is freed once no
     * view shows it.
     */
    public final LruCache<String, BitmapDrawableWrapper> bitmapCache = new LruCache<String, BitmapDrawableWrapper>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, BitmapDrawableWrapper value) {
            return value.getBitmap().getByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, BitmapDrawableWrapper oldValue, BitmapDrawableWrapper newValue) {
            if (oldValue != newValue) {
                oldValue.setCached(false);
            }
        }
    };
    /**
     * Paths being decoded.
     */
    public final Set<String> pendingKeys = new HashSet<>();
    public final Map<String, ImageNames> imageInfos = new HashMap<>();
    public final Map<Integer, LoadSession> albumsById = new HashMap<>();
    public final Map<Jid, LoadSession> albumsByUser = new HashMap<>();
    public final Map<ProfileAlbumListener, Jid> albumListeners = new HashMap<>();
    public final Map<Integer, ImageCallback> imageCallbacks = new HashMap<>();
    public final app.image.loader.ImageCallback profileImages = new app.image.loader.ImageCallback(this);
    public volatile boolean uploadingProfileImage;

    // region images

    public static void notifyImageReady(ImageCache cache, String callbackKey) {
        List<ImageCallback> callbacks;
        synchronized (cache.lock) {
            callbacks = new ArrayList<>(cache.imageCallbacks.values());
        }
        for (ImageCallback callback : callbacks) {
            callback.onImageReady(callbackKey);
        }
    }

    public void addImageCallback(int viewIdentifier, ImageCallback callback) {
        synchronized (lock) {
            imageCallbacks.put(viewIdentifier, callback);
        }
    }

    public void removeImageCallback(int viewIdentifier) {
        synchronized (lock) {
            imageCallbacks.remove(viewIdentifier);
        }
    }

    public BitmapDrawableWrapper getCachedBitmap(String cacheKey) {
        return bitmapCache.get(cacheKey);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns null when the file can't be decoded.
     */
    public static BitmapDrawableWrapper decodeBitmapFile(String path, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new BitmapDrawableWrapper(GoApplication.getInstance().getResources(), bitmap);
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static void execute(Runnable task) {
        BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
        executor.executor.execute(new PriorityFutureTask(executor, task, 10));
    }

    /**
     * Runs the decode task unless the file at path is being decoded already.
     */
    public void decode(String path, Runnable task) {
        synchronized (lock) {
            if (!pendingKeys.add(path)) {
                return;
            }
        }
        execute(task);
    }

    /**
     * Returns the cached bitmap, or null while the whole file is decoded into the cache.
     */
    public static BitmapDrawableWrapper queueImageFetch(ImageCache cache, String cacheKey, String path, String callbackKey, Bitmap.Config config) {
        BitmapDrawableWrapper cached = cache.getCachedBitmap(cacheKey);
        if (cached == null) {
            cache.decode(path, new CacheRereadTask(cache, path, config, cacheKey, callbackKey));
        }
        return cached;
    }

    /**
     * Name in the app's files of a profile image in the given version.
     */
    public static String imageFileName(String imageId, ViewMode mode) {
        switch (mode) {
            case THUMBNAIL:
                return ImageFile.thumbnailName(imageId);
            case MAXIMISED:
                return ImageFile.maximisedName(imageId);
            default:
                return ImageFile.cardFileName(imageId);
        }
    }

    /**
     * Returns the cached bitmap of a profile image; otherwise decodes its file at path, or asks the
     * server for it when the file is not there or still being written.
     */
    public BitmapDrawableWrapper loadProfileImage(String cacheKey, String path, String imageId, ViewMode mode, String callbackKey, Runnable decodeTask) {
        BitmapDrawableWrapper cached = getCachedBitmap(cacheKey);
        if (cached == null) {
            String fileName = new File(path).getName();
            if (fileExists(path) && !profileImages.contains(fileName)) {
                decode(path, decodeTask);
            } else {
                profileImages.fetch(imageId, mode, fileName, callbackKey);
            }
        }
        return cached;
    }

    /**
     * Returns the cached bitmap of an album image; otherwise, unless it is being downloaded,
     * decodes its file or downloads it with IG2 (mode 0 the thumbnail, 1 the maximised version,
     * 2 the card).
     */
    public BitmapDrawableWrapper loadAlbumImage(String cacheKey, String path, AlbumImageWrapper image, int mode, Runnable decodeTask) {
        BitmapDrawableWrapper cached = getCachedBitmap(cacheKey);
        if (cached == null && !RecordingManager.INSTANCE.isRecording(image.key, mode)) {
            if (fileExists(path)) {
                decode(path, decodeTask);
            } else {
                String tag = mode == 0 ? ImageNames.thumbName(image.key) : ImageNames.maxName(image.key);
                if (image.albumId >= 0) {
                    queueAlbumImageDownload(this, tag, image.albumId, image.sortOrder, image.key, image.hash, path, mode);
                } else {
                    RecordingManager.INSTANCE.startRecording(new CompletionListener(this, tag, image.key, image.hash, path), mode, ImageDecoder.getImageSize());
                }
            }
        }
        return cached;
    }

    /**
     * Downloads an image of an album slot, marking the slot busy until the download ends.
     */
    public static void queueAlbumImageDownload(ImageCache cache, String tag, int albumId, int sortOrder, String photoKey, String hash, String path, int mode) {
        if (mode == 1) {
            cache.setImageSelected(albumId, sortOrder, true);
        } else {
            cache.setImageFlagged(albumId, sortOrder, true);
        }
        RecordingManager.INSTANCE.startRecording(new StatusListener(cache, tag, photoKey, hash, path, mode, albumId, sortOrder), mode, ImageDecoder.getImageSize());
    }

    /**
     * One part of a profile image the server sends after IG.
     */
    public void writeImageChunk(String imageId, ViewMode mode, short parts, short partId, int totalSize, byte[] data) {
        profileImages.writePart(imageFileName(imageId, mode), parts, partId, data);
    }

    /**
     * The square crop of a profile image, as the server gives it (IGR).
     */
    public void registerImageRect(String imageId, ViewMode mode, Rect rect) {
        ImageNames names = new ImageNames(mode == ViewMode.THUMBNAIL ? ImageFile.thumbnailName(imageId) : ImageFile.maximisedName(imageId), rect);
        synchronized (lock) {
            imageInfos.put(names.name, names);
        }
        ChatDatabase.insertImageMetadata(names);
    }

    public void loadFileImageIntoView(String imageId, ImageCallback view, int sizeType) {
        view.setImageWrapper(new FileImageWrapper(this, imageId, imageId), imageId, sizeType);
    }

    /**
     * Shows a local image file.
     */
    public void loadUrlImageIntoView(String url, String path, ImageCallback view, int sizeType) {
        view.setImageWrapper(new ThumbnailRequest(this, path), path, sizeType);
    }

    public void loadImageIntoView(String imageId, String hash, ImageCallback view, int sizeType) {
        view.setImageWrapper(new AlbumImageWrapper(this, imageId, hash, -1, -1), sizeType == 0 ? ImageNames.thumbName(imageId) : ImageNames.maxName(imageId), sizeType);
    }

    public void loadAlbumImageIntoView(ProfileImage image, ImageCallback view, int sizeType) {
        view.setImageWrapper(new AlbumImageWrapper(this, image.caption, image.fileName, image.id, image.sortOrder), sizeType == 0 ? ImageNames.thumbName(image.caption) : ImageNames.maxName(image.caption), sizeType);
    }

    public void clearBitmapCache() {
        bitmapCache.evictAll();
    }

    public void clear() {
        synchronized (lock) {
            pendingKeys.clear();
            imageInfos.clear();
            albumsById.clear();
            albumsByUser.clear();
            uploadingProfileImage = false;
        }
        profileImages.clearAll();
        clearBitmapCache();
    }

    public void clearCache() {
        clear();
    }

    /**
     * Deletes the files of an album image.
     */
    public void deleteImageFiles(String photoKey) {
        for (String path : new String[]{Ig2ImageFile.ig2MaximisedPath(photoKey), Ig2ImageFile.ig2ThumbnailPath(photoKey), Ig2ImageFile.ig2CardPath(photoKey)}) {
            bitmapCache.remove(path);
            new File(path).delete();
        }
    }

    public void sweepWebpFiles() {
        for (File file : GoApplication.getInstance().getFilesDir().listFiles()) {
            if (file.getName().endsWith(".webp")) {
                file.delete();
            }
        }
    }

    /**
     * Deletes cached image files that can't be read as images.
     */
    public void removeInvalidImages() {
        for (File file : GoApplication.getInstance().getFilesDir().listFiles()) {
            String name = file.getName();
            boolean image = name.endsWith("_THUMBNAIL") || name.endsWith("_MAXIMISED") || name.endsWith("_CARD");
            if (image && !profileImages.contains(name) && ImageDecoder.readBounds(file.getPath()).isEmpty()) {
                file.delete();
            }
        }
    }

    public static boolean copyToPublicStorage(String path, String fileName) {
        try {
            return MediaStorage.copyStreamToFile(new FileInputStream(path), new File(MediaStorage.getProfilePicturesDir(), fileName)) != null;
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    public boolean copyImageToPublicStorage(String imageId) {
        return copyToPublicStorage(ImageFile.maximisedPath(imageId), "IMG_" + imageId + ".jpg");
    }

    // endregion

    // region profile image

    public void setProfileImageId(String imageId) {
        AppPrefs.putString("profileImageId", imageId);
        uploadingProfileImage = false;
    }

    public String getProfileImageId(Jid jid) {
        if (jid.equals(AppUtils2.getCurrentUser())) {
            return AppPrefs.getString("profileImageId", "");
        }
        ContactItem contact = ContactRepository.INSTANCE.getContact(jid);
        return contact == null ? null : contact.imageId;
    }

    public void setReady(boolean uploading) {
        uploadingProfileImage = uploading;
    }

    /**
     * True while the owner's new profile photo is being uploaded.
     */
    public boolean isImageBusy(String imageId, boolean owner) {
        return owner && uploadingProfileImage;
    }

    public boolean isImageCachedOrReady(String imageId, boolean owner) {
        return isImageBusy(imageId, owner);
    }

    /**
     * Uploads the file as the new profile photo cropped to rect, once logged in.
     */
    public void startLoggedInDownload(String path, Rect rect) {
        upload(new PacketSender(path, 0, AppUtils2.getCurrentUser(), null, true, rect));
    }

    public static void upload(PacketSender sender) {
        if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
            sender.start();
        } else {
            LoginStartListener.INSTANCE.pendingService = sender;
        }
    }

    // endregion

    // region profile albums

    public LoadSession getAlbum(Jid user) {
        synchronized (lock) {
            LoadSession session = albumsByUser.get(user);
            if (session == null) {
                session = new LoadSession(false);
                albumsByUser.put(user, session);
                albumsById.put(session.albumId, session);
            }
            return session;
        }
    }

    public void addListener(Jid user, ProfileAlbumListener listener) {
        LoadSession session;
        synchronized (lock) {
            albumListeners.put(listener, user);
            session = getAlbum(user);
        }
        listener.setLocalAlbumId(session.albumId);
        if (session.active || session.failed) {
            notifyAlbumChanged(session.albumId);
        } else {
            fetchAlbumAsync(user);
        }
    }

    public void removeListener(ProfileAlbumListener listener) {
        synchronized (lock) {
            albumListeners.remove(listener);
        }
    }

    public List<ProfileAlbumListener> getListeners(int albumId) {
        List<ProfileAlbumListener> listeners = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<ProfileAlbumListener, Jid> entry : albumListeners.entrySet()) {
                LoadSession session = albumsByUser.get(entry.getValue());
                if (session != null && session.albumId == albumId) {
                    listeners.add(entry.getKey());
                }
            }
        }
        return listeners;
    }

    public Jid getAlbumOwner(int albumId) {
        synchronized (lock) {
            for (Map.Entry<Jid, LoadSession> entry : albumsByUser.entrySet()) {
                if (entry.getValue().albumId == albumId) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    /**
     * Shows the album to its listeners once it is loaded.
     */
    public void markLoggedIn(Jid user) {
        LoadSession session;
        synchronized (lock) {
            session = albumsByUser.get(user);
        }
        if (session != null) {
            notifyAlbumChanged(session.albumId);
        }
    }

    public void notifyAlbumChanged(int albumId) {
        int size;
        List<ProfileImage> items;
        synchronized (lock) {
            LoadSession session = albumsById.get(albumId);
            if (session == null || !(session.active || session.failed)) {
                return;
            }
            size = session.itemCount;
            items = session.copyItems();
        }
        notifyProfileAlbumShown(albumId, size, items);
    }

    public void notifyProfileAlbumShown(int albumId, int size, List<ProfileImage> items) {
        for (ProfileAlbumListener listener : getListeners(albumId)) {
            // Each listener gets its own list, since listeners sort and filter it in place.
            listener.showProfileAlbum(albumId, size, new ArrayList<>(items));
        }
    }

    public void notifyProfileAlbumHidden(int albumId) {
        for (ProfileAlbumListener listener : getListeners(albumId)) {
            listener.hideProfileAlbum(albumId);
        }
    }

    public void notifyImageDeletionFailed(int albumId, int position) {
        for (ProfileAlbumListener listener : getListeners(albumId)) {
            listener.onImageDeletionFailed(albumId, position);
        }
    }

    /**
     * Loads the album saved on the device.
     */
    public void fetchAlbumAsync(Jid user) {
        execute(new RefreshListener(this, user, user));
    }

    /**
     * The album as the server sends it (PAIGR): it replaces the one in memory and the saved one.
     */
    public void setAlbumImages(final Jid user, int sizeCap, final List<Triple<Integer, String, String>> album) {
        synchronized (lock) {
            LoadSession session = getAlbum(user);
            session.items.clear();
            session.itemCount = sizeCap;
            for (Triple<Integer, String, String> image : album) {
                session.putItem(image.first, image.second, image.third);
            }
            session.active = true;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                ChatDatabase.deleteProfileAlbumImages(user);
                for (Triple<Integer, String, String> image : album) {
                    ChatDatabase.saveProfileAlbumImage(user, image.first, image.second, image.third);
                }
            }
        });
        markLoggedIn(user);
    }

    /**
     * An album slot was changed on the server (PAIUT and the like).
     */
    public void queueAlbumRefresh(Jid user, int position, String photoKey, String hash) {
        execute(new FileCleanupTask(this, user, photoKey, position, hash, user));
    }

    /**
     * The server deleted an album image (PAIDR).
     */
    public void deleteAlbumImage(int albumId, int position) {
        Jid user = getAlbumOwner(albumId);
        if (user != null) {
            execute(new ItemSyncTask(this, user, position, user));
        }
    }

    public void setImageSelected(int albumId, int position, boolean selected) {
        boolean changed = false;
        synchronized (lock) {
            LoadSession session = albumsById.get(albumId);
            ProfileImage image = session == null ? null : findImage(session, position);
            if (image != null && image.selected != selected) {
                image.selected = selected;
                changed = true;
            }
        }
        if (changed) {
            notifyAlbumChanged(albumId);
        }
    }

    public void setImageFlagged(int albumId, int position, boolean flagged) {
        boolean changed = false;
        synchronized (lock) {
            LoadSession session = albumsById.get(albumId);
            ProfileImage image = session == null ? null : findImage(session, position);
            if (image != null && image.flagged != flagged) {
                image.flagged = flagged;
                changed = true;
            }
        }
        if (changed) {
            notifyAlbumChanged(albumId);
        }
    }

    public static ProfileImage findImage(LoadSession session, int position) {
        for (ProfileImage image : session.items) {
            if (image.sortOrder == position) {
                return image;
            }
        }
        return null;
    }

    /**
     * Uploads the file as the own album image at position (IS chunks, then PAIU2); PAIU2R ends it
     * through finishImageDownload.
     */
    public void loadImageWithListener(String path, int position, Rect rect) {
        Jid user = AppUtils2.getCurrentUser();
        LoadSession session = getAlbum(user);
        synchronized (lock) {
            session.updateItem(position, true);
        }
        notifyAlbumChanged(session.albumId);
        upload(new PacketSender(path, 2, user, String.valueOf(position), true, rect));
    }

    /**
     * Ends the upload of the own album image at the position in key; the server then sends the
     * changed slot.
     */
    public void finishImageDownload(String key, int resultCode) {
        LoadSession session = getAlbum(AppUtils2.getCurrentUser());
        synchronized (lock) {
            session.updateItem(Integer.parseInt(key), false);
        }
        notifyAlbumChanged(session.albumId);
    }

    /**
     * Asks the server to delete the own album image at position (PAID); PAIDR answers.
     */
    public void loadProfileAlbum(int position) {
        LoadSession session = getAlbum(AppUtils2.getCurrentUser());
        synchronized (lock) {
            ProfileImage image = findImage(session, position);
            if (image != null) {
                image.visible = true;
            }
        }
        notifyAlbumChanged(session.albumId);
        EventLogger.logPaidEvent(String.valueOf(session.albumId), position, null, null);
    }

    /**
     * Copies the maximised album image to the public pictures; listeners hear the result.
     */
    public void saveAlbumImage(final int albumId, final int position) {
        execute(new Runnable() {
            @Override
            public void run() {
                ProfileImage image;
                synchronized (lock) {
                    LoadSession session = albumsById.get(albumId);
                    image = session == null ? null : findImage(session, position);
                }
                boolean saved = image != null && copyToPublicStorage(Ig2ImageFile.ig2MaximisedPath(image.caption), "IMG_" + image.caption + ".jpg");
                for (ProfileAlbumListener listener : getListeners(albumId)) {
                    listener.onImageSavedToPublicStorage(albumId, position, saved);
                }
            }
        });
    }

    // endregion

    /**
     * A profile image by id: 0 the thumbnail, 1 the maximised image, 2 the card, 6 and 7 the square
     * middle of the maximised image.
     */
    public static class FileImageWrapper extends ImageFile {
        public final ImageCache cache;
        public final String callbackKey;

        public FileImageWrapper(ImageCache cache, String key, String callbackKey) {
            super(key);
            this.cache = cache;
            this.callbackKey = callbackKey;
        }

        @Override
        public BitmapDrawableWrapper loadThumbnail(ImageCallback callback) {
            String path = thumbnailPath(key);
            return cache.loadProfileImage(path, path, key, ViewMode.THUMBNAIL, callbackKey, new DecodeRegionTask(cache, path, 0, thumbnailName(key), path, callbackKey));
        }

        @Override
        public BitmapDrawableWrapper loadOriginal(ImageCallback callback) {
            String path = maximisedPath(key);
            return cache.loadProfileImage(path, path, key, ViewMode.MAXIMISED, callbackKey, new FileDecodeTask(cache, path, Bitmap.Config.RGB_565, path, callbackKey));
        }

        @Override
        public BitmapDrawableWrapper loadScaled(ImageCallback callback) {
            String path = cardPath(key);
            return cache.loadProfileImage(path, path, key, ViewMode.CARD, callbackKey, new CacheRereadTask(cache, path, Bitmap.Config.RGB_565, path, callbackKey));
        }

        @Override
        public BitmapDrawableWrapper loadFromDisk(ImageCallback callback) {
            return cache.loadProfileImage(croppedSquareKey(), maximisedPath(key), key, ViewMode.MAXIMISED, callbackKey, new DecodeFileTask(cache, maximisedPath(key), Bitmap.Config.RGB_565, croppedSquareKey(), callbackKey));
        }

        @Override
        public BitmapDrawableWrapper loadFromNetwork(ImageCallback callback) {
            return loadFromDisk(callback);
        }

        @Override
        public BitmapDrawableWrapper loadSmall(ImageCallback callback) {
            return null;
        }

        @Override
        public BitmapDrawableWrapper loadLarge(ImageCallback callback) {
            return null;
        }
    }

    /**
     * An album image by photo key and hash: 0 the thumbnail, 1 the maximised image, 2 the card, 7
     * the square middle of the maximised image. An albumId of -1 means the image is in no loaded
     * album.
     */
    public static class AlbumImageWrapper extends Ig2ImageFile {
        public final ImageCache cache;
        public final String hash;
        public final int albumId;
        public final int sortOrder;

        public AlbumImageWrapper(ImageCache cache, String key, String hash, int albumId, int sortOrder) {
            super(key, hash);
            this.cache = cache;
            this.hash = hash;
            this.albumId = albumId;
            this.sortOrder = sortOrder;
        }

        @Override
        public BitmapDrawableWrapper loadThumbnail(ImageCallback callback) {
            String path = thumbnailPath();
            String thumbName = ImageNames.thumbName(key);
            return cache.loadAlbumImage(path, path, this, 0, new DecodeRegionTask(cache, path, 0, thumbName, path, thumbName));
        }

        @Override
        public BitmapDrawableWrapper loadOriginal(ImageCallback callback) {
            String path = maximisedPath();
            return cache.loadAlbumImage(path, path, this, 1, new FileDecodeTask(cache, path, Bitmap.Config.RGB_565, path, ImageNames.maxName(key)));
        }

        @Override
        public BitmapDrawableWrapper loadFromNetwork(ImageCallback callback) {
            String path = maximisedPath();
            return cache.loadAlbumImage(croppedSquareKey(), path, this, 1, new RegionDecodeTask(cache, path, Bitmap.Config.RGB_565, croppedSquareKey(), ImageNames.maxName(key)));
        }

        @Override
        public BitmapDrawableWrapper loadFromDisk(ImageCallback callback) {
            return null;
        }

        @Override
        public BitmapDrawableWrapper loadScaled(ImageCallback callback) {
            String path = cardPath();
            return cache.loadAlbumImage(path, path, this, 2, new CacheRereadTask(cache, path, Bitmap.Config.RGB_565, path, ImageNames.maxName(key)));
        }

        @Override
        public BitmapDrawableWrapper loadSmall(ImageCallback callback) {
            return null;
        }

        @Override
        public BitmapDrawableWrapper loadLarge(ImageCallback callback) {
            return null;
        }
    }

    /**
     * A download (IG2) that wakes the views waiting on tag when it is done.
     */
    public abstract static class TaggedRequest extends FileSink {
        public final String tag;

        public TaggedRequest(String tag, String name, String label, String path) {
            super(name, label, false);
            this.tag = tag;
            this.extra = path;
        }
    }

    /**
     * A change to the album of userId, made under the lock if the album is loaded (then
     * onFetchSkipped follows), else onFetchDone follows.
     */
    public abstract class AlbumSyncTask implements Runnable {
        public final Jid userId;

        public AlbumSyncTask(Jid userId) {
            this.userId = userId;
        }

        public abstract void onFetchDone();

        public abstract void onFetchSkipped();

        public abstract void applyAlbumState(LoadSession session);

        @Override
        public void run() {
            boolean applied = false;
            synchronized (lock) {
                LoadSession session = albumsByUser.get(userId);
                if (session != null && (session.active || session.failed)) {
                    applyAlbumState(session);
                    applied = true;
                }
            }
            if (applied) {
                onFetchSkipped();
            } else {
                onFetchDone();
            }
        }
    }

    /**
     * Loads the album of userId saved on the device into memory, unless the server's album is
     * there already. modified is true when the album is loaded.
     */
    public abstract class AlbumLoadTask implements Runnable {
        public final Jid userId;

        public AlbumLoadTask(Jid userId) {
            this.userId = userId;
        }

        public abstract void onLoadedEmpty(int id, boolean modified);

        public abstract void onLoadedWithAlbum(int id, int size, List<ProfileImage> items, boolean modified);

        @Override
        public void run() {
            Jid localUser = AppUtils2.getCurrentUser();
            List<ProfileImage> saved = new ArrayList<>();
            if (localUser != null) {
                Cursor cursor = ChatDatabase.db.query("ProfileAlbums", null, "localUserId = ? AND jid = ?", new String[]{localUser.jid, userId.jid}, null, null, "position");
                try {
                    while (cursor.moveToNext()) {
                        saved.add(new ProfileImage(0, ChatDatabase.getIntOrDefault(cursor, "position", 0), ChatDatabase.getStringOrDefault(cursor, "imageId", null), ChatDatabase.getStringOrDefault(cursor, "hash", null)));
                    }
                } finally {
                    cursor.close();
                }
            }
            int id;
            int size;
            List<ProfileImage> items;
            boolean modified;
            synchronized (lock) {
                LoadSession session = getAlbum(userId);
                if (!session.active && !saved.isEmpty()) {
                    session.items.clear();
                    for (ProfileImage image : saved) {
                        session.putItem(image.sortOrder, image.caption, image.fileName);
                        session.itemCount = Math.max(session.itemCount, image.sortOrder + 1);
                    }
                    session.failed = true;
                }
                modified = session.active || session.failed;
                id = session.albumId;
                size = session.itemCount;
                items = session.copyItems();
            }
            if (items.isEmpty()) {
                onLoadedEmpty(id, modified);
            } else {
                onLoadedWithAlbum(id, size, items, modified);
            }
        }
    }
}
