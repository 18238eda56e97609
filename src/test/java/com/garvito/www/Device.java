package com.garvito.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android device for the tests and the start command: launches the launcher activity as
 * Android does, keeps the activity stack (starts, finishes, results, singleTask/singleTop, clear
 * top) and runs the main looper's clock in step with real time, so that network replies and the
 * app's own timers arrive in their real order.
 */
public class Device {
    private static final long STEP_MS = 10;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();

    public Device() {
        // nineoldandroids keeps its running animations in statics of the main thread; those an
        // earlier test left lost their frames with that test's looper and would stall every new one.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed = true;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** Starts the app from the launcher intent, as Android does, and runs until it settles. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo launcher = found.get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main, -1);
        run(2000);
        return top();
    }

    /** Starts an activity by intent, as another app or a notification would. */
    public Activity open(Intent intent) {
        start(intent, -1);
        run(300);
        return top();
    }

    /**
     * Logs in through the login screen (opened as a login-gated tap opens it) and waits for the main
     * screen that a login from an empty stack opens.
     */
    public MainActivity login(String phone, String password) {
        open(new Intent(app, LoginActivity.class));
        ((android.widget.EditText) find(R.id.et_account)).setText(phone);
        ((android.widget.EditText) find(R.id.et_password)).setText(password);
        tap(R.id.tv_login);
        return waitFor(MainActivity.class, 15000);
    }

    /**
     * Opens the main screen's side menu and taps an entry. The menu slides as frames are drawn;
     * here computeScroll moves it.
     */
    public void drawer(int entry) {
        android.support.v4.widget.DrawerLayout layout = find(R.id.drawer_layout);
        View view = layout.findViewById(entry);
        tap(R.id.ib_drawer);
        waitFor("the side menu", 3000, () -> {
            layout.computeScroll();
            return view.isShown() && layout.isDrawerOpen(android.support.v4.view.GravityCompat.START);
        });
        tap(view);
    }

    /** The activity in front, or null. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("expected " + type.getSimpleName() + " in front, found "
                    + (top == null ? "none" : top.getClass().getSimpleName()) + ": " + screen());
        }
        return (T) top;
    }

    /** Runs the clock for the given milliseconds of real time. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the clock until the condition holds; fails after the timeout. */
    public void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + screen());
            }
            step();
        }
    }

    /** Waits until an activity of the type is in front. */
    public <T extends Activity> T waitFor(Class<T> type, long timeoutMs) {
        waitFor(type.getSimpleName(), timeoutMs, () -> type.isInstance(top()));
        return top(type);
    }

    /** Taps a view and lets the app react. */
    public void tap(View view) {
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("view not shown or disabled: " + view);
        }
        view.performClick();
        run(100);
    }

    public void tap(int id) {
        tap(find(id));
    }

    /**
     * A view of the front window: the latest showing dialog or popup first, then the activity; a
     * shown view before a hidden one with the same id (pages of a pager, rows of a list).
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        for (View root : roots()) {
            View v = findShown(root, id);
            if (v != null) {
                return (T) v;
            }
        }
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        throw new AssertionError("no view " + app.getResources().getResourceEntryName(id)
                + " on " + screen());
    }

    private View findShown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view whose text equals the given text. */
    public TextView findText(String text) {
        for (View root : roots()) {
            TextView found = findText(root, text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no text '" + text + "' on " + screen());
    }

    public void tapText(String text) {
        tap(findText(text));
    }

    private TextView findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest toast's text, or null. */
    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest dialog if it is showing, else null. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) {
            roots.add(popup.getContentView());
        }
        Dialog d = dialog();
        if (d != null) {
            roots.add(d.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** The front activity's name and every text shown in the front windows. */
    public String screen() {
        StringBuilder sb = new StringBuilder(top() == null ? "(no activity)" : top().getClass().getSimpleName());
        sb.append(':');
        for (View root : roots()) {
            texts(root, sb);
        }
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                sb.append(" [").append(t.toString().replace('\n', ' ')).append(']');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    /** Saves the front activity's window as a PNG (needs native graphics mode). */
    public File png(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Presses the back key on the front activity. */
    public void back() {
        top().onBackPressed();
        run(200);
    }

    /**
     * Finishes every activity, as when the app's task is removed; requests still on their way are
     * cancelled and replies already delivered are let finish, so that none reaches a destroyed
     * screen in a later test.
     */
    public void close() {
        if (com.cylelio.volley.MyVolley.getRequestQueue() != null) {
            com.cylelio.volley.MyVolley.getRequestQueue().cancelAll(request -> true);
        }
        run(300); // replies already delivered finish their parsing
        while (!stack.isEmpty()) {
            Entry entry = stack.remove(stack.size() - 1);
            if (!entry.activity().isFinishing()) {
                entry.activity().finish();
            }
            leave(entry, true);
            entry.controller.destroy();
        }
        shadowOf(app).clearNextStartedActivities();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        follow();
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Applies the activity starts and finishes the app asked for, in the order it asked (Robolectric
     * hands out the newest start first).
     */
    private void follow() {
        ShadowApplication shadowApp = shadowOf(app);
        while (true) {
            List<Intent> started = new ArrayList<>();
            for (Intent next = shadowApp.getNextStartedActivity(); next != null; next = shadowApp.getNextStartedActivity()) {
                started.add(0, next);
            }
            List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
            for (ShadowActivity.IntentForResult r = shadowApp.getNextStartedActivityForResult(); r != null;
                    r = shadowApp.getNextStartedActivityForResult()) {
                forResults.add(r);
            }
            boolean changed = !started.isEmpty();
            for (Intent intent : started) {
                int requestCode = -1;
                for (ShadowActivity.IntentForResult r : forResults) {
                    if (r.intent == intent) {
                        requestCode = r.requestCode;
                    }
                }
                start(intent, requestCode);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void finish(int index) {
        Entry gone = stack.remove(index);
        boolean wasTop = index == stack.size();
        leave(gone, true);
        gone.controller.destroy();
        if (wasTop && !stack.isEmpty()) {
            Entry under = stack.get(stack.size() - 1);
            if (gone.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(gone.activity());
                shadowOf(under.activity()).callOnActivityResult(gone.requestCode, shadow.getResultCode(),
                        shadow.getResultIntent());
            }
            if (!under.activity().isFinishing()) {
                front(under);
            }
        }
    }

    /** Pauses an entry, and stops it unless a translucent window leaves it visible. */
    private void leave(Entry entry, boolean stop) {
        if (entry.resumed) {
            entry.controller.pause();
            entry.resumed = false;
        }
        if (stop && !entry.stopped) {
            entry.controller.stop();
            entry.stopped = true;
        }
    }

    private void front(Entry entry) {
        if (entry.stopped) {
            entry.controller.restart();
            entry.stopped = false;
        }
        if (!entry.resumed) {
            entry.controller.resume();
            entry.resumed = true;
        }
    }

    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return; // an implicit intent for another app (dialer, gallery, installer ...)
        }
        ActivityInfo info;
        Class<? extends Activity> type;
        try {
            info = app.getPackageManager().getActivityInfo(component, 0);
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            throw new AssertionError("cannot start " + component, e);
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        int existing = -1;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().getClass() == type && !stack.get(i).activity().isFinishing()) {
                existing = i;
                break;
            }
        }
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (existing >= 0 && (clearTop || (singleTop && existing == stack.size() - 1))) {
            while (stack.size() - 1 > existing) {
                Entry above = stack.remove(stack.size() - 1);
                if (!above.activity().isFinishing()) {
                    above.activity().finish();
                }
                leave(above, true);
                above.controller.destroy();
            }
            Entry entry = stack.get(existing);
            leave(entry, false);
            entry.controller.newIntent(intent);
            front(entry);
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            leave(below, false);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(new Entry(controller, requestCode));
        if (below != null) {
            android.content.res.TypedArray a = controller.get().getTheme()
                    .obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
            leave(below, !a.getBoolean(0, false));
            a.recycle();
        }
    }
}
