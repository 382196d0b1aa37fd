package com.hl.robotapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hl.robot.general.DecideNetWork;
import com.hl.robot.thread.RequestThread;
import com.hl.robot.thread.UploadUtil;
import com.hl.robot.utils.SharedPreferencesTools;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandinServer;

/** What the job tests share: the stand-in server, fresh accounts, bound robots, and letting the app settle. */
public abstract class AppTestSupport {
    /**
     * Seeded from the clock so two runs are unlikely to start at the same number; incrementAndGet
     * keeps numbers distinct within one run, including across parallel test threads.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000000));
    /**
     * Same seeding for serials: a counter at 4321 gives "HLR4322" next.
     */
    private static final AtomicInteger SERIALS = new AtomicInteger((int) (System.nanoTime() % 100000));

    /** The controller of the home screen home() opened last (to pause and resume it). */
    protected static ActivityController<HomepageActivity> homeController;

    @Before
    public void startServer() throws Exception {
        // Runs before each test so the server is up before a subclass's own @Before methods use
        // it.
        StandinServer.start();
        adoptApplication();
    }

    /**
     * Points the app's process-wide singletons at this test's application: on a phone there is one, but Robolectric makes a
     * new one for every test in the JVM, while RequestThread, UploadUtil and DecideNetWork keep the first they were given.
     */
    private static void adoptApplication() throws Exception {
        set(RequestThread.class, "myApplication", RuntimeEnvironment.getApplication());
        set(UploadUtil.class, "uu", null);
        set(DecideNetWork.class, "instance", null);
    }

    /**
     * Sets a static field only (the target is null), whatever its visibility.
     */
    private static void set(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A new mobile number, not yet registered. */
    protected static String newPhone() {
        // The modulo keeps the counter to eight digits and %08d pads it, so the number is always
        // 11 digits: counter 1234568 gives "13901234568".
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** A registered account (registered at the server as RegisterActivity does), its password "123456". */
    protected static String account() throws Exception {
        String phone = newPhone();
        // Asking for a code first makes the server issue the one smsCode reads back in the next
        // line.
        post("getAuthorCode", "userid=" + phone);
        post("registerAccount", "userid=" + phone + "&authCode=" + StandinServer.smsCode(phone) + "&password=123456");
        return phone;
    }

    /** Logs in through LogActivity, as the user does; returns the screen it leads to. */
    protected static Activity login(String phone, String password) {
        LogActivity log = start(LogActivity.class, null);
        type(log, R.id.user_name_edit, phone);
        type(log, R.id.user_password_edit, password);
        tap(log.findViewById(R.id.loginButton));
        return next(log);
    }

    /** Binds a robot to the account as the robot itself does when it hears the binding code. */
    protected static void bindRobot(String phone, String serial) throws Exception {
        StandinServer.connectRobot("c" + serial, serial, phone, null);
    }

    /** A new robot serial, not yet bound. */
    protected static String serial() {
        return "HLR" + SERIALS.incrementAndGet();
    }

    /**
     * Logs in through LogActivity on a fresh install (the preferences singleton outlives each test's application) and
     * follows the splash to home: on Wi-Fi, or on mobile data answering its question with 继续.
     */
    protected static HomepageActivity home(String phone, boolean onWifi) {
        // Clears the preferences from any earlier test, so each call logs in as a fresh install.
        SharedPreferencesTools.getInstance(RuntimeEnvironment.getApplication()).deleteall();
        if (onWifi) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without this, the connectivity shadow's default network makes the splash ask the
            // mobile-data question.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
        LogActivity log = start(LogActivity.class, null);
        type(log, R.id.user_name_edit, phone);
        type(log, R.id.user_password_edit, "123456");
        tap(log.findViewById(R.id.loginButton));
        // Waits for the screen after login rather than taking it at once, because the login reply
        // arrives from a background thread.
        Activity loading = following(log);
        if (!onWifi) {
            Dialog question = ShadowDialog.getLatestDialog();        // 当前使用移动网络，是否继续?
            assertTrue(question.isShowing());
            tap(question.findViewById(R.id.sure));
        }
        // Lets the splash's delayed step fire; one second of app time in 100 ms steps.
        advance(1000);
        until(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent intent = shadowOf(loading).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), intent.getComponent().getClassName());
        // Built here rather than through next() so the controller is kept in homeController.
        homeController = Robolectric.buildActivity(HomepageActivity.class, intent).setup();
        settle();
        return homeController.get();
    }

    /** Waits for a to start its next screen (the server's reply can be slow) and follows it. */
    protected static Activity following(Activity a) {
        // Peeks so the intent stays queued for next(), which consumes it.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /** Names something through NicknameActivity, opened from a's nickname row, and hands the name back to a. */
    protected static void rename(Activity a, String name) {
        tap(a.findViewById(R.id.nickname));
        Activity nick = next(a);
        assertTrue(nick instanceof NicknameActivity);
        type(nick, R.id.nickname, name);
        tap(nick.findViewById(R.id.save));
        until(nick::isFinishing);
        returnResult(nick, a);
    }

    /** Hands the result the finished screen set back to the screen that started it for a result, as Android does. */
    protected static void returnResult(Activity finished, Activity caller) {
        // Fails if the screen never called finish, since its result would not count yet.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Settles until the condition holds (replies can be slow on a loaded machine); fails after 30 s. */
    protected static void until(BooleanSupplier condition) {
        // Checks before settling, so a condition that already holds costs nothing; a 30 s
        // wall-clock limit, not app time.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
        }
    }

    /** Posts a form to the stand-in server's endpoint named by its configure.properties key. */
    protected static String post(String key, String form) throws Exception {
        return serverPost(null, key, form);
    }

    /** Posts a form to the endpoint named key in the session (null: none); returns the reply as it came. */
    protected static String serverPost(String session, String key, String form) throws Exception {
        HttpURLConnection c = connect(key, session);
        // Writing to the output stream turns the request into a POST (setDoOutput in connect).
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Calls an endpoint in the session; asserts the reply's success and returns its obj. */
    protected static Object serverCall(String session, String key, String form) throws Exception {
        JSONObject reply = new JSONObject(serverPost(session, key, form));
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.opt("obj");
    }

    /** Logs the account (password 123456) in at the server as another phone would, ending older sessions; returns its cookie. */
    protected static String serverLogin(String phone) throws Exception {
        // Uses connect directly rather than serverPost because the Set-Cookie header is needed
        // from the same connection.
        HttpURLConnection c = connect("login", null);
        c.getOutputStream().write(("userid=" + phone + "&password=123456").getBytes("UTF-8"));
        c.getInputStream().readAllBytes();
        // Keeps only "name=value", dropping attributes such as Path. A reply without Set-Cookie
        // throws here.
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** Uploads a file (multipart) in the session as the app does; returns the path the server keeps it under. */
    protected static String upload(String session, String name, byte[] data) throws Exception {
        HttpURLConnection c = connect("upload", session);
        // The boundary here must match the one written around the part below, or the server cannot
        // split the body.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        OutputStream out = c.getOutputStream();
        out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        // The closing boundary ends with "--"; without it the multipart body is incomplete.
        out.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            assertTrue(reply.toString(), reply.getBoolean("success"));
            return reply.getString("obj");
        }
    }

    private static HttpURLConnection connect(String key, String session) throws Exception {
        Properties conf = new Properties();
        // A relative path, so tests must run with the module directory as the working directory.
        try (InputStream in = new FileInputStream("src/main/assets/configure.properties")) {
            conf.load(in);
        }
        // The endpoint is baseUrl followed by the value under key: the same table the app reads.
        HttpURLConnection c = (HttpURLConnection) new URL(conf.getProperty("baseUrl") + conf.getProperty(key)).openConnection();
        c.setDoOutput(true);
        if (session != null) c.setRequestProperty("Cookie", session);
        return c;
    }

    /** Lets the main looper run while the app's background work (HTTP, sockets) delivers, until it is quiet. */
    protected static void settle() {
        // Runs main-looper work for queued tasks only; it does not move the app's clock. Delayed
        // messages need advance().
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        // Stops once nothing has run for 400 ms, or after 10 s in all even if work keeps arriving.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            if (!main.isIdle()) {
                // Work ran, so background replies may follow: restart the quiet period.
                main.idle();
                quietSince = System.currentTimeMillis();
            }
            // The pause lets HTTP and socket threads post their results to the main looper.
            sleep(20);
        }
    }

    /** Lets the app's clock run for ms (delayed messages and timers fire), settling as it goes. */
    protected static void advance(long ms) {
        // Steps of 100 ms with settling between, so replies triggered by one timer are handled
        // before the next fires. A length not a multiple of 100 rounds up: 150 runs 200 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** Starts the activity that a started (waiting a while for it), as Android would, or returns null if none was started. */
    protected static Activity next(Activity a) {
        // getNextStartedActivity removes the intent, so each started screen is followed once.
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Up to 5 s, shorter than until()'s 30 s, because a missing screen is an allowed answer
        // here.
        for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
            settle();
            intent = shadowOf(a).getNextStartedActivity();
        }
        if (intent == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start and resume, as Android would before the screen is seen.
            Activity started = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** The text of the TextView id in an activity, a dialog or a view. */
    protected static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String textOf(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    protected static String textOf(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void tap(View v) {
        // Settles after the click so the handler's background work and its replies land before the
        // caller checks.
        v.performClick();
        settle();
    }

    /** Writes a small picture file, as the gallery or the crop app would. */
    protected static File picture(File file) throws Exception {
        // The crop or gallery path may point into directories that do not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so a waiting loop above can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
