/*
 * Keeps two lists of screen controllers: one per driver in start order, whose last entry is paused
 * when another screen starts, and one static list shared by all drivers, which idle() prunes by
 * destroying finished screens. Every action (start, click, type) ends with idle(), so work posted
 * to the main looper runs before the caller checks the result. waitFor repeats idle() with short
 * real sleeps so that replies from background threads get delivered. signIn prepares an account on
 * the server, then goes through LoginActivity with logIn and hands back the intent that opens
 * next.
 */
package com.example.guardian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.WatchServer;

/**
 * Drives the app under Robolectric the way a user does: the Application from the manifest, activities started
 * from their intents, the activities they start in turn, clicks and typing, waiting for work done on other
 * threads, and a PNG of each screen. Used by the tests and by the start command.
 */
public final class AppDriver {
    /**
     * One per loaded copy of this class; server() makes it lazily and nothing here stops it.
     */
    private static WatchServer server;
    /** The screens started in this test, by every driver, and not destroyed yet. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * Screens this driver started, oldest first; entries are never removed, so destroyed ones stay
     * and pauseTop checks for that.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Numbers the snap files per driver, so the first snap is 01 and later ones count up.
     */
    private int shot;

    /** Starts the watch server stand-in on a free loopback port once, and points the app at it. */
    public static synchronized WatchServer server() {
        // Port 0 lets the system choose a free port; synchronized so two threads never start two
        // servers.
        if (server == null) {
            try {
                server = WatchServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // each Robolectric sandbox (another graphics mode, say) has its own copy of this class and its own server
        System.setProperty("watch.server.url", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity an intent names, through create, start, resume and its first layout. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The previous screen is paused and stopped before the new one is created, so its
            // onPause work runs first.
            pauseTop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Kept in both lists: controllers so this driver can pause its top screen, and opened
            // so idle() can destroy it once it finishes, whichever driver runs next.
            controllers.add(controller);
            opened.add(controller);
            // Runs what creation posted and destroys any screen that finished meanwhile, such as
            // one calling finish() in onCreate.
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As Android does when a new screen comes up: the one on top pauses and stops, or goes if it finished. */
    private void pauseTop() {
        if (controllers.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> top = controllers.get(controllers.size() - 1);
        Activity activity = top.get();
        // A screen that idle() already closed stays in controllers, so it is skipped here.
        if (activity.isDestroyed()) {
            return;
        }
        // A screen being recreated for a configuration change is left as it is.
        if (!activity.isChangingConfigurations()) {
            top.pause().stop();
            // A finishing screen is destroyed right after stop instead of being left for idle().
            if (activity.isFinishing()) {
                top.destroy();
            }
        }
    }

    public Activity start(Class<? extends Activity> type) {
        return start(new Intent(app(), type));
    }

    /** The next activity the app asked to start, started; null when it asked for none. */
    public Activity next() {
        // Each call takes one intent off the shadow's queue; an intent without a component is
        // consumed and dropped, and null comes back.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Waits (up to ms) for an activity to be started, and starts it. */
    public Activity awaitNext(long ms) {
        Intent[] found = new Intent[1];
        // The array lets the lambda hand out the intent it took; on time-out found stays null and
        // nothing starts.
        waitFor(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null, ms);
        return found[0] == null ? null : start(found[0]);
    }

    /**
     * Runs what is due on the main looper; then, as Android does, a screen that finished is
     * destroyed (its timers stop: a call screen ticks on a Timer thread of its own, and would act on
     * the calls made after it, into the tests that run next).
     */
    public static void idle() {
        ShadowLooper.idleMainLooper();
        // Walks backwards so remove(i) never shifts an entry not yet visited; close() takes the
        // controller through the rest of its lifecycle to destroyed.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.get(i).get().isFinishing()) {
                opened.remove(i).close();
            }
        }
    }

    /** Forgets the screens of the last test (its environment is gone; they cannot be ended now). */
    static void forgetScreens() {
        // Called by NewProcess before each test's Application is made; nothing is closed, only
        // forgotten.
        opened.clear();
    }

    /** Lets the main looper's clock run on by ms (timers, delayed posts). */
    public static void advance(long ms) {
        // Moves the paused looper's clock forward and runs every task due within the span; e.g.
        // advance(1500) fires a post delayed by 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (work on other threads posts back to it); false on time-out. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        // The condition is checked before the deadline, so a condition that already holds wins
        // even with ms 0; ms 0 with a false condition gives one idle and returns false.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            SystemClock.sleep(0);
            try {
                // A real 20 ms pause lets network and worker threads make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the wait as timed out.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * The user's next tap comes a while after the last one: the app's tap throttles, which drop a
     * tap less than a second after the last (AppHelper.isRapidRepeat, AppUtils.isWithinThrottle),
     * forget the last tap.
     */
    public static void laterTap() {
        // The owner is a Class, so NewProcess.set writes the static field; 0 makes the last tap
        // look long past.
        NewProcess.set(com.lanlerio.aqsh.utils.AppHelper.class, "lastCallTime", 0L);
        NewProcess.set(com.lanlerio.util.AppUtils.class, "lastActionTime", 0L);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with the id's resource name, e.g. no view btn_ok, instead of a
        // NullPointerException from the click.
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity);
        }
        // performClick runs the listener at once; idle() then runs whatever the listener posted.
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Draws the activity's window into target/screens/NN-name.png and returns the file. */
    public File snap(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // A view not laid out yet has size 0, so the bitmap falls back to 1080 by 1920 pixels.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screens.dir system property overrides the folder; mkdirs creates it when missing and
        // does nothing when it exists.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        // The third snap named home becomes 03-home.png; past 99 the number simply grows to three
        // digits.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    // ---------------------------------------------------------------- signed in

    private static int accounts;

    /** What signIn leaves: the account and its password, the watch (code and did) and the screen the login opened. */
    public static final class SignIn {
        public final String account;
        public final String password;
        public final String imei;
        /**
         * The id the server returned from addWatch for this IMEI.
         */
        public final String did;
        /** The intent of the screen the login opened ("home"); start it with {@link #start(Intent)}. */
        public final Intent home;

        SignIn(String account, String password, String imei, String did, Intent home) {
            this.account = account;
            this.password = password;
            this.imei = imei;
            this.did = did;
            this.home = home;
        }
    }

    /** {@link #signIn(String, String)} with the common model "g36" and no feature flags. */
    public SignIn signIn() {
        return signIn("g36", null);
    }

    /** {@link #signIn(String, String)} with a watch of that model and no feature flags. */
    public SignIn signIn(String model) {
        return signIn(model, null);
    }

    /**
     * Signs in as a user does after signing up and binding a watch: on the server stand-in, a new
     * account and a new watch of the given model (config: the watch's feature flags "k:v_k:v", or
     * null) that the account administers; then the app's LoginActivity, where the account and
     * password are typed, the agreement ticked and login clicked. Returns once the login has saved
     * the user and the devices, set the session and chosen the current device, and asked for home
     * (not started: start {@link SignIn#home} if the test needs it).
     */
    public SignIn signIn(String model, String config) {
        WatchServer watchServer = server();
        int n;
        // The counter is static and shared by all drivers, so the increment is locked to give each
        // sign-in its own n.
        synchronized (AppDriver.class) {
            n = ++accounts;
        }
        String account = "parent" + n;
        String password = "secret" + n;
        // 15 digits whose did (digits 1-2, 4-5, 7-9, 11-13) differs for each sign-in
        String imei = String.format("8612345678%04d0", n);
        // The account and the watch must both exist before bindWatch links them.
        watchServer.addAccount(account, password);
        String did = watchServer.addWatch(imei, model, config);
        watchServer.bindWatch(account, imei, "Kid", "Dad");

        // Drops intents queued by earlier actions, so the wait in logIn sees only what this login
        // starts.
        shadowOf(app()).clearNextStartedActivities();
        // as after a log-out: an account saved by an earlier sign-in does not log in by itself
        Intent login = new Intent(app(), com.lanlerio.aqsh.activity.LoginActivity.class).putExtra("KEY_AUTO_LOGIN_STOP", true);
        // start shows the login screen; logIn fills it in and returns the intent it asked for.
        Intent home = logIn(start(login), account, password);
        return new SignIn(account, password, imei, did, home);
    }

    /**
     * On the login screen shown: types the account and password, ticks the agreement, clicks login
     * and waits for the login to open the next screen; returns its intent (not started).
     */
    public Intent logIn(Activity login, String account, String password) {
        type(login, com.lanlerio.dawoodwatches.R.id.login_et_account, account);
        type(login, com.lanlerio.dawoodwatches.R.id.login_et_password, password);
        android.widget.CheckBox agree = login.findViewById(com.lanlerio.dawoodwatches.R.id.cb_use_protocol);
        // performClick toggles the box, so it is clicked only when unticked; clicking an already
        // ticked box would untick it.
        if (!agree.isChecked()) {
            agree.performClick();
        }
        click(login, com.lanlerio.dawoodwatches.R.id.login_btn_login);
        Intent[] home = new Intent[1];
        // Gives the login request up to 15 s to finish and start the next screen.
        waitFor(() -> (home[0] = shadowOf(app()).getNextStartedActivity()) != null, 15000);
        // The login screen must also have finished; otherwise the error carries the text of any
        // dialog shown, to tell why the login stopped.
        if (home[0] == null || !login.isFinishing()) {
            throw new AssertionError("login of " + account + " did not go on: " + shownText());
        }
        return home[0];
    }

    /** The text of the latest dialog (the app shows its short messages in one), or null. */
    public static String shownText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A dialog that was dismissed or never got a window gives null.
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        return texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        // Buttons and edit boxes are TextViews too, so their text is collected; an empty text
        // counts as none.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text == null || text.length() == 0 ? null : text.toString();
        }
        // Depth-first in child order, joining non-empty texts with newlines; e.g. a title Error,
        // an empty button and a message Timeout give Error, a newline, then Timeout.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (text != null) {
                    all.append(all.length() > 0 ? "\n" : "").append(text);
                }
            }
            return all.length() == 0 ? null : all.toString();
        }
        // Views of other kinds, images say, add nothing.
        return null;
    }

    /** The texts an activity's window holds (list rows included), one a line; "" when none. */
    public static String screenText(Activity activity) {
        // Turns null into an empty string, so callers can search it directly.
        String text = texts(activity.getWindow().getDecorView());
        return text == null ? "" : text;
    }
}
