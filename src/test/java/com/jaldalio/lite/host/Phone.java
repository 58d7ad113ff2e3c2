package com.jaldalio.lite.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part, like a phone and a finger: starts screens as Android would (following every startActivity and
 * finish), lets background work and posted messages run, clicks, types, goes back, draws and reads the screen.
 */
public class Phone {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    /** How many toasts had been shown when the last step began: dump prints the ones shown since. */
    private int toastMark;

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
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    public void type(String target, String text) {
        step();
        View v = find(target);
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
        if (dialog != null) {
            dialog.dismiss();
        } else if (current() != null) {
            current().onBackPressed();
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

    /** The text that the current screen (and a dialog over it) shows, one view a line, then the toasts of the last step. */
    public String dump() {
        List<String> lines = new ArrayList<>();
        for (View root : roots()) {
            collect(root, lines);
        }
        lines.addAll(toasts());
        return String.join("\n", lines);
    }

    /** The toasts shown since the last step began, each as "toast: text". */
    public List<String> toasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> lines = new ArrayList<>();
        for (Toast toast : shown.subList(Math.min(toastMark, shown.size()), shown.size())) {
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

    private void step() {
        toastMark = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
    }

    public View find(String target) {
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(target, "id", root.getContext().getPackageName());
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null || !v.isShown()) {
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
        // Pop-up windows (sort menus, drop-downs) over the current screen, the newest first.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            if (w.isShown() && w.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) w.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                    && w.getContext() == current()) {
                roots.add(w);
            }
        }
        Dialog dialog = frontDialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    /** The latest dialog if it is showing over the current screen (one left open on a screen further down is not). */
    private Dialog frontDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == current() ? dialog : null;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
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

    private static void collect(View v, List<String> lines) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            lines.add(((TextView) v).getText().toString());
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
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts what the app asked to start and ends what it finished; true when anything changed. */
    private boolean follow() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                start(next);
                moved = true;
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
