/*
 * Shows a device file browser that starts from a list of mounted storage locations and returns the
 * path of a chosen readable, non-empty file within the size limit as the activity result.
 * Directory and root listings are built off the main thread by small Runnable loaders run on the
 * shared background executor; each holds dataLock while it rebuilds currentFiles, then posts a
 * copy of that list to the adapter through uiHandler. Entering a directory pushes the old
 * directory and scroll state onto backStack, and back presses pop it to reload the earlier listing
 * with its scroll restored. Storage broadcasts, received only between onResume and onPause,
 * trigger a delayed reload of whatever is showing.
 */
package im.twogo.godroid.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.twogo.gomatch.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.chat.FileListItem;
import app.chat.FileRange;

import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.PriorityFutureTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import views.ExceptionCatchingListView;

/**
 * File Explorer activity that is used to explore files on the device.
 */
public class FileExplorerActivity extends GoActivity {
    public static final String LOG_TAG = "FileExplorerActivity";

    /**
     * Extra that will contain the directory file object of the currently opened directory in the explorer list/grid in
     * the savedInstanceState.
     */
    public static final String EXTRA_DIRECTORY = "extra_directory";
    /**
     * Extra that will contain the current back stack represented by the list of FileRange objects that was currently
     * active.
     */
    public static final String EXTRA_BACKSTACK = "extra_backstack";
    /**
     * Extra that will contain the scroll position of the list view.
     */
    public static final String EXTRA_LIST_SCROLL_POS = "extra_list_scroll_pos";
    /**
     * Extra that will contain the scroll offset of the list view.
     */
    public static final String EXTRA_LIST_OFFSET = "extra_list_offset";

    /**
     * The delay to wait after receiving a mount/unmount event before the file list is reloaded.
     */
    public static final int MOUNT_EVENT_POST_DELAY_MILLIS = 1000;

    /**
     * Adapter backed by whole-list replacement: loaders never edit its list in place but hand over
     * a fresh copy through setData on the main thread.
     */
    public class FileListAdapter extends BaseAdapter {
        public List<FileListItem> data;
        public LayoutInflater layoutInflater;

        /**
         * Constructs a new FileListAdapter object
         *
         * @param context current context

         */
        public FileListAdapter(Context context) {
            // Starts empty so the list view can be bound in onCreate before any loader has
            // finished.
            data = new ArrayList<FileListItem>();
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Clears the list of files.
         */
        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public FileListItem getItem(int position) {
            // Returns null for a position past the end instead of throwing, and the click handler
            // treats null as a no-op.
            return position < data.size() ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are produced by the item itself, which is given the recycled view and the
            // inflater.
            return position < data.size() ? data.get(position).getView(convertView, layoutInflater, parent) : null;
        }

        /**
         * Replaces the currently shown list.
         *
         * @param data the new list to be displayed

         */
        public void setData(List<FileListItem> data) {
            // Stores the caller's list by reference, so callers pass a copy they will not change
            // afterwards.
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Runnable wrapper that loads one directory; it is handed to the background executor, not
     * started as its own thread.
     */
    public class FileListLoaderThread extends Thread {

        public File directory;
        public int scrollPosition;
        public int scrollOffset;

        /**
         * Create new thread.
         *
         * @param directory        directory to view
         */
        public FileListLoaderThread(File directory) {
            // A position and offset of -1 mean no saved scroll, which setSelectionFromTop turns
            // into the top of the list.
            this(directory, -1,-1);
        }

        /**
         * Create new thread.
         *
         * @param directory        directory to view
         * @param scrollPosition scroll position to use
         * @param scrollOffset   scroll offset to use
         */
        public FileListLoaderThread(File directory, int scrollPosition, int scrollOffset) {
            this.directory = directory;
            this.scrollPosition = scrollPosition;
            this.scrollOffset = scrollOffset;
        }

        @Override
        public void run() {
            // Runs updateFileList on the executor thread, so the directory scan stays off the main
            // thread.
            FileExplorerActivity.this.updateFileList(directory, scrollPosition, scrollOffset);
        }
    }

    /**
     * Runnable wrapper that rebuilds the storage root list on the background executor.
     */
    public class RootListLoaderThread extends Thread {
        public int scrollPosition;
        public int scrollOffset;

        public RootListLoaderThread() {
            this(-1, -1);
        }

        public RootListLoaderThread(int scrollPosition, int scrollOffset) {
            this.scrollPosition = scrollPosition;
            this.scrollOffset = scrollOffset;
        }

        @Override
        public void run() {
            // Scroll arguments pass through unchanged; the default -1 values end up as position 0,
            // offset 0.
            FileExplorerActivity.this.loadRootList(scrollPosition, scrollOffset);
        }
    }

    /**
     * Receiver used to receive storage mount events for updating the file list.
     */
    public class StorageEventReceiver extends BroadcastReceiver {
        private StorageEventReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();

            // Reload task chosen at run time: with no current directory the root list is rebuilt,
            // otherwise the directory on screen is listed again, each on the background executor
            // with the argument 10 as used by every other load.
            final Runnable refreshFilesTask = new Runnable() {
                @Override
                public void run() {
                    if (currentDirectory == null) {
                        BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                        executor.executor.execute(new PriorityFutureTask(executor, new RootListLoaderThread(), 10));
                    } else {
                        BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                        executor.executor.execute(new PriorityFutureTask(executor,
                                FileExplorerActivity.this.new FileListLoaderThread(currentDirectory), 10));
                    }
                }
            };

            // Waits MOUNT_EVENT_POST_DELAY_MILLIS (1000 ms) on the main looper before reloading,
            // so the reload happens after the event rather than straight away; the action itself
            // does not change what is reloaded.
            uiHandler.postDelayed(refreshFilesTask, MOUNT_EVENT_POST_DELAY_MILLIS);
        }
    }

    /**
     * Scroll states to return to, one entry per directory entered; the last element is the most
     * recent and is popped by onBackPressed.
     */
    public LinkedList<FileRange> backStack;
    /**
     * Null means the root storage list is showing; onBackPressed and the storage receiver both
     * branch on this.
     */
    public File currentDirectory;
    /**
     * Working list filled by loaders while holding dataLock; only copies of it reach the adapter.
     */
    public List<FileListItem> currentFiles;
    public FileListAdapter listAdapter;
    public ExceptionCatchingListView fileListView;
    public TextView placeholder;
    /**
     * Bound to the main looper so posts made from executor threads touch views on the UI thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public StorageEventReceiver receiver = new StorageEventReceiver();
    /**
     * Shared scratch value for theme attribute lookups; loaders use it while holding dataLock.
     */
    public TypedValue outValue = new TypedValue();
    /**
     * Serialises loaders, back presses and reads in the click handler so currentFiles,
     * currentDirectory and backStack are not changed by two loads at once.
     */
    public final Object dataLock = new Object();

    /**
     * Loads a list comprised only of mounted external storage locations such as SD cards or USB storage devices
     *
     * @param scrollPosition scroll position of the list view
     * @param scrollOffset   scroll offset of the list view
     */
    @SuppressLint("NewApi")
    public void loadRootList(final int scrollPosition, final int scrollOffset) {

        // Held for the whole rebuild so a concurrent directory load cannot interleave its entries
        // with the root entries.
        synchronized (dataLock) {

            setActionBarTitle(getString(R.string.storage_mounted));
            // Clearing the current directory marks the root view, which makes the next back press
            // leave the activity.
            currentDirectory = null;
            currentFiles.clear();

            String externalState = Environment.getExternalStorageState();
            // Lists storage only when the primary external storage is mounted, writable or
            // read-only; any other state leads to the placeholder message chosen in the else
            // branch.
            if (externalState.equals(Environment.MEDIA_MOUNTED)
                    || externalState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                String rootName;
                int rootIconDrawable;

                // A removable primary storage is labelled and iconed as an SD card, a
                // non-removable one as internal storage.
                if (Environment.isExternalStorageRemovable()) {
                    rootName = getString(R.string.storage_sd_card);
                    rootIconDrawable = R.attr.fileExplorerExternalStorage;
                } else {
                    rootName = getString(R.string.storage_internal);
                    rootIconDrawable = R.attr.fileExplorerInternalStorage;
                }

                // Create root list item
                getTheme().resolveAttribute(rootIconDrawable, outValue, false);
                // Byte counts stay 0 when the size lookup throws; the error is recorded and the
                // entry is still added, showing zero sizes.
                File root = Environment.getExternalStorageDirectory();
                long availableBytes = 0;
                long totalBytes = 0;
                try {
                    availableBytes = AppUtils2.getAvailableBytes(root.getPath());
                    totalBytes = AppUtils2.getTotalBytes(root.getPath());
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // The root entry is always first, and its description is filled with the formatted
                // available and total sizes.
                currentFiles.add(new FileListItem(root, rootName, getString(R.string.external_storage_description,
                        AppUtils2.formatFileSize(availableBytes), AppUtils2.formatFileSize(totalBytes)),
                        "",
                        outValue.data));

                // Add list of other external storage locations
                Set<String> stores = new HashSet<String>();
                // Additional volumes are read from the kernel mount table, one mount per line with
                // the mount point as the second space-separated field.
                BufferedReader mountFileReader = null;
                try {
                    mountFileReader = new BufferedReader(new FileReader("/proc/mounts"));
                    String line;

                    while ((line = mountFileReader.readLine()) != null) {
                        // Only lines mentioning vfat or /mnt are examined further; for example
                        // "/dev/block/vold/x /mnt/ext vfat rw 0 0" splits so that lineArray[1] is
                        // /mnt/ext.
                        if (line.contains("vfat") || line.contains("/mnt")) {
                            String[] lineArray = line.split(" ");
                            String mountPoint = lineArray[1];
                            // A mount point already taken is skipped, so a volume listed twice in
                            // the table yields one entry.
                            if (stores.contains(mountPoint)) {
                                continue;
                            }

                            // Keeps only volumes mounted from /dev/block/vold and drops lines
                            // naming secure, asec, obb, device-mapper or tmpfs mounts.
                            if (line.contains("/dev/block/vold")) {
                                if (!line.contains("/mnt/secure") && !line.contains("/mnt/asec")
                                        && !line.contains("/mnt/obb") && !line.contains("/dev/mapper")
                                        && !line.contains("tmpfs")) {
                                    File mountedFile = new File(mountPoint);

                                    // Unreadable mount points are skipped and not recorded in
                                    // stores, so a later line for the same point is checked again.
                                    if (mountedFile.canRead()) {
                                        stores.add(mountPoint);

                                        getTheme().resolveAttribute(R.attr.fileExplorerExternalStorage, outValue,
                                                false);
                                        // The size lookups here are not guarded one by one, so an
                                        // IOException from them reaches the outer catch and stops
                                        // the scan of the remaining lines.
                                        FileListItem item = new FileListItem(mountedFile,
                                                AppUtils2.getFileName(mountPoint),
                                                getString(R.string.external_storage_description,
                                                        AppUtils2.formatFileSize(
                                                                AppUtils2.getAvailableBytes(mountedFile.getPath())),
                                                        AppUtils2.formatFileSize(
                                                                AppUtils2.getTotalBytes(mountedFile.getPath()))),
                                                "",
                                                outValue.data);

                                        // Second duplicate check against entries already in the
                                        // list, which includes the primary root entry added above.
                                        if (!currentFiles.contains(item)) {
                                            currentFiles.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    // Closing is done in finally so the reader is released whether the scan ends
                    // normally or through an exception; a failure to close is ignored.
                    try {
                        if (mountFileReader != null) {
                            mountFileReader.close();
                        }
                    } catch (IOException e) {
                    }
                }
            } else {
                // Chooses the empty-list message by state: shared over USB, unmounted, or
                // otherwise not found; currentFiles stays empty so the placeholder shows.
                setPlaceholderText(externalState.equals(Environment.MEDIA_SHARED)
                        ? getString(R.string.storage_usb_transfer)
                                : externalState.equals(Environment.MEDIA_UNMOUNTED)
                        ? getString(R.string.storage_not_mounted)
                                : getString(R.string.storage_not_found)
                        );
            }

            // Copies the list before posting so the adapter keeps a snapshot the next loader
            // cannot change.
            final List<FileListItem> data = new ArrayList<FileListItem>(currentFiles);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.setData(data);
                    // Runs after setData in the same posted task, and setSelectionFromTop posts
                    // again, so the scroll is applied after the new rows are set.
                    setSelectionFromTop(scrollPosition, scrollOffset);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Takes dataLock so the pop cannot race a loader that is changing currentDirectory or the
        // back stack.
        synchronized (dataLock) {
            if (currentDirectory == null) {
                super.onBackPressed();
            } else {
                // With one entry left the previous screen was the root list, so the root is
                // rebuilt and the stored start and end are passed as its scroll position and
                // offset.
                if (backStack.size() == 1) {
                    // If the back stack currently contains only 1 item, list mounted storage locations as root
                    FileRange range = backStack.removeLast();
                    BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                    executor.executor.execute(new PriorityFutureTask(executor,
                            new RootListLoaderThread(range.start, range.end), 10));
                } else if (!backStack.isEmpty()) {
                    // The back stack contains more than 1 item, display the previous file list
                    FileRange range = backStack.removeLast();
                    BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                    executor.executor.execute(new PriorityFutureTask(executor,
                            new FileListLoaderThread(range.file,
                            range.start,
                            range.end), 10));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the content view and the attributes
        // resolved later use the light theme.
        setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer_view);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Assign views
        fileListView = (ExceptionCatchingListView)findViewById(R.id.file_list);
        fileListView.setLogTag(LOG_TAG);
        placeholder = (TextView)findViewById(R.id.directory_empty_view);

        // Set instance variables
        currentFiles = new ArrayList<FileListItem>();
        backStack = new LinkedList<FileRange>();
        listAdapter = new FileListAdapter(this);

        // The placeholder doubles as the list's empty view, so messages set by setPlaceholderText
        // show whenever the adapter has no rows.
        fileListView.setEmptyView(placeholder);
        fileListView.setAdapter(listAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileListItem fileItem;
                synchronized (dataLock) {
                    // Read from the adapter, which holds the list on screen, because a loader may
                    // be refilling currentFiles at the same time.
                    fileItem = listAdapter.getItem(position);
                }
                if (fileItem == null) {
                    return;
                }

                // Directories are opened in place; plain files are checked and returned as the
                // result.
                if (fileItem.file.isDirectory()) {
                    if (!fileItem.file.canRead()) {
                        showErrorDialog(getString(R.string.general_error),
                                getString(R.string.store_access_denied));
                        return;
                    } else {
                        File oldDirectory = currentDirectory;
                        // The first visible row and the top pixel of its view are saved so a later
                        // back press can restore the exact scroll.
                        int scrollPos = fileListView.getFirstVisiblePosition();
                        int scrollOffset = fileListView.getChildAt(0).getTop();
                        // Push happens before the load is queued, so the entry records the
                        // directory being left; from the root list it records null.
                        backStack.add(new FileRange(oldDirectory, scrollPos, scrollOffset));

                        BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                        executor.executor.execute(new PriorityFutureTask(executor,
                                new FileListLoaderThread(fileItem.file), 10));
                    }
                } else {
                    if (!fileItem.file.canRead()) {
                        showErrorDialog(getString(R.string.general_error),
                                getString(R.string.store_access_denied));
                        return;
                    }
                    // Files over MediaCaptureActivity.DEFAULT_SIZE_LIMIT_BYTES are rejected with a
                    // message quoting that limit.
                    if (fileItem.file.length() > MediaCaptureActivity.DEFAULT_SIZE_LIMIT_BYTES) {
                        showErrorDialog(getString(R.string.general_error),
                                getString(R.string.storage_file_too_large, AppUtils2.formatFileSize(
                                        MediaCaptureActivity.DEFAULT_SIZE_LIMIT_BYTES)));
                        return;
                    }

                    // A zero-length file passes the earlier checks but is ignored, so the activity
                    // stays open and nothing is returned.
                    if (fileItem.file.length() > 0) {
                        Intent data = new Intent();
                        // The chosen file's path goes back to the caller under this extra key
                        // together with RESULT_OK.
                        data.putExtra("extra_result_filepath", fileItem.file.getPath());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        });

        // A fresh start opens the storage root list with no saved scroll.
        if (savedInstanceState == null) {
            BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            executor.executor.execute(new PriorityFutureTask(executor, new RootListLoaderThread(), 10));
        } else {
            File savedDirectory = (File)savedInstanceState.getSerializable(EXTRA_DIRECTORY);
            // Scroll keys absent from the bundle read as -1, which later becomes position 0,
            // offset 0.
            int fileListScrollPos = savedInstanceState.getInt(EXTRA_LIST_SCROLL_POS, -1);
            int fileListOffset = savedInstanceState.getInt(EXTRA_LIST_OFFSET, -1);

            // A saved null directory means the root list was showing when state was saved.
            if (savedDirectory == null) {
                BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                executor.executor.execute(new PriorityFutureTask(executor,
                        new RootListLoaderThread(fileListScrollPos,
                        fileListOffset), 10));
            } else {
                BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                executor.executor.execute(new PriorityFutureTask(executor,
                        new FileListLoaderThread(savedDirectory,
                        fileListScrollPos,
                        fileListOffset), 10));
            }
            // Replaces the empty stack made above with the saved one; the loader queued just
            // before does not read the back stack.
            backStack = (LinkedList<FileRange>)savedInstanceState.getSerializable(EXTRA_BACKSTACK);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so storage events reach the receiver only
        // while the activity is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers insert, check, mount, unmount, eject, share and removal events so any storage
        // change triggers a reload.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);

        // Media broadcasts carry a file URI as data, and a filter with actions alone would not
        // match intents that have data, so the file scheme is required.
        filter.addDataScheme("file");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null directory is saved as well, and onCreate reads it back as the root list.
        outState.putSerializable(EXTRA_DIRECTORY, currentDirectory);

        if (fileListView != null) {
            // Scroll is saved only when the last row is not visible; at the bottom the keys are
            // left out and the restored list opens at the top.
            if (fileListView.getLastVisiblePosition() != fileListView.getCount() - 1) { // if we are not at the bottom
                outState.putInt(EXTRA_LIST_SCROLL_POS, fileListView.getFirstVisiblePosition());
                outState.putInt(EXTRA_LIST_OFFSET, fileListView.getChildAt(0).getTop());
            }
        }

        if (backStack != null) {
            // The back stack is stored whole so back navigation keeps working after the activity
            // is recreated.
            outState.putSerializable(EXTRA_BACKSTACK, backStack);
        }
    }

    /**
     * Sets the title of the action bar with the given value
     *
     * @param title the new title
     */
    public void setActionBarTitle(final String title) {
        // Posted because loaders call this from executor threads, and the title may only be set on
        // the main thread.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                setTitle(title);
            }
        });
    }

    /**
     * Sets the text to show on the placeholder text view.
     *
     * @param text message to be displayed
     */
    public void setPlaceholderText(final String text) {
        // Posted to the main thread so loaders running in the background can change the empty-view
        // text.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                placeholder.setText(text);
            }
        });
    }

    /**
     * Sets the position of the list view.
     *
     * @param scrollPosition scroll position of the list view
     * @param scrollOffset   scroll offset of the list view

     */
    public void setSelectionFromTop(final int scrollPosition, final int scrollOffset) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Negative values are clamped to 0, so the default (-1, -1) scrolls to the first
                // row with no offset.
                fileListView.setSelectionFromTop(scrollPosition < 0 ? 0 : scrollPosition,
                        scrollOffset >= 0 ? scrollOffset : 0);
            }
        });
    }

    /**
     * Shows an error dialog activity with a message
     *
     * @param title   the title of the dialog
     * @param message the error message
     */
    public void showErrorDialog(final String title, final String message) {
        // Posted to the main thread so executor threads can raise the error screen; the last
        // argument is passed as false.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                GoAlertDialogActivity.startGoAlertDialogActivity(FileExplorerActivity.this, title, message, false);
            }
        });
    }

    /**
     * Loads the file list for the given input directory and updates the UI.
     *
     * @param newDirectory   new directory to view
     * @param scrollPosition scroll position of the list view
     * @param scrollOffset   scroll offset of the list view
     */
    public void updateFileList(File newDirectory, final int scrollPosition, final int scrollOffset) {

        // The whole scan happens under dataLock, so a second load waits until this one has posted
        // its snapshot.
        synchronized (dataLock) {
            newDirectory.getPath();
            if (!newDirectory.canRead()) {
                // An unreadable path under the external storage root while that storage is neither
                // mounted nor mounted read-only is still shown as the current directory, with an
                // empty list and a message matching the storage state.
                if (newDirectory.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().toString())
                        && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                    currentDirectory = newDirectory;
                    setActionBarTitle(newDirectory.getName());

                    currentFiles.clear();

                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_SHARED.equals(state)) {
                        setPlaceholderText(getString(R.string.storage_usb_transfer));
                    } else if (state.equals(Environment.MEDIA_UNMOUNTED)) {
                        setPlaceholderText(getString(R.string.storage_not_mounted));
                    } else {
                        setPlaceholderText(getString(R.string.storage_not_found));
                    }

                    final List<FileListItem> data = new ArrayList<FileListItem>(currentFiles);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.setData(data);
                        }
                    });

                    return;
                }

                // Any other unreadable directory resets to the root state and clears the back
                // stack, so the next back press leaves the activity.
                currentDirectory = null;
                backStack.clear();
                setPlaceholderText(getString(R.string.storage_cannot_read));

                return;
            }

            File[] files = newDirectory.listFiles();
            // The empty-folder message is set first, so it is what shows if every entry is
            // filtered out below.
            setPlaceholderText(getString(R.string.storage_empty_folder));

            // A null listing is an I/O error; an error screen is shown and the current directory
            // and list are left as they were.
            if (files == null) {
                showErrorDialog(getString(R.string.general_error), getString(R.string.storage_unknown_error));
                return;
            }

            currentDirectory = newDirectory;
            setActionBarTitle(newDirectory.getName());
            currentFiles.clear();

            for (File file : files) {
                // Hidden entries whose names start with a dot are never listed.
                if (file.getName().startsWith(".")) {
                    continue;
                }
                if (!file.canRead()) {
                    continue;
                }
                // listFiles returns an empty array only for a directory with no entries, so empty
                // folders are dropped while plain files, which give null, are kept.
                if ((file.listFiles() != null) && (file.listFiles().length == 0)) {
                    continue;
                }
                String fileName = file.getName();
                int resId;
                String thumbUrl = "";
                // Folders get a folder icon; files default to the generic file icon and are
                // refined by MIME type.
                if (file.isDirectory()) {
                    resId = R.attr.fileExplorerFolder;
                } else {
                    resId = R.attr.chatShareFileIcon;
                    String type = AppUtils2.getMimeType(fileName);
                    if (AppUtils2.isNotEmpty(type)) {
                        // Images get no icon attribute and instead use their own absolute path as
                        // the thumbnail source.
                        if (type.startsWith("image")) {
                            resId = 0;
                            thumbUrl = file.getAbsolutePath();
                        } else if (type.startsWith("video")) {
                            resId = R.attr.chatShareVideoIcon;
                        } else if (type.startsWith("audio")) {
                            resId = R.attr.chatShareAudioIcon;
                        }
                    }
                }

                getTheme().resolveAttribute(resId, outValue, false);
                // Directories show no size text; files show their formatted length.
                FileListItem newFile = new FileListItem(file,
                        fileName,
                        file.isDirectory() ? "" : AppUtils2.formatFileSize(file.length()),
                        thumbUrl,
                        outValue.data
                        );
                currentFiles.add(newFile);
            }

            // Entries are put in FileListItem's natural order before being shown.
            Collections.sort(currentFiles);

            // Posting a copy keeps the adapter's rows unchanged while a later load rebuilds
            // currentFiles.
            final List<FileListItem> data = new ArrayList<FileListItem>(currentFiles);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.setData(data);
                    setSelectionFromTop(scrollPosition, scrollOffset);

                }
            });
        }
    }
}
