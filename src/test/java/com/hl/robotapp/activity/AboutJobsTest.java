package com.hl.robotapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.StandinServer;

/** About (update check, APK download, official site), the server's web pages, and customer service. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest extends AppTestSupport {

    @Test
    public void aboutChecksUpdatesDownloadsTheNewestAndOpensTheSite() throws Exception {
        Activity about = next(tap(start(SetActivity.class, null), R.id.about));
        assertEquals("版本号: 1.0", text(about, R.id.versions));
        assertNull(ShadowDialog.getLatestDialog());          // the automatic check stays quiet when up to date
        tap(about.findViewById(R.id.updata));
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("当前已是最新版本", text(ShadowDialog.getLatestDialog(), R.id.note));

        tap(about.findViewById(R.id.officialWeb));
        Intent site = awaitStarted(about);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://127.0.0.1:18080", site.getDataString());

        byte[] apk = "a newer robot app".getBytes("UTF-8");
        StandinServer.version(4, upload(account(), "robot.apk", apk), "修复了一些问题");
        tap(about.findViewById(R.id.updata));
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        assertEquals(View.VISIBLE, about.findViewById(R.id.newversion).getVisibility());
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals("修复了一些问题", text(note, R.id.updateLog));
        tap(note.findViewById(R.id.ok));
        Intent install = awaitStarted(about);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(note.isShowing() || progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.updataprogress)).getProgress());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/Robot/apk/robot.apk"));
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void anUpdateTheServerCannotServeClosesTheProgressAndSaysSo() throws Exception {
        StandinServer.version(4, "upload/missing.apk", "");
        Activity about = next(tap(start(SetActivity.class, null), R.id.about));
        await(() -> ShadowDialog.getLatestDialog() != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());     // the progress, whose back key is blocked
        assertEquals("无法连接到网络，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    /** The server's newest version goes back to the app's own after each test. */
    @After
    public void newestIsTheAppsOwn() {
        StandinServer.version(3, "", "");
    }

    @Test
    public void webPagesLoadTheServersPageUnderItsTitle() throws Exception {
        Activity page = next(tap(start(SetActivity.class, null), R.id.question));
        assertEquals("常见问题", text(page, R.id.name));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:18080/robot/frequentlyaskedquestions.htm", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>常见问题</title>"));
        }
        tap(page.findViewById(R.id.reback_btn));
        assertTrue(page.isFinishing());
    }

    @Test
    public void customerServiceShowsTheServersContactsAndKeepsThem() throws Exception {
        Activity set = start(SetActivity.class, null);
        Activity first = next(tap(set, R.id.service));
        await(() -> text(first, R.id.qq).length() > 0);
        assertEquals("10000", text(first, R.id.qq));
        assertEquals("400-000-0000", text(first, R.id.phone));
        assertEquals("service@localhost", text(first, R.id.email));
        first.finish();
        // While the server is held (its handler is synchronized) no reply can come: what shows is what was kept.
        synchronized (StandinServer.start()) {
            Activity again = next(tap(set, R.id.service));
            assertEquals("10000", text(again, R.id.qq));
            assertEquals("400-000-0000", text(again, R.id.phone));
            assertEquals("service@localhost", text(again, R.id.email));
        }
        settle();
    }

    /** Settles until cond holds: on a cold start the app's HTTP can outlast one quiet spell. */
    private static void await(BooleanSupplier cond) {
        for (int i = 0; i < 50 && !cond.getAsBoolean(); i++) settle();
    }

    private static Intent awaitStarted(Activity a) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    private static Activity tap(Activity a, int id) {
        tap(a.findViewById(id));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Uploads a file to the stand-in server as a logged-in user would; returns the path it is stored under. */
    private static String upload(String phone, String name, byte[] data) throws Exception {
        Properties conf = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/configure.properties")) {
            conf.load(in);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(conf.getProperty("baseUrl") + conf.getProperty("login")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("userid=" + phone + "&password=123456").getBytes("UTF-8"));
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        c = (HttpURLConnection) new URL(conf.getProperty("baseUrl") + conf.getProperty("upload")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        OutputStream out = c.getOutputStream();
        out.write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.write("\r\n--B--\r\n".getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("obj");
        }
    }
}
