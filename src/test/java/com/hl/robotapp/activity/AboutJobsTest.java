/*
 * Robolectric tests that open the settings screen and follow its about, question and customer
 * service entries, checking what each page shows against answers from StandinServer. The update
 * test sets the server's newest version with StandinServer.version, uploads an APK, and follows
 * the dialogs through to the install intent and the bytes written to disk. The @After method
 * resets that version after each test, so a test that raised it does not leave the next one facing
 * an update dialog. Replies come back asynchronously, so each wait polls with until, and
 * awaitStarted polls for the next started intent.
 */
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandinServer;

/** About (update check, APK download, official site), the server's web pages, and customer service. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest extends AppTestSupport {

    @Test
    public void aboutChecksUpdatesDownloadsTheNewestAndOpensTheSite() throws Exception {
        // Opens settings, taps its about entry and carries on with the activity that tap started.
        Activity about = next(tap(start(SetActivity.class, null), R.id.about));
        assertEquals("版本号: 1.0", textOf(about, R.id.versions));
        assertNull(ShadowDialog.getLatestDialog());          // the automatic check stays quiet when up to date
        tap(about.findViewById(R.id.updata));
        // The second check also runs asynchronously, so the test polls until a dialog exists
        // before reading its note, which must say the app is already the newest version.
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("当前已是最新版本", textOf(ShadowDialog.getLatestDialog(), R.id.note));

        tap(about.findViewById(R.id.officialWeb));
        // The site entry hands off to an outside viewer through an ACTION_VIEW intent, so only the
        // action and the data are checked.
        Intent site = awaitStarted(about);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://127.0.0.1:18080", site.getDataString());

        byte[] apk = "a newer robot app".getBytes("UTF-8");
        // Publishing version 4 with the uploaded file's path and a change log makes the server's
        // newest version newer than the app, so the next check offers an update.
        StandinServer.version(4, upload(serverLogin(account()), "robot.apk", apk), "修复了一些问题");
        tap(about.findViewById(R.id.updata));
        // Waiting for a dialog that has an ok button tells the update dialog apart from the
        // earlier up-to-date note, which is still the latest dialog until the reply arrives.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        assertEquals(View.VISIBLE, about.findViewById(R.id.newversion).getVisibility());
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals("修复了一些问题", textOf(note, R.id.updateLog));
        tap(note.findViewById(R.id.ok));
        Intent install = awaitStarted(about);
        // Once the install intent is out, the latest dialog is the download progress opened by the
        // ok tap; both it and the update note must be closed, with the bar at 100.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(note.isShowing() || progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.updataprogress)).getProgress());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file must lie under Robot/apk and hold exactly the uploaded bytes, which shows the
        // download was written in full.
        assertTrue(install.getData().getPath().endsWith("/Robot/apk/robot.apk"));
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void anUpdateTheServerCannotServeClosesTheProgressAndSaysSo() throws Exception {
        // Version 4 points at a file the server cannot serve, so the check that runs when the
        // about page opens offers an update whose download then fails.
        StandinServer.version(4, "upload/missing.apk", "");
        Activity about = next(tap(start(SetActivity.class, null), R.id.about));
        until(() -> ShadowDialog.getLatestDialog() != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());     // the progress, whose back key is blocked
        assertEquals("无法连接到网络，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // After the failure, no install intent may be started.
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    /** The server's newest version goes back to the app's own after each test. */
    @After
    public void newestIsTheAppsOwn() {
        StandinServer.version(3, "", "");
    }

    @Test
    public void webPagesLoadTheServersPageUnderItsTitle() throws Exception {
        // The question entry opens a web page screen; its title and the URL its WebView loaded
        // both depend on the entry that was tapped.
        Activity page = next(tap(start(SetActivity.class, null), R.id.question));
        assertEquals("常见问题", textOf(page, R.id.name));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:18080/robot/frequentlyaskedquestions.htm", url);
        tap(page.findViewById(R.id.reback_btn));
        // The back button finishes the page rather than going to another screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void customerServiceShowsTheServersContactsAndKeepsThem() throws Exception {
        Activity set = start(SetActivity.class, null);
        Activity first = next(tap(set, R.id.service));
        // The contacts arrive from the server after the page opens, so the test waits until the
        // first field is filled.
        until(() -> textOf(first, R.id.qq).length() > 0);
        assertEquals("10000", textOf(first, R.id.qq));
        assertEquals("400-000-0000", textOf(first, R.id.phone));
        assertEquals("service@localhost", textOf(first, R.id.email));
        // Finishing the first page means the second one starts fresh, so whatever it shows inside
        // the block cannot come from the first page's views.
        first.finish();
        // While the server is held (its handler is synchronized) no reply can come: what shows is what was kept.
        synchronized (StandinServer.start()) {
            Activity again = next(tap(set, R.id.service));
            assertEquals("10000", textOf(again, R.id.qq));
            assertEquals("400-000-0000", textOf(again, R.id.phone));
            assertEquals("service@localhost", textOf(again, R.id.email));
        }
        // Runs after the lock is released, so the request held back during the block can finish
        // within this test.
        settle();
    }

    /**
     * Polls until the activity has started something and returns that intent. The one-element
     * array lets the lambda keep the value it just tested, because a lambda cannot assign a local
     * variable.
     */
    private static Intent awaitStarted(Activity a) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Returns the same activity after the tap, so a call can be wrapped in next(...) to follow
     * where the tap led.
     */
    private static Activity tap(Activity a, int id) {
        tap(a.findViewById(id));
        return a;
    }
}
