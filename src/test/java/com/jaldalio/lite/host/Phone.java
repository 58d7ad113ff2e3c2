package com.jaldalio.lite.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldalio.lite.t.service.MyFirebaseMessagingService;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.jaldalio.lite.t.util.sign.SignCallBack;
import com.jaldalio.lite.t.util.sign.SignType;
import com.facebook.login.HostFacebookLogin;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part, like a phone and a finger: starts screens as Android would (following every startActivity and
 * finish), lets background work and posted messages run, clicks, types, goes back, draws and reads the screen.
 */
public class Phone {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    /** How many toasts had been shown when the last step began: toasts() gives the ones shown since. */
    private int toastMark;
    /** How many toasts had been shown at the last dump: dump prints the ones shown since. */
    private int dumpMark;
    /** For a screen started for a result: the screen that asked and its request code. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** Intents for other apps (no component: a gallery, the store, a share sheet) since the last step; the last is answered by pick. */
    private final List<Object[]> asked = new ArrayList<>();

    public Phone() {
        // A phone without Google Play services: binding its advertising-id service fails (the Facebook SDK then goes
        // on without the id, where it would otherwise wait for that binding in the background pool forever).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // A phone with WhatsApp installed, which the share sheets hand their text to.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = whatsApp.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        // The network permission is granted at install, as on any phone (the Facebook SDK checks it before its dialogs).
        grant("android.permission.INTERNET");
        // A new process: the event bus no longer holds the screens of the tests before (their login screen would take
        // any text event for its account field), and no tap of theirs counts for the double-tap guard (whose clock
        // starts again with each test).
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            java.lang.reflect.Field tap = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
            tap.setAccessible(true);
            tap.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowPhoneGeocoder.places.clear();
    }

    /** The user leaves for another app (a share sheet, WhatsApp) and comes back: the screen pauses, stops and resumes. */
    public void away() {
        step();
        stack.peek().pause().stop().restart().resume();
        settle();
    }

    /** Starts the app from its launcher entry (or the given intent) and lets it settle. */
    public Activity launch(Intent intent) {
        step();
        start(intent);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Waits for posted messages, delays up to ms of the app's clock, and background requests. */
    public void waitMs(long ms) {
        step();
        long step = 100;
        for (long t = 0; t < ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            follow();
            frame();
        }
        settle();
    }

    /** Clicks the view with the given id name (e.g. "tab_home_layout") or, failing that, the given text. */
    public void click(String target) {
        step();
        View v = find(target);
        if (v == null) {
            throw new AssertionError("nothing to click: " + target + " on " + current());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                // A row of a list view: the tap is the list's item click.
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /**
     * A finger taps the view with the given id name or text at its centre, through its window as a phone delivers a
     * touch. Fails when the view is 0 px, lies (even partly) off the screen, or another view over it takes the touch.
     */
    public void tap(String target) {
        step();
        View v = find(target);
        if (v == null) {
            throw new AssertionError("nothing to tap: " + target + " on " + current());
        }
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        android.util.DisplayMetrics screen = v.getResources().getDisplayMetrics();
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError(target + " is 0 px (" + v.getWidth() + " x " + v.getHeight() + ") on " + current());
        }
        if (at[0] < 0 || at[1] < 0 || at[0] + v.getWidth() > screen.widthPixels || at[1] + v.getHeight() > screen.heightPixels) {
            throw new AssertionError(target + " lies off the screen at " + at[0] + "," + at[1] + " (" + v.getWidth() + " x "
                    + v.getHeight() + ") on " + current());
        }
        // The view that should take the touch: the tapped one or its clickable container, or the list of a row.
        View taker = v;
        while (!taker.isClickable() && taker.getParent() instanceof View) {
            taker = (View) taker.getParent();
            if (taker instanceof AdapterView) {
                break;
            }
        }
        View root = v.getRootView();
        int[] rootAt = new int[2];
        root.getLocationOnScreen(rootAt);
        float x = at[0] - rootAt[0] + v.getWidth() / 2f, y = at[1] - rootAt[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        down.recycle();
        // Each window and view group keeps the child that took the touch: follow them to the view that has it.
        View took = root;
        Object touchTarget;
        while (took instanceof ViewGroup && (touchTarget = ReflectionHelpers.getField(took, "mFirstTouchTarget")) != null) {
            took = ReflectionHelpers.getField(touchTarget, "child");
        }
        MotionEvent end = MotionEvent.obtain(t, t + 50, took == taker ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, x, y, 0);
        root.dispatchTouchEvent(end);
        end.recycle();
        if (took != taker) {
            throw new AssertionError(target + " is not reached by a touch: " + took + " takes it, on " + current());
        }
        settle();
    }

    /** A finger swipes up over the view with the given id name, from three quarters of its height to one quarter. */
    public void swipeUp(String target) {
        step();
        View v = find(target);
        if (v == null) {
            throw new AssertionError("nothing to swipe: " + target + " on " + current());
        }
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {v.getHeight() * 0.75f, v.getHeight() * 0.5f, v.getHeight() * 0.25f};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, actions[i], x, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** Turns the date picker to the date (the wheels a finger would spin). */
    public void pickDate(String target, LocalDate date) {
        step();
        View v = find(target);
        if (!(v instanceof DatePicker)) {
            throw new AssertionError("no date picker: " + target);
        }
        ((DatePicker) v).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        settle();
    }

    /**
     * The sign-in services' part (no Facebook or Google servers here): what the SDK's sign-in screen hands back for the
     * run's input, as the activity result of the screen in front (or its page in front), whose FaceBookSign / GoogleSign
     * read it through the SDK: Facebook's callback manager, then the profile from Graph's "me" (HostFacebookLogin);
     * GoogleSignIn.getSignedInAccountFromIntent. (This phone has no Play services, so the app can't start Google's
     * screen: nothing is tapped.) type: SignType.SIGN_FACEBOOK or SIGN_GOOGLE.
     */
    public void signIn(int type, String id, String name, String email) {
        step();
        Object target = current() instanceof SignCallBack ? current() : null;
        if (target == null && current() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
                View v = f.getView();
                if (f instanceof SignCallBack && v != null && v.isShown() && v.getParent() instanceof View
                        && v.getLeft() == ((View) v.getParent()).getScrollX()) {
                    target = f;
                }
            }
        }
        if (target == null) {
            throw new AssertionError("no sign-in on " + current());
        }
        Intent data;
        int code;
        if (type == SignType.SIGN_GOOGLE) {
            // play-services-auth 17.0.0's factory: id, id token, email, name, given and family name, photo, expiry (s),
            // obfuscated id, scopes. 9001 is GoogleSign's request code.
            data = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount",
                    GoogleSignInAccount.zaa(id, null, email, name, null, null, null, System.currentTimeMillis() / 1000 + 3600, id, new HashSet<>()));
            code = 9001;
        } else {
            data = HostFacebookLogin.signedIn(id, name, email);
            code = HostFacebookLogin.requestCode();
        }
        if (target instanceof Fragment) {
            ((Fragment) target).onActivityResult(code, Activity.RESULT_OK, data);
        } else {
            shadowOf((Activity) target).callOnActivityResult(code, Activity.RESULT_OK, data);
        }
        settle();
    }

    /** Scrolls a list (by id name) to its last row, as a finger swiping up would. */
    public void scroll(String target) {
        step();
        View v = find(target);
        if (!(v instanceof AbsListView)) {
            throw new AssertionError("no list: " + target);
        }
        AbsListView list = (AbsListView) v;
        list.setSelection(list.getCount() - 1);
        settle();
    }

    public void type(String target, String text) {
        step();
        View v = find(target);
        // A code box view (boxes over one hidden field) takes the typing in its field.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i) instanceof EditText) {
                v = ((ViewGroup) v).getChildAt(i);
            }
        }
        if (!(v instanceof EditText)) {
            throw new AssertionError("no field: " + target);
        }
        ((EditText) v).setText(text);
        settle();
    }

    /** Presses the keyboard's action key (search, done...) in the field with the given id name. */
    public void enter(String target) {
        step();
        View v = find(target);
        if (!(v instanceof EditText)) {
            throw new AssertionError("no field: " + target);
        }
        ((EditText) v).onEditorAction(((EditText) v).getImeOptions() & EditorInfo.IME_MASK_ACTION);
        settle();
    }

    public void back() {
        step();
        Dialog dialog = frontDialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else if (dialog != null) {
            dialog.dismiss();
        } else if (current() != null) {
            // The back key as a phone sends it: the screen's onKeyDown, then (when tracked) onBackPressed on the key up.
            Activity a = current();
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /**
     * The page in a web view in front (another service's page, which the host does not load) goes to the address, as
     * that service's page ends on its redirect address: the web view's client sees the navigation.
     */
    public void redirect(String url) {
        step();
        android.webkit.WebView web = null;
        for (View root : roots()) {
            web = web != null ? web : findWeb(root);
        }
        if (web == null) {
            throw new AssertionError("no web view on " + current());
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        settle();
    }

    /** JPush hands the app a notification ("arrived") or the user's tap on it ("opened"), as its SDK broadcasts them. */
    public void push(String event, String title, String content, String extras) {
        step();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = JPushMessageReceiver.newEventIntent(app, "opened".equals(event)
                ? JPushMessageReceiver.EVENT_NOTIFICATION_OPENED : JPushMessageReceiver.EVENT_NOTIFICATION_ARRIVED);
        intent.putExtra(JPushMessageReceiver.EXTRA_MESSAGE,
                new NotificationMessage(String.valueOf(System.currentTimeMillis()), title, content, extras));
        app.sendBroadcast(intent);
        settle();
    }

    /**
     * A shop answers a buyer in the chat as the seller's app does: a socket.io client on the chat server (the query
     * storeId=<id>) emits store_message; then the phone waits a moment for it to arrive.
     */
    public void shopSays(long storeId, long accountId, String text) throws Exception {
        step();
        io.socket.client.IO.Options options = new io.socket.client.IO.Options();
        options.query = "storeId=" + storeId;
        options.forceNew = true;
        io.socket.client.Socket socket = io.socket.client.IO.socket(RuntimeEnvironment.getApplication().getString(com.jaldalio.lite.R.string.chat_server_host), options);
        java.util.concurrent.CountDownLatch acked = new java.util.concurrent.CountDownLatch(1);
        org.json.JSONObject message = new org.json.JSONObject().put("accountId", accountId).put("type", "message").put("messageText", text)
                .put("messageId", "S" + System.currentTimeMillis());
        socket.on(io.socket.client.Socket.EVENT_CONNECT, a -> socket.emit("store_message", message, (io.socket.client.Ack) r -> acked.countDown()));
        socket.connect();
        acked.await(10, java.util.concurrent.TimeUnit.SECONDS);
        socket.disconnect();
        sleep(1000);
    }

    /** Lets real time pass (a network peer such as the chat socket works in real time), running what arrives. */
    public void sleep(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    /** Firebase delivers a message (with a notification block when title is given) to the app's messaging service. */
    public void fcm(String messageId, Map<String, String> data, String title, String body) {
        step();
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", messageId);
        bundle.putString("from", "/topics/all");
        for (Map.Entry<String, String> e : data.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        settle();
    }

    /** Firebase issues a new registration token to the app's messaging service. */
    public void fcmToken(String token) {
        step();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);
        settle();
    }

    /** Taps the newest notification in the status bar: its content intent runs. */
    public void tapNotification() throws PendingIntent.CanceledException {
        step();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        if (all.isEmpty()) {
            throw new AssertionError("no notification to tap");
        }
        all.get(all.size() - 1).contentIntent.send();
        settle();
    }

    /** Google Play hands the app the install referrer, as its INSTALL_REFERRER broadcast does. */
    public void referrer(String referrer) {
        step();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        settle();
    }

    /** The user has granted these permissions (in the system's dialog, or earlier). */
    public void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The phone's last GPS fix, and the place (address line, region, city, district) its geocoder names there. */
    public void location(double latitude, double longitude, String line, String region, String city, String district) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address place = new Address(Locale.getDefault());
        place.setAddressLine(0, line);
        place.setAdminArea(region);
        place.setLocality(city);
        place.setSubLocality(district);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        ShadowPhoneGeocoder.places.clear();
        ShadowPhoneGeocoder.places.add(place);
    }

    /** A finger on star n (1 to 5) of a five-star rating bar. */
    public void rate(String target, int stars) {
        step();
        View v = find(target);
        if (v == null) {
            throw new AssertionError("no rating bar: " + target);
        }
        float x = v.getWidth() * (stars - 0.5f) / 5, y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** Draws a frame of the windows on screen, as a phone does while time passes (a drawer's slide moves on in draw). */
    private void frame() {
        for (View root : roots()) {
            try {
                root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
            } catch (RuntimeException e) {
                // The legacy (non-native) graphics of the tests cannot draw every bitmap; the frame's moves have run.
            }
        }
    }

    /** Draws the current screen into target/screens/name.png. */
    public File shot(String name) throws Exception {
        View root = current().getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The text that the current screen (and a dialog over it) shows, one view a line, then the toasts since the last dump. */
    public String dump() {
        List<String> lines = new ArrayList<>();
        for (View root : roots()) {
            collect(root, lines);
        }
        lines.addAll(toasts(dumpMark));
        dumpMark = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        lines.addAll(asked());
        return String.join("\n", lines);
    }

    /** The toasts shown since the last step began, each as "toast: text". */
    public List<String> toasts() {
        return toasts(toastMark);
    }

    private List<String> toasts(int from) {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> lines = new ArrayList<>();
        for (Toast toast : shown.subList(Math.min(from, shown.size()), shown.size())) {
            List<String> text = new ArrayList<>();
            if (toast.getView() != null) {
                collectAll(toast.getView(), text);
            } else {
                text.add(String.valueOf((CharSequence) ReflectionHelpers.getField(shadowOf(toast), "text")));
            }
            lines.add("toast: " + String.join(" ", text));
        }
        return lines;
    }

    /** The intents the app sent to other apps since the last step began, each as "intent: ...". */
    public List<String> asked() {
        List<String> lines = new ArrayList<>();
        for (Object[] a : asked) {
            lines.add("intent: " + ((Intent) a[1]).toUri(0));
        }
        return lines;
    }

    /**
     * The gallery's part: answers the app's last request for pictures with the given image files. A plain ACTION_PICK
     * gets a content address whose DATA column is the file's path; the picture selector gets its list of chosen media.
     */
    public void pick(File... images) {
        Object[] a = asked.get(asked.size() - 1);
        Intent result = new Intent();
        if (Intent.ACTION_PICK.equals(((Intent) a[1]).getAction())) {
            Uri uri = Uri.parse("content://" + Gallery.AUTHORITY + "/" + images[0].getName());
            // Each test's app has a content resolver of its own.
            if (Gallery.registered != RuntimeEnvironment.getApplication()) {
                Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
                Gallery.registered = RuntimeEnvironment.getApplication();
            }
            Gallery.files.put(uri.toString(), images[0].getAbsolutePath());
            result.setData(uri);
        } else {
            ArrayList<LocalMedia> media = new ArrayList<>();
            for (File image : images) {
                LocalMedia m = new LocalMedia();
                m.setPath(image.getAbsolutePath());
                m.setRealPath(image.getAbsolutePath());
                m.setMimeType("image/png");
                media.add(m);
            }
            result.putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, media);
        }
        step();
        shadowOf((Activity) a[0]).callOnActivityResult((Integer) a[2], Activity.RESULT_OK, result);
        settle();
    }

    /** A gallery app: the DATA column of a picked picture's address is its file path. */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "phone.gallery";
        static final Map<String, String> files = new HashMap<>();
        static Object registered;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{files.get(uri.toString())});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void step() {
        asked.clear();
        toastMark = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
    }

    public View find(String target) {
        // "name#n": the n-th shown view with that id name or text, in screen order (a row of a list).
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(target);
        if (nth.matches()) {
            List<View> found = new ArrayList<>();
            for (View root : roots()) {
                int id = root.getResources().getIdentifier(nth.group(1), "id", root.getContext().getPackageName());
                findAll(root, id, nth.group(1), found);
            }
            int n = Integer.parseInt(nth.group(2));
            return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
        }
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(target, "id", root.getContext().getPackageName());
            View v = id != 0 ? findShown(root, id) : null;
            if (v == null) {
                v = findText(root, target);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // A popup window (a picker sheet) over the current screen comes first.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(Phone.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        for (View v : views) {
            if (v.getClass().getName().endsWith("PopupDecorView") && v.isShown() && v.getContext() == current()) {
                roots.add(0, v);
            }
        }
        for (Dialog dialog : dialogs()) {
            if (dialog.getWindow() != null) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    /** The newest dialog showing over the current screen (one left open on a screen further down is not). */
    private Dialog frontDialog() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? null : dialogs.get(0);
    }

    /** The dialogs showing over the current screen, newest first. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = ShadowDialog.getShownDialogs(), over = new ArrayList<>();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context c = dialog.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (dialog.isShowing() && (!(c instanceof Activity) || c == current()) && !over.contains(dialog)) {
                over.add(dialog);
            }
        }
        return over;
    }

    private static void findAll(View v, int id, String text, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if ((id != 0 && v.getId() == id) || (v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findAll(((ViewGroup) v).getChildAt(i), id, text, found);
            }
        }
    }

    /** The first view on screen with the id (two pages of a pager may each hold one). */
    private static View findShown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static android.webkit.WebView findWeb(View v) {
        if (v instanceof android.webkit.WebView || !(v instanceof ViewGroup)) {
            return v instanceof android.webkit.WebView ? (android.webkit.WebView) v : null;
        }
        android.webkit.WebView found = null;
        for (int i = 0; found == null && i < ((ViewGroup) v).getChildCount(); i++) {
            found = findWeb(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                || ((TextView) v).getText().length() == 0 && ((TextView) v).getHint() != null && text.contentEquals(((TextView) v).getHint()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A page that a pager keeps beside its current one (where the pager is or is scrolling to) is off the screen. */
    private static boolean offPage(View v) {
        if (!(v.getParent() instanceof ViewPager) || ((ViewPager.LayoutParams) v.getLayoutParams()).isDecor) {
            return false;
        }
        ViewPager pager = (ViewPager) v.getParent();
        int width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight() + pager.getPageMargin();
        return v.getLeft() != pager.getPaddingLeft() + pager.getCurrentItem() * width;
    }

    private static void collect(View v, List<String> lines) {
        if (!v.isShown() || offPage(v)) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            lines.add(((TextView) v).getText().toString());
        }
        // A web view shows the page it loaded (the host does not render pages).
        if (v instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) {
            lines.add("web: " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
        }
        // A switch shows its state.
        if (v instanceof androidx.appcompat.widget.SwitchCompat) {
            lines.add(((androidx.appcompat.widget.SwitchCompat) v).isChecked() ? "[on]" : "[off]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), lines);
            }
        }
    }

    /** Every text in a view that is not on screen (a toast's), visible or not by its own flag. */
    private static void collectAll(View v, List<String> lines) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            lines.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectAll(((ViewGroup) v).getChildAt(i), lines);
            }
        }
    }

    /** Runs posted messages, background requests and downloads until nothing is left to do (at most about 10 s). */
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            // Downloads (OkHttpUtils' async calls) run on OkHttp's own threads.
            boolean downloading = OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() > 0;
            if (!moved && pool.getActiveCount() == 0 && !downloading && shadowOf(Looper.getMainLooper()).isIdle() && i > 2) {
                return;
            }
            if (i == 3 && pool.getActiveCount() > 0) {
                noAdIdWait();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The run's first app asked the Facebook SDK for the advertising id before a phone could refuse the binding of
     * Google's id service (see the constructor); on a phone without Play services that binding fails, so the SDK's
     * wait for it (which would keep the background pool busy for the rest of the run) is given up.
     */
    private static void noAdIdWait() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("com.facebook.internal.AttributionIdentifiers$GoogleAdServiceConnection")) {
                    t.getKey().interrupt();
                    break;
                }
            }
        }
    }

    /** Starts what the app asked to start and ends what it finished; true when anything changed. */
    private boolean follow() {
        boolean moved = false;
        Intent next;
        Map<Intent, Integer> forResult = new IdentityHashMap<>();
        ShadowActivity.IntentForResult r;
        while (current() != null && (r = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            forResult.put(r.intent, r.requestCode);
        }
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Integer code = forResult.get(next);
            Activity caller = current();
            // The picture selector library's screens are the phone's gallery: pick answers them.
            if (next.getComponent() != null && !next.getComponent().getClassName().startsWith("com.luck.picture.")) {
                start(next);
                if (code != null && code >= 0 && caller != null) {
                    callers.put(current(), new Object[]{caller, code});
                }
                moved = true;
            } else {
                asked.add(new Object[]{caller, next, code == null ? -1 : code});
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                if (!paused.remove(c)) {
                    c.pause();
                }
                c.stop().destroy();
                stack.remove(c);
                moved = true;
                // The screen that started it for a result gets its result back.
                Object[] caller = callers.remove(c.get());
                if (caller != null && !((Activity) caller[0]).isDestroyed()) {
                    shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1],
                            shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
            }
        }
        if (moved && !stack.isEmpty() && paused.remove(stack.peek())) {
            stack.peek().resume();
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !stack.peek().get().isFinishing() && paused.add(stack.peek())) {
                stack.peek().pause();
            }
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
