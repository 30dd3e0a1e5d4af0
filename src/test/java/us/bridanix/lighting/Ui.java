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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSurfaceView;
import standin.SignInBrowser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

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
    /**
     * The user who signs in on the sign-in page when the app opens it in the browser; null: nobody
     * does, the page stays open (it is then the last of sent) until signIn(user).
     */
    public String signInUser = SignInBrowser.DEFAULT_USER;
    /** signInUser has forgotten the password: on the next sign-in page they follow "Forgot your password?". */
    public boolean forgot;

    /** The test (its Application) for which launch() started the stand-ins. */
    private static android.app.Application hostsStartedFor;

    /**
     * Starts the app from its launcher entry, as a tap on its icon does: a cold start, in a new process
     * (AppProcess.restart: what the app kept in memory is gone). The first launch of a test also starts
     * the stand-ins (Hosts.start, which resets them); a later launch in the same test keeps their state.
     */
    public static Ui launch() {
        if (hostsStartedFor != RuntimeEnvironment.getApplication()) {
            Hosts.start();
            hostsStartedFor = RuntimeEnvironment.getApplication();
        }
        AppProcess.restart();
        Ui ui = new Ui(launcherActivity());
        ui.settle();
        return ui;
    }

    /** The app's launcher activity, set up from the launcher intent. */
    private static ActivityController<? extends Activity> launcherActivity() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A later launch: the app's activities end and its process with them (AppProcess.restart), then
     * the user launches it again from the launcher (the stand-ins keep their state).
     */
    public Ui relaunch() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            boolean top = i == stack.size() - 1;
            ActivityController<? extends Activity> activity = stack.remove(i);
            codes.remove(i);
            if (!activity.get().isDestroyed()) {
                if (top) {
                    activity.pause().stop();
                }
                activity.destroy();
            }
        }
        AppProcess.restart();
        stack.add(launcherActivity());
        codes.add(-1);
        System.out.println("relaunched " + current().getClass().getSimpleName());
        settle();
        return this;
    }

    /**
     * The way through the launch for tests of what comes after it: launch(), the user accepts the terms,
     * signs in (signInUser, the default user) on the sign-in page, and finishLaunch(): the dashboard
     * with the user's account loaded, the alerts on the way answered.
     */
    public static Ui signedIn() {
        return launch().acceptTermsAndSignIn();
    }

    /** After launch(): the user accepts the terms if they show, signs in and the launch ends (finishLaunch). */
    public Ui acceptTermsAndSignIn() {
        // (a slow machine may take many seconds for the first launch of a test JVM)
        waitUntil(() -> find("accept_button") != null || find("amb_dialog_yesBtn") != null, 60000);
        if (find("accept_button") != null) {
            click("have_read_button").click("accept_button");
        }
        if (!finishLaunch(60000)) {
            throw new AssertionError("the launch did not end on the dashboard with the user's account");
        }
        return this;
    }

    /**
     * Settles until the launch has loaded the signed-in user's account (the dashboard's drawer shows the
     * owner's email), the user answering each alert that comes up on the way with its positive button
     * (e.g. the first visit's help of a tab, the message of the app config), and the launch's work is
     * over: for 2 s no alert shown or queued and the device list not loading (from the cloud, or searched
     * for on the home network); false after ms (printing what was still going on).
     */
    public boolean finishLaunch(long ms) {
        long[] lastBusy = {System.currentTimeMillis()};
        String[] busy = {""};
        boolean done = waitUntil(() -> {
            if (find("amb_dialog_yesBtn") != null) {
                click("amb_dialog_yesBtn");
            }
            TextView email = current().findViewById(us.bridanix.ambient.R.id.email_address);
            busy[0] = email == null || !email.getText().toString().contains("@") ? "no account shown" : loading();
            if (!busy[0].isEmpty()) {
                lastBusy[0] = System.currentTimeMillis();
            }
            // done once the account shows and the launch's work (alerts, the device list) has been over for a while
            return System.currentTimeMillis() - lastBusy[0] > 2000;
        }, ms);
        if (!done) {
            System.out.println("the launch did not end: " + busy[0]);
        }
        return done;
    }

    /**
     * What the launch is still doing ("" when nothing): an alert shown or queued, the device list being
     * loaded from the cloud or searched for on the home network.
     */
    private static String loading() {
        Collection<?> alerts = (Collection<?>) field(us.bridanix.lighting.dialog.SyncAlert.class, null, "queue");
        Object devices = us.bridanix.lighting.util.DeviceManager.INSTANCE.getRepository();
        String busy = alerts.isEmpty() ? "" : "alerts queued " + alerts.size();
        for (String flag : new String[]{"discovering", "updatingClouds", "localRunning"}) {
            if (Boolean.TRUE.equals(field(devices.getClass(), devices, flag))) {
                busy += " devices " + flag;
            }
        }
        return busy.trim();
    }

    private static Object field(Class<?> owner, Object of, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(owner.getSimpleName() + "." + name, e);
        }
    }

    /** Follows the activity that the test (or the start) has already built. */
    public Ui(ActivityController<? extends Activity> launched) {
        stack.add(launched);
        codes.add(-1);
        for (ShadowApplication.Wrapper registration : registrations()) {
            owners.put(registration, launched.get());
        }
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
                // the main looper's clock keeps pace with real time (animations, delayed posts), and the
                // windows are drawn as a screen would (a drawer slides open in computeScroll while drawn)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                for (View root : roots()) {
                    if (root.getWidth() > 0 && root.getHeight() > 0) {
                        // the frame's time, which view animations (e.g. a pull-to-refresh spinner) run by
                        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root,
                                "mAttachInfo"), "mDrawingTime", android.os.SystemClock.uptimeMillis());
                        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                                root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
                    }
                }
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
            // as the system's answer does (Activity.dispatchRequestPermissionsResult): the request is no
            // longer pending, else the activity cancels the next one at once ("one set at a time")
            org.robolectric.util.ReflectionHelpers.setField(top, "mHasCurrentPermissionsRequest", false);
            top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            System.out.println("allowed " + String.join(",", asked.requestedPermissions));
            changed = true;
        }
        if (SignInBrowser.isFor(next) && signInUser != null) {
            // the browser: the user signs in on the page and the redirect goes back to the app
            signIn(next, signInUser);
            changed = true;
        } else if (SignInBrowser.isFor(next)) {
            sent.add(next);
            System.out.println("sign-in page open " + next.getData().getPath());
            changed = true;
        } else if (next != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // as the system does: the activity below is paused, the new one comes up, the one below stops
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                keepReceivers(below, below::pause);
                ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, next);
                keepReceivers(started, started::setup);
                stack.add(started);
                codes.add(requestCode);
                keepReceivers(below, below::stop);
                if (below.get().isFinishing()) {
                    stack.remove(below);
                    codes.remove(codes.size() - 2);
                    keepReceivers(below, below::destroy);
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
            keepReceivers(done, done::pause);
            ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
            keepReceivers(back, back::restart);
            if (code >= 0) {
                shadowOf(current()).callOnActivityResult(code, finished.getResultCode(), finished.getResultIntent());
            }
            keepReceivers(back, back::resume);
            keepReceivers(done, () -> done.stop().destroy());
            System.out.println("finished " + done.get().getClass().getSimpleName() + " -> " + finished.getResultCode());
            changed = true;
        }
        if (stack.size() == 1 && current().isFinishing() && !current().isDestroyed()) {
            // the app's last activity finished (e.g. back on its first screen): the system ends it
            ActivityController<? extends Activity> done = stack.get(0);
            done.pause().stop().destroy();
            System.out.println("finished " + done.get().getClass().getSimpleName());
            changed = true;
        }
        changed |= surfaces();
        return changed;
    }

    /** The activity whose lifecycle step made each receiver registration. */
    private final Map<ShadowApplication.Wrapper, Activity> owners = new IdentityHashMap<>();

    private static List<ShadowApplication.Wrapper> registrations() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
    }

    /**
     * Runs a lifecycle step of this activity and notes the receivers it registers. Android drops only
     * the unregistering activity's registration of a receiver; Robolectric drops every registration of
     * that receiver object (e.g. NetworkHelper, which several onboarding screens register): those of
     * the other activities are registered again.
     */
    private void keepReceivers(ActivityController<? extends Activity> activity, Runnable step) {
        List<ShadowApplication.Wrapper> before = registrations();
        step.run();
        List<ShadowApplication.Wrapper> after = registrations();
        for (ShadowApplication.Wrapper registration : after) {
            if (!before.contains(registration)) {
                owners.put(registration, activity.get());
            }
        }
        for (ShadowApplication.Wrapper lost : before) {
            Activity owner = owners.remove(lost);
            if (!after.contains(lost) && owner != activity.get()) {
                List<ShadowApplication.Wrapper> now = registrations();
                lost.context.registerReceiver(lost.broadcastReceiver, lost.intentFilter, lost.broadcastPermission, lost.scheduler, lost.flags);
                for (ShadowApplication.Wrapper again : registrations()) {
                    if (!now.contains(again)) {
                        owners.put(again, owner);
                    }
                }
            } else if (after.contains(lost)) {
                owners.put(lost, owner);
            }
        }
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

    /**
     * The shown view with this id name or this text, in the topmost window that has one. "what@where"
     * (when nothing is named so as a whole) is the view "what" nearest around the view "where", e.g.
     * "fontIcon@Porch" is the power icon of the row labelled Porch.
     */
    public static View find(String idOrText) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText);
            if (found != null) {
                return found;
            }
        }
        int at = idOrText.lastIndexOf('@');
        View anchor = at > 0 ? find(idOrText.substring(at + 1)) : null;
        for (View around = anchor; around != null; around = around.getParent() instanceof View ? (View) around.getParent() : null) {
            View found = find(around, idOrText.substring(0, at));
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
        if (view.getParent() instanceof android.support.v4.view.ViewPager && !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null; // a pager's page scrolled off the screen (e.g. the dashboard's other tabs)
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

    /**
     * The shown view with this id name or text. As a user looks for what is to be tapped, it scrolls
     * the lists on the screen to it (e.g. the drawer's last row on a small screen), else settles up to
     * 60 s for it to show (a slow machine: e.g. the terms some seconds after the launch).
     */
    public View view(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            view = scrollTo(idOrText);
        }
        if (view == null && waitUntil(idOrText, 60000)) {
            view = find(idOrText);
        }
        if (view == null) {
            throw new AssertionError("no shown view " + idOrText);
        }
        return view;
    }

    /**
     * A finger scrolls each list on the screen down (then up), half a list at a time, until the view
     * shows; a list that does not have it is scrolled back to where it was. Null when none has it.
     */
    private View scrollTo(String idOrText) {
        List<View> lists = new ArrayList<>();
        for (View root : roots()) {
            collectLists(root, lists);
        }
        for (View list : lists) {
            for (int direction : new int[]{1, -1}) {
                int scrolled = 0;
                for (int i = 0; i < 50 && find(idOrText) == null && list.canScrollVertically(direction); i++) {
                    scrollBy(list, direction * list.getHeight() / 2);
                    scrolled += direction * list.getHeight() / 2;
                }
                if (find(idOrText) != null) {
                    return find(idOrText);
                }
                if (scrolled != 0) {
                    scrollBy(list, -scrolled);
                }
            }
        }
        return null;
    }

    private void scrollBy(View list, int dy) {
        if (list instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) list).scrollListBy(dy);
        } else {
            list.scrollBy(0, dy);
        }
        settle();
    }

    private static void collectLists(View view, List<View> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return; // hidden, or off the screen (e.g. the closed drawer, a pager's other page)
        }
        if (view.canScrollVertically(1) || view.canScrollVertically(-1)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Clicks the view, or the nearest clickable view around it, and lets the app react. */
    public Ui click(String idOrText) {
        View view = view(idOrText);
        if (!view.isClickable() && tap(view)) {
            // a view that handles its own touches (an OnTouchListener) and takes no clicks
            settle();
            return this;
        }
        // a row of a list or grid (no clickable view on the way up to it): the list's item click
        for (View row = view; !row.isClickable() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return this;
            }
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            // a finger on a disabled view does nothing
            System.out.println("not enabled: " + idOrText);
            settle();
            return this;
        }
        view.performClick();
        settle();
        return this;
    }

    /** A finger pulls the view down from near its top by half its height, e.g. a list's pull-to-refresh. */
    public Ui pull(String idOrText) {
        View view = view(idOrText);
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = 10;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            y = 10 + i * view.getHeight() / 20f;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 220, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // the spinner's animation as a screen's frames start and end it: Robolectric runs view animations
        // itself and never calls View.onAnimationStart/onAnimationEnd, where SwipeRefreshLayout's spinner
        // calls its OnRefreshListener
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View spinner = ((ViewGroup) view).getChildAt(i);
            android.view.animation.Animation animation = spinner.getAnimation();
            if (animation != null) {
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(spinner, "onAnimationStart");
                if (waitUntil(() -> spinner.getAnimation() != animation, 5000) && spinner.getAnimation() == null) {
                    org.robolectric.util.ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
                }
            }
        }
        settle();
        return this;
    }

    /** A finger scrolls the list (or scroll view) that holds the view down by the list's height, e.g. the drawer's rows. */
    public Ui scroll(String idOrText) {
        View list = view(idOrText);
        while (!(list instanceof android.support.v7.widget.RecyclerView || list instanceof android.widget.ScrollView)) {
            list = (View) list.getParent();
        }
        list.scrollBy(0, list.getHeight());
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

    /** The user signs in on the sign-in page left open (signInUser null), and the app goes on. */
    public Ui signIn(String user) {
        Intent page = sent.isEmpty() ? null : sent.get(sent.size() - 1);
        if (!SignInBrowser.isFor(page)) {
            throw new AssertionError("no sign-in page open");
        }
        sent.remove(page);
        signIn(page, user);
        settle();
        return this;
    }

    private void signIn(Intent page, String user) {
        ActivityController<? extends Activity> behind = stack.get(stack.size() - 1);
        String done = "signed in";
        try {
            if (page.getData().getPath().contains("/" + standin.SignInService.RESET_POLICY + "/")) {
                // the password-reset policy's page, after the "forgot" link: the user sets a new password
                SignInBrowser.resetPassword(behind, page, user);
                done = "set a new password";
            } else if (forgot) {
                forgot = false;
                SignInBrowser.forgotPassword(behind, page);
                done = "followed Forgot your password?";
            } else {
                SignInBrowser.signIn(behind, page, user);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println(done + " on " + page.getData().getHost() + " as " + user);
    }

    /** The user answers each alert that comes up (e.g. a tab's first-visit help) with its positive button. */
    public Ui answerAlerts() {
        while (waitUntil("amb_dialog_yesBtn", 2000)) {
            click("amb_dialog_yesBtn");
        }
        return this;
    }

    /** Settles until a view with this id name or text shows (true) or ms of real time have passed. */
    public boolean waitUntil(String idOrText, long ms) {
        return waitUntil(() -> find(idOrText) != null, ms);
    }

    /** Settles until the condition holds (true) or ms of real time have passed. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, long ms) {
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); settle()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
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

    /** The back key, for the topmost window: a dialog above the activity gets it, else the activity. */
    public Ui back() {
        List<View> roots = roots();
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        if (top != null && top != current().getWindow().getDecorView()) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else {
            current().onBackPressed();
        }
        settle();
        return this;
    }

    /** A finger drags the seek bar's thumb to the value and lets go. */
    public Ui slide(String idOrText, int value) {
        android.widget.SeekBar bar = (android.widget.SeekBar) view(idOrText);
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + width * bar.getProgress() / (float) bar.getMax();
        float to = bar.getPaddingLeft() + width * value / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP, to, y, 0));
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
            case "pull":
                pull(step.substring(5));
                break;
            case "scroll":
                scroll(step.substring(7));
                break;
            case "launched":
                // the launch runs to the dashboard with the user's account, the user answering its alerts
                if (!finishLaunch(60000)) {
                    throw new AssertionError("the launch did not end on the dashboard with the user's account");
                }
                break;
            case "relaunch":
                relaunch();
                break;
            case "user":
                // who signs in on the next sign-in page the app opens; "none": nobody, the page stays open;
                // "forgot <email>": that user follows the page's "Forgot your password?", resets it, signs in
                forgot = "forgot".equals(words[1]);
                signInUser = "none".equals(words[1]) ? null : words[forgot ? 2 : 1];
                break;
            case "see":
                // settles until the view shows (up to 60 s), else the run stops
                view(step.substring(4));
                break;
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            case "slide":
                slide(words[2], Integer.parseInt(words[1]));
                break;
            case "away":
                // the phone is away from home: no light answers on the local network, the rows show what the cloud says
                org.iotivity.base.SimulatedNetwork.devices().forEach(device -> device.online = false);
                break;
            case "cloud":
                // cloud <module id or name> on|off|faulted|<level>: the cloud pushes the module's new state on the websocket
                boolean level = words[2].matches("\\d+");
                standin.CloudService.pushState(words[1], level ? null : words[2], level ? Integer.valueOf(words[2]) : null);
                settle();
                break;
            case "print":
                RunApp.printWindows();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        return current();
    }
}
