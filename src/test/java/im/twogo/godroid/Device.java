package im.twogo.godroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import app.connection.ConnectionManager;
import im.twogo.godroid.activities.GoMatchStartActivity;
import im.twogo.godroid.activities.MainActivity;
import im.twogo.goservice.GoService;
import standin.ChatServer;
import standin.FacebookServer;

/**
 * The device and the world around the app, the host's part under Robolectric: the system starts
 * the activities the app asks for (the task's stack, results, finishing), creates the app's
 * service, and keeps the main looper's clock with real time; the stand-in chat and Facebook
 * servers run in this JVM, the saved chat server points at this machine, and HTTPS goes through
 * Facebook's stand-in as a proxy. Nothing here acts for the app's own classes.
 */
public final class Device {

    /** What the device has stored for the app before it starts: `key=value` string preferences. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Stored {
        String[] value();
    }

    /**
     * A user who signed up on this device earlier: the account is on the server and the app has
     * its credentials stored, so the app logs itself in when it starts.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface SignedIn {
        String value();
    }

    /** What the microphone hears: the audio the recorder writes to its output file (see Microphone). */
    public static volatile byte[] microphone = new byte[0];
    /** How long the speaker takes to play a file. */
    private static final int SPEAKER_MILLIS = 3000;
    public static String[] stored = new String[0];
    public static String signedIn;
    public static ChatServer server;
    public static FacebookServer facebook;
    public static int serverPort;
    /** Set by the README's start command: each screen's texts and the server's log are printed. */
    public static final boolean PRINT = Boolean.getBoolean("start.print");

    /** The intents the app started that the system handed to other apps, in order. */
    public static final List<Intent> otherApps = new ArrayList<>();
    private static final char[] TLS_PASSWORD = "standin".toCharArray();
    private static final List<Screen> stack = new ArrayList<>();
    /** The app's last request of another app's screen for a result (its controller is null). */
    private static Screen systemRequest;
    private static long lastIdle;
    private static ShadowActivity.PermissionsRequest answered;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Screen requester;
        final int requestCode;
        boolean resumed;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Screen requester, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    private Device() {
    }

    static synchronized void startStandIns() throws Exception {
        if (server != null) {
            return;
        }
        try {
            // Android's own HTTPS stack, as on a device
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new com.android.okhttp.HttpsHandler() : null);
        } catch (Error alreadySet) {
            // an earlier test in this JVM set it
        }
        File tls = new File("target/tls");
        facebook = new FacebookServer();
        int proxyPort = facebook.start(0, new File(tls, "graph.facebook.com.p12").getPath(), TLS_PASSWORD);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));
        server = new ChatServer(facebook);
        serverPort = server.start(0, new File(tls, "chatserver.example.p12").getPath(), TLS_PASSWORD);
    }

    /** Before Application.onCreate: the stored preferences and the device's settings. */
    static void prepare(Application app) {
        try {
            startStandIns();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        prefs.putString("server_ip", "127.0.0.1").putInt("server_port", serverPort);
        if (signedIn != null) {
            ChatServer.Account account = server.account(signedIn);
            if (account == null) {
                account = server.addUser(signedIn, signedIn + "-password", signedIn.substring(0, 1).toUpperCase() + signedIn.substring(1));
            }
            prefs.putString("username", account.username).putString("password", account.password);
        }
        for (String entry : stored) {
            prefs.putString(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
        }
        prefs.commit();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // an app that isn't installed fails to start, as on a device; the system's permission
        // dialog is there
        shadowOf(app).checkActivities(true);
        IntentFilter permissions = new IntentFilter("android.content.pm.action.REQUEST_PERMISSIONS");
        permissions.addCategory(Intent.CATEGORY_DEFAULT);
        install(app.getPackageManager().getPermissionControllerPackageName(), permissions);
        // the device's shared storage, with its public folders (Pictures...) and space free (4 GB)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
        // its speaker, which plays any audio file, and its gallery and camera apps
        ShadowMediaPlayer.setMediaInfoProvider(source -> new File(ReflectionHelpers.<String>getField(source, "dataSource")).isFile()
                ? new ShadowMediaPlayer.MediaInfo(SPEAKER_MILLIS, 0) : null);
        install("com.android.gallery", filter(Intent.ACTION_GET_CONTENT, "*/*"));
        install("com.android.camera", filter(MediaStore.ACTION_IMAGE_CAPTURE, null));
        stack.clear();
        lastIdle = System.nanoTime();
    }

    /** The intents of an action (and a data type, or none) that another app's screen takes. */
    private static IntentFilter filter(String action, String type) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return filter;
    }

    /** After Application.onCreate: the system creates the app's service, for starts and binds. */
    static void started(Application application) {
        GoService service = Robolectric.setupService(GoService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, GoService.class), service.onBind(null));
    }

    // ----- the activity manager -----

    /** Starts an activity as the launcher does, then lets the app run until the screens settle. */
    public static Activity launch(Class<? extends Activity> activity) {
        return startFromOutside(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), activity));
    }

    /** Another app (or the launcher) starts the app's screen that the intent resolves to. */
    public static Activity startFromOutside(Intent intent) {
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
        idle();
        return top();
    }

    /**
     * The main screen, logged in: the app is started from the launcher if it isn't running, else the
     * screens above the main screen are closed.
     */
    public static Activity mainScreen() {
        if (stack.isEmpty()) {
            launch(GoMatchStartActivity.class);
        }
        for (int i = stack.size() - 1; i > 0 && stack.get(i).controller.get().getClass() != MainActivity.class; i--) {
            stack.get(i).controller.get().finish();
        }
        idleUntil("the main screen, logged in", () -> isTop(MainActivity.class)
                && ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN);
        return top();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public static boolean isTop(Class<? extends Activity> activity) {
        Activity top = top();
        return top != null && top.getClass() == activity && stack.get(stack.size() - 1).resumed;
    }

    /** Lets the app run: the main looper's due work, then what the system does for it. */
    public static void idle() {
        long now = System.nanoTime();
        long elapsed = Math.min(1000, Math.max(1, (now - lastIdle) / 1000000));
        lastIdle = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        Intent next;
        Application app = RuntimeEnvironment.getApplication();
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            int requestCode = -1;
            if (!stack.isEmpty()) {
                ShadowActivity.IntentForResult forResult = shadowOf(top()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next) {
                    shadowOf(top()).getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
            }
            start(next, stack.isEmpty() ? null : stack.get(stack.size() - 1), requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) {
                finish(stack.get(i));
            }
        }
    }

    /** Lets the app run until the condition holds; fails after 30 seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; screen " + describe(top())
                        + "; server received " + server.received + "; facebook received " + facebook.requests);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void start(Intent intent, Screen requester, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!app.getPackageName().equals(component.getPackageName())) {
            otherApps.add(intent); // another app's screen
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // its answer, if the app asked for one, comes from the test (answer)
                systemRequest = requestCode >= 0 ? new Screen(null, intent, requester, requestCode) : null;
            }
            return;
        }
        Class<? extends Activity> activity;
        try {
            activity = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.get(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == activity) {
                    while (stack.size() > i + 1) {
                        remove(stack.get(stack.size() - 1));
                    }
                    Screen existing = stack.get(i);
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        existing.controller.newIntent(intent);
                        resume(existing);
                        return;
                    }
                    remove(existing);
                    break;
                }
            }
        }
        Screen previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && previous.resumed) {
            previous.controller.pause();
            previous.resumed = false;
        }
        Screen screen = new Screen(Robolectric.buildActivity(activity, intent), intent, requester, requestCode);
        if (requester != null && requestCode >= 0) {
            shadowOf(screen.controller.get()).setCallingActivity(requester.controller.get().getComponentName());
        }
        stack.add(screen);
        screen.controller.setup();
        screen.resumed = true;
        if (previous != null && stack.contains(previous)) {
            previous.controller.stop();
        }
    }

    private static void finish(Screen screen) {
        boolean wasTop = stack.get(stack.size() - 1) == screen;
        remove(screen);
        if (screen.requester != null && screen.requestCode >= 0 && stack.contains(screen.requester)) {
            ShadowActivity finished = shadowOf(screen.controller.get());
            shadowOf(screen.requester.controller.get()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            below.controller.restart();
            resume(below);
        }
    }

    private static void resume(Screen screen) {
        if (!screen.resumed) {
            screen.controller.resume();
            screen.resumed = true;
        }
    }

    private static void remove(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        screen.controller.stop().destroy();
        stack.remove(screen);
    }

    /**
     * The display: draws the screen's frames until the condition holds (Robolectric draws none), so
     * what moves only as frames are drawn (a sliding drawer) moves.
     */
    public static void drawUntil(String what, Activity activity, BooleanSupplier condition) {
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        idleUntil(what, () -> {
            decor.draw(new Canvas(frame));
            return condition.getAsBoolean();
        });
    }

    // ----- the outside world -----

    /**
     * Facebook's login page, signed in as the user: the SDK's web dialog gets the redirect the page
     * sends, with a token that Facebook's stand-in issued for the user.
     */
    public static void facebookLoginPage(String facebookId) {
        idleUntil("Facebook's login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
        String payload = Base64.encodeToString(("{\"user_id\":\"" + facebookId + "\"}").getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String redirect = "fbconnect://success#access_token=" + facebook.issueToken(facebookId) + "&expires_in=5183999"
                + "&granted_scopes=public_profile,email&denied_scopes=&signed_request=x." + payload;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    /** What the app last asked another app's screen for (a picker, the camera), or null. */
    public static Intent systemRequest() {
        return systemRequest == null ? null : systemRequest.intent;
    }

    /** The other app answers the app's last request, as the system hands its result back. */
    public static void answer(int resultCode, Intent data) {
        Screen request = systemRequest;
        systemRequest = null;
        shadowOf(request.requester.controller.get()).receiveResult(request.intent, resultCode, data);
        idle();
    }

    /** The device's media store serves the file at a content uri, as a gallery names its pick. */
    public static Uri mediaStore(File file) {
        Uri uri = Uri.parse("content://media/external/images/media/" + file.getName().hashCode());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** The user has allowed the app these permissions (in the system's dialog or settings). */
    public static void grantPermissions(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Facebook's share page, the user posting: the SDK's web dialog gets the redirect the page sends,
     * with the id of the post that Facebook's stand-in made of the shared link.
     */
    public static String facebookSharePage() {
        idleUntil("Facebook's share page", () -> webDialog() != null
                && String.valueOf(shadowOf(webDialog()).getLastLoadedUrl()).matches("https://m\\.facebook\\.com/.*/dialog/(feed|share)\\?.*"));
        WebView webView = webDialog();
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        String link = page.getQueryParameter(page.getPath().endsWith("/feed") ? "link" : "href");
        String postId = facebook.share(link);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fbconnect://success?post_id=" + postId);
        return postId;
    }

    /** The web view of the dialog showing, if it has one. */
    private static WebView webDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), WebView.class);
    }

    /** Another app on the device, with a screen that takes the intents the filter matches. */
    public static void install(String packageName, IntentFilter filter) {
        ComponentName screen = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(screen);
        packages.addIntentFilterForActivity(screen, filter);
    }

    /** A contact in the device's address book (the contacts provider), with a phone number. */
    public static void addContact(String name, String number) {
        if (Contacts.rows.isEmpty()) {
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }
        Contacts.rows.add(new String[] {String.valueOf(Contacts.rows.size() + 1), name, number});
    }

    /** The device's contacts provider: the phone numbers with their contacts' names. */
    public static final class Contacts extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();
        private static final List<String> COLUMNS = Arrays.asList(ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = COLUMNS.contains(columns[i]) ? row[COLUMNS.indexOf(columns[i])] : null;
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The user's answer in the system's permission dialog: what the top screen asked for is granted
     * or denied, and the screen gets the result.
     */
    public static void answerPermissionRequest(boolean grant) {
        idleUntil("a permission request", () -> top() != null && shadowOf(top()).getLastRequestedPermission() != null
                && shadowOf(top()).getLastRequestedPermission() != answered);
        Activity activity = top();
        answered = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[answered.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(answered.requestedPermissions[i]);
            } else {
                shadowOf(activity.getApplication()).denyPermissions(answered.requestedPermissions[i]);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions, results);
    }

    /** The user turns a permission off in the system's settings. */
    public static void revokePermission(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
    }

    // ----- what a screen shows -----

    /** The texts a view shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The texts the screen shows, in layout order, with its dialog's if one is showing. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    public static String describe(Activity activity) {
        return (activity == null ? "none" : activity.getClass().getSimpleName()) + " " + texts(activity);
    }

    /** Prints the screen, for the start command. */
    public static void show(Activity activity) {
        if (PRINT) {
            System.out.println("[screen] " + describe(activity));
        }
    }

    /** Prints what the server received, for the start command. */
    public static void showServerLog() {
        if (PRINT) {
            for (ChatServer.Received command : server.received) {
                System.out.println("[server] " + command.toString().replace('\u0002', ',').replace('\u0003', '+'));
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TabLayout) {
            texts.add("tabs: " + ((TabLayout) view).getTabCount() + ", selected " + (((TabLayout) view).getSelectedTabPosition() + 1));
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The user's tap on what shows the text (the clickable view that holds it), on the screen or its dialog. */
    public static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) {
            view = withText(dialog.getWindow().getDecorView(), text);
        }
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows " + text + " on " + describe(activity));
        }
        view.performClick();
        idle();
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
