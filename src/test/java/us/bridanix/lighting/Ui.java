package us.bridanix.lighting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import standin.SignInBrowser;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the user and the system's activity manager for the start and the tests: starts the activities
 * the app starts, hands results back when one finishes, and finds views in every window by id name or
 * text, topmost window first.
 */
public class Ui {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request code each activity of the stack was started with; -1 when not for a result. */
    private final List<Integer> codes = new ArrayList<>();
    /** The intents the app sent to other apps (browser pages, dialer, mail, ...), oldest first. */
    public final List<Intent> sent = new ArrayList<>();
    /** The last permission request the user has answered. */
    private ShadowActivity.PermissionsRequest answered;

    /** Follows the activity that the test (or the start) has already built. */
    public Ui(ActivityController<? extends Activity> launched) {
        stack.add(launched);
        codes.add(-1);
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Lets the main looper and the app's background work run until nothing changes for a while. */
    public void settle() {
        for (int quiet = 0, round = 0; quiet < 3 && round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            if (changed) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // the main looper's clock keeps pace with real time (animations, delayed posts)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            }
        }
    }

    /** Starts what the top activity started; finishes what finished, with its result. */
    private boolean follow() {
        boolean changed = false;
        Activity top = current();
        ShadowActivity shadow = shadowOf(top);
        Intent next = shadow.getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // the request code it was started with (-1: not for a result)
        ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
        int requestCode = -1;
        if (forResult != null && forResult.intent == next) {
            requestCode = shadow.getNextStartedActivityForResult().requestCode;
        }
        // the system's permission dialog: the user allows what the app asks for
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null && asked != answered) {
            answered = asked;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            System.out.println("allowed " + String.join(",", asked.requestedPermissions));
            changed = true;
        }
        if (SignInBrowser.isFor(next)) {
            // the browser: the user signs in on the page and the redirect goes back to the app
            try {
                SignInBrowser.signIn(stack.get(stack.size() - 1), next, SignInBrowser.DEFAULT_USER);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("signed in on " + next.getData().getHost());
            changed = true;
        } else if (next != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // as the system does: the activity below is paused, the new one comes up, the one below stops
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.pause();
                stack.add(Robolectric.buildActivity(cls, next).setup());
                codes.add(requestCode);
                below.stop();
                if (below.get().isFinishing()) {
                    stack.remove(below);
                    codes.remove(codes.size() - 2);
                    below.destroy();
                }
                System.out.println("started " + cls.getSimpleName());
                changed = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        } else if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            // for another app on the device (a web page, the dialer, a mail app)
            sent.add(next);
            System.out.println("sent " + next.getAction() + " " + (next.getData() != null ? next.getData() : next.getType()));
            changed = true;
        }
        while (stack.size() > 1 && current().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            int code = codes.remove(codes.size() - 1);
            ShadowActivity finished = shadowOf(done.get());
            // the one below restarts, gets the result just before it resumes; then the finished one goes
            done.pause();
            stack.get(stack.size() - 1).restart();
            if (code >= 0) {
                shadowOf(current()).callOnActivityResult(code, finished.getResultCode(), finished.getResultIntent());
            }
            stack.get(stack.size() - 1).resume();
            done.stop().destroy();
            System.out.println("finished " + done.get().getClass().getSimpleName() + " -> " + finished.getResultCode());
            changed = true;
        }
        changed |= surfaces();
        return changed;
    }

    /** The surface views that have their surface (shown on screen). */
    private final List<SurfaceView> surfaces = new ArrayList<>();

    /**
     * As the system does: a SurfaceView that is shown gets its surface (its holder's callbacks hear
     * surfaceCreated and surfaceChanged), one that is gone loses it (surfaceDestroyed). Robolectric's
     * holder never calls them itself.
     */
    private boolean surfaces() {
        List<SurfaceView> shown = new ArrayList<>();
        for (View root : roots()) {
            collectSurfaces(root, shown);
        }
        boolean changed = false;
        for (SurfaceView view : shown) {
            if (!surfaces.contains(view)) {
                surfaces.add(view);
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
                changed = true;
            }
        }
        for (SurfaceView view : new ArrayList<>(surfaces)) {
            if (!shown.contains(view)) {
                surfaces.remove(view);
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceDestroyed(holder);
                }
                changed = true;
            }
        }
        return changed;
    }

    private static void collectSurfaces(View view, List<SurfaceView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSurfaces(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The visible root views of every window, topmost last. */
    public static List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.isShown()) {
                roots.add(view);
            }
        }
        return roots;
    }

    /** The shown view with this id name or this text, in the topmost window that has one. */
    public static View find(String idOrText) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String idOrText) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() != View.NO_ID) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(idOrText)) {
                    return view;
                }
            } catch (RuntimeException e) {
                // an id made in code
            }
        }
        if (view instanceof TextView && idOrText.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view.getContentDescription() != null && idOrText.contentEquals(view.getContentDescription())) {
            return view; // e.g. the toolbar's drawer button "Open"
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public View view(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            throw new AssertionError("no shown view " + idOrText);
        }
        return view;
    }

    /** Clicks the view, or the nearest clickable view around it, and lets the app react. */
    public Ui click(String idOrText) {
        View view = view(idOrText);
        if (!view.isClickable() && tap(view)) {
            // a view that handles its own touches (an OnTouchListener) and takes no clicks
            settle();
            return this;
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
        return this;
    }

    /** A finger down and up in the middle of the view; false when the view does not take the touch. */
    private static boolean tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        if (!view.dispatchTouchEvent(down)) {
            return false;
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** Opens an activity of the app by its class name on top of the current one, as the system would. */
    public Ui start(String className) {
        current().startActivity(new Intent().setClassName(current(), className));
        settle();
        return this;
    }

    public Ui type(String id, String text) {
        ((TextView) view(id)).setText(text);
        settle();
        return this;
    }

    public Ui back() {
        current().onBackPressed();
        settle();
        return this;
    }

    /** Lets the app's background work run for ms milliseconds of real time. */
    public Ui waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            settle();
        }
        return this;
    }

    /** One step of the start's -Dapp.do script; returns the activity on top afterwards. */
    public Activity perform(String step) {
        String[] words = step.split(" ", 3);
        switch (words[0]) {
            case "click":
                click(step.substring(6));
                break;
            case "type":
                type(words[1], words.length > 2 ? words[2] : "");
                break;
            case "back":
                back();
                break;
            case "start":
                start(words[1]);
                break;
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            case "print":
                RunApp.print(current().getWindow().getDecorView(), "");
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        return current();
    }
}
