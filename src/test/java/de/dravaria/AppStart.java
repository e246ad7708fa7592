package de.dravaria;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import de.dravaria.activitys.MainActivity;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.utils.SettingsHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here (see README): runs the server stand-in, opens MainActivity as a user opens
 * the app, then does the steps of -Dsteps, separated by ';': tap:ID (a view by its id name; a text
 * field opens the keyboard, which back closes; only a shown and enabled view takes the tap;
 * tap:ID#N taps the N-th shown view with that id, from 0), text:TEXT (the shown view with this text, or its
 * clickable parent or list item; popups too), hold:TEXT (a long press on the view showing the
 * text), type:ID=TEXT, enter:ID (the keyboard's action key in that field), swipe:ID=DIR or
 * swipe:TEXT=DIR (a finger drawn from that view left, right, up or down), as:EMAIL=PASSWORD METHOD
 * PATH [JSON] (a call of another user's app to the server; {me} is my user id, {self} the
 * caller's), pick:FILE (answers
 * the open gallery or camera request with this image), facebook or facebook:EMAIL (signs in on the
 * open Facebook sign-in with a test identity of the Facebook stand-in: the first one, or the one
 * with this e-mail), back (the back key: the keyboard, an open dialog or popup closes first; a
 * closed activity shows the one below it again), wait:SECONDS, loc:LAT,LNG (the device's location
 * from now on, GPS on and location permitted), notification:N (taps the N-th notification shown,
 * from 0, in the order they were posted). After the start and each step it prints the visible
 * texts and writes target/screen-N.png. The app's activities and services run as the app starts
 * and stops them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    private Activity mActivity;
    private ActivityController<? extends Activity> mController;
    /** The activities below the shown one, the newest first. */
    private final Deque<ActivityController<? extends Activity>> mBelow = new ArrayDeque<>();
    private int mScreen;
    private android.widget.Toast mToast;
    private Location mLocation;
    private boolean mKeyboard;
    private int mScreenHeight;
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in: " + TestApp.server().url());
        // a device has an id (Robolectric's has none), which accounts are bound to when registered on it
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        open(MainActivity.class, null);
        show("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                run(step.trim());
                show(step.trim());
            }
        }
    }

    private void run(String step) throws Exception {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            String[] parts = arg.split("#", 2);
            View view = find(id(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            tapOn(view);
            if (view instanceof EditText && view.isEnabled()) {
                view.requestFocus();
                if (!mKeyboard) keyboard(true);
            }
        } else if (step.startsWith("text:")) {
            View view = findText(root(), arg);
            View behind = behind();
            if (view == null && behind != null) view = findText(behind, arg);
            if (view == null) throw new AssertionError("no text " + arg + " on screen");
            tapOn(view);
        } else if (step.startsWith("hold:")) {
            View view = findText(root(), arg);
            if (view == null) throw new AssertionError("no text " + arg + " on screen");
            while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performLongClick();
        } else if (step.startsWith("type:")) {
            String[] parts = arg.split("=", 2);
            ((EditText) find(id(parts[0]))).setText(parts[1]);
        } else if (step.startsWith("enter:")) {
            EditText field = (EditText) find(id(arg));
            int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
            field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        } else if (step.startsWith("swipe:")) {
            String[] parts = arg.split("=", 2);
            View view = mActivity.getResources().getIdentifier(parts[0], "id", mActivity.getPackageName()) != 0
                    ? find(id(parts[0])) : findText(root(), parts[0]);
            if (view == null) throw new AssertionError("no view " + parts[0] + " on screen");
            swipe(view, parts[1]);
        } else if (step.startsWith("as:")) {
            // EMAIL=PASSWORD METHOD PATH [JSON]: what another user's app sends; {me} is my user id,
            // {self} the caller's
            String[] parts = arg.replace("{me}", new SettingsHelper(mActivity).getId()).split(" ", 4);
            String[] user = parts[0].split("=", 2);
            JsonObject token = TestApp.call("POST", "/oauth/token", ConstantURL.TOKEN, "application/x-www-form-urlencoded",
                    "grant_type=password&username=" + user[0] + "&password=" + user[1]);
            String bearer = "Bearer " + token.get("access_token").getAsString();
            String self = TestApp.call("GET", "/api/oauth/user", bearer, null, null).get("id").getAsString();
            System.out.println("  [" + user[0] + "] " + TestApp.send(parts[1], parts[2].replace("{self}", self),
                    bearer, "application/json", parts.length > 3 ? parts[3].replace("{self}", self) : null));
        } else if (step.startsWith("pick:")) {
            Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
            Uri output = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            Intent result = new Intent();
            if (output != null) {
                copy(new File(arg), mActivity.getContentResolver().openOutputStream(output));
            } else {
                result.setData(Uri.fromFile(new File(arg)));
            }
            shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, result);
        } else if (step.startsWith("facebook")) {
            TestApp.facebookSignIn(mActivity, arg.isEmpty() ? null : arg);
        } else if (step.startsWith("notification:")) {
            notifications().get(Integer.parseInt(arg)).contentIntent.send();
        } else if (step.startsWith("loc:")) {
            mLocation = new Location(LocationManager.GPS_PROVIDER);
            mLocation.setLatitude(Double.parseDouble(arg.split(",")[0]));
            mLocation.setLongitude(Double.parseDouble(arg.split(",")[1]));
            shadowOf(mActivity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        } else if (step.equals("back")) {
            if (mKeyboard) {
                keyboard(false);
            } else {
                View window = root();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (step.startsWith("wait:")) {
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
            while (System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(50);
            }
        }
        idle();
    }

    /**
     * A finger on the view: it reaches the row or button around a view that takes no taps, or the
     * list item it is in. A disabled view takes the tap and does nothing, as does a tap that no
     * view around takes.
     */
    private static void tapOn(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (!target.isEnabled() || !(target.isClickable() || target.getParent() instanceof AdapterView)) {
            System.out.println("  (the tap does nothing)");
        } else if (target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
    }

    /** A finger drawn from the view's middle over most of the screen: left, right, up or down. */
    private void swipe(View view, String direction) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        float dx = direction.equals("left") ? -0.7f * window.getWidth() : direction.equals("right") ? 0.7f * window.getWidth() : 0;
        float dy = direction.equals("down") ? 0.5f * window.getHeight() : direction.equals("up") ? -0.5f * window.getHeight() : 0;
        long start = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float part = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(start, start + 20L * i, action, x + dx * part, y + dy * part, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        // the display's frames: scrolling views settle as they are drawn
        android.graphics.Canvas frame = new android.graphics.Canvas(
                Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            window.draw(frame);
        }
    }

    /** The keyboard opens over the lower part of the screen: the window's visible part shrinks. */
    private void keyboard(boolean open) {
        if (mScreenHeight == 0) mScreenHeight = ShadowDisplay.getDefaultDisplay().getHeight();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(open ? mScreenHeight * 3 / 5 : mScreenHeight);
        mActivity.getWindow().getDecorView().requestLayout();
        mKeyboard = open;
    }

    private LocationManager locationManager() {
        return (LocationManager) mActivity.getApplication().getSystemService(Activity.LOCATION_SERVICE);
    }

    private void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            if (mLocation != null) {
                mLocation.setTime(System.currentTimeMillis());
                shadowOf(locationManager()).simulateLocation(mLocation);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            runServices();
            TestApp.deliverPushes();
            Thread.sleep(25);
        }
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(mActivity.getPackageName())
                && !next.getComponent().getClassName().equals(com.facebook.FacebookActivity.class.getName())) {
            try {
                open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a closed activity: the one below it shows again
        while (mActivity.isFinishing() && !mBelow.isEmpty()) {
            mController.pause().stop().destroy();
            mController = mBelow.pop();
            mActivity = mController.get();
            mActivity.getWindow().getDecorView().setVisibility(View.VISIBLE);
            mController.restart().resume().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the activity over the shown one, which stops and hides (as Android hides a stopped
     * activity's window), or closes when it is finishing or the intent clears the task.
     */
    private void open(Class<? extends Activity> type, Intent intent) {
        boolean clearTask = intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        while (clearTask && !mBelow.isEmpty()) {
            mBelow.pop().destroy();
        }
        if (mController != null && (mActivity.isFinishing() || clearTask)) {
            mController.pause().stop().destroy();
        } else if (mController != null) {
            mController.pause().stop();
            mActivity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            mBelow.push(mController);
        }
        mController = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        mActivity = mController.get();
    }

    /** Runs the app's services it started (deliverPushes then takes the started intents). */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(mActivity.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = mServices.remove(String.valueOf(intent.getComponent()));
            if (running != null) running.destroy();
        }
        for (Intent started : shadowOf(mActivity.getApplication()).getAllStartedServices()) {
            String name = String.valueOf(started.getComponent());
            if (started.getComponent() == null || !started.getComponent().getPackageName().equals(mActivity.getPackageName())) {
                continue;
            }
            try {
                if (!mServices.containsKey(name)) {
                    Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                    mServices.put(name, Robolectric.buildService(type, started).create());
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            mServices.get(name).withIntent(started).startCommand(0, 1);
        }
    }

    /** The notifications shown, in the order they were posted. */
    private List<Notification> notifications() {
        List<Notification> shown = shadowOf((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        List<Notification> ordered = new ArrayList<>(TestApp.posted());
        ordered.retainAll(shown);
        for (Notification notification : shown) {
            if (!ordered.contains(notification)) ordered.add(notification);
        }
        return ordered;
    }

    /** The newest window shown: a popup, a dialog or the activity. */
    private View root() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(mActivity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).isShown()) return windows.get(i);
        }
        return mActivity.getWindow().getDecorView();
    }

    /**
     * The activity's window when a finger reaches it around the newest window: that window is a
     * popup which lets touches outside it through (a dialog takes them all); else null.
     */
    private View behind() {
        View top = root();
        int flags = ((android.view.WindowManager.LayoutParams) top.getLayoutParams()).flags;
        boolean through = (flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) != 0;
        return top != mActivity.getWindow().getDecorView() && through ? mActivity.getWindow().getDecorView() : null;
    }

    private int id(String name) {
        int id = mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
        if (id == 0) throw new AssertionError("no view id " + name);
        return id;
    }

    private View find(int id) {
        return find(id, 0);
    }

    /** The index-th shown view with the id, in the newest window that shows one. */
    private View find(int id, int index) {
        List<View> found = new ArrayList<>();
        shown(root(), id, found);
        View behind = behind();
        if (found.isEmpty() && behind != null) shown(behind, id, found);
        if (found.size() <= index) {
            throw new AssertionError("no view " + mActivity.getResources().getResourceEntryName(id) + "#" + index + " on screen");
        }
        return found.get(index);
    }

    private static void shown(View view, int id, List<View> found) {
        if (!view.isShown()) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static View findText(View view, String text) {
        return TestApp.findText(view, text);
    }

    private void show(String step) throws Exception {
        System.out.println("---- " + step + " -> " + mActivity.getClass().getSimpleName()
                + (mActivity.isFinishing() ? " (closed)" : ""));
        print(mActivity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        for (Notification notification : notifications()) {
            System.out.println("  [notification] " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        View top = root();
        if (top != mActivity.getWindow().getDecorView() && (dialog == null || top != dialog.getWindow().getDecorView())) {
            System.out.println("  [popup]");
            print(top, "    ");
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != mToast) {
            mToast = ShadowToast.getLatestToast();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        View root = root();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File file = new File("target/screen-" + (mScreen++) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  [screen] " + file.getAbsolutePath());
        }
    }

    private void print(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                String name = "";
                if (view.getId() != View.NO_ID) {
                    try {
                        name = view.getResources().getResourceEntryName(view.getId());
                    } catch (android.content.res.Resources.NotFoundException e) {
                        // a view without an id of the app's resources
                    }
                }
                System.out.println(indent + (name.isEmpty() ? "" : name + ": ") + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void copy(File from, java.io.OutputStream out) throws Exception {
        try (java.io.InputStream in = new java.io.FileInputStream(from)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } finally {
            out.close();
        }
    }
}
