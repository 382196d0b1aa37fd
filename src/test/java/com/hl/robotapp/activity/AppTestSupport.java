package com.hl.robotapp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandinServer;

/** What the job tests share: the stand-in server, fresh accounts, bound robots, and letting the app settle. */
public abstract class AppTestSupport {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000000));

    @Before
    public void startServer() throws Exception {
        StandinServer.start();
    }

    /** A new mobile number, not yet registered. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** A registered account (registered at the server as RegisterActivity does), its password "123456". */
    protected static String account() throws Exception {
        String phone = newPhone();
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

    /** Posts a form to the stand-in server's endpoint named by its configure.properties key. */
    protected static String post(String key, String form) throws Exception {
        Properties conf = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/configure.properties")) {
            conf.load(in);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(conf.getProperty("baseUrl") + conf.getProperty(key)).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Lets the main looper run while the app's background work (HTTP, sockets) delivers, until it is quiet. */
    protected static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            if (!main.isIdle()) {
                main.idle();
                quietSince = System.currentTimeMillis();
            }
            sleep(20);
        }
    }

    /** Lets the app's clock run for ms (delayed messages and timers fire), settling as it goes. */
    protected static void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** Starts the activity that a started (waiting a while for it), as Android would, or returns null if none was started. */
    protected static Activity next(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
            settle();
            intent = shadowOf(a).getNextStartedActivity();
        }
        if (intent == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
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

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void tap(View v) {
        v.performClick();
        settle();
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
