/*
 * Drives the home screen under Robolectric against the server that the shared AppTestSupport
 * helpers reach. Each test seeds accounts, robots and server data, opens HomepageActivity with
 * home(...), then checks views, dialogs, toasts, started intents, preferences and the local
 * database. Pausing and resuming homeController followed by settle() is how several tests make the
 * screen reload after the server's data has changed. The private helpers bind and name two robots,
 * read a side-menu row's text colour, compare the three tab icons with drawable resources, and
 * send a full back press.
 */
package com.hl.robotapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.SharedPreferencesTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandinServer;

/** Home jobs: the robot list, the side menu, the tabs, leaving, being sent to log in, the update offer. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestSupport {
    /**
     * A fresh account has no bound robot, so a prompt opens. Its button closes it, and the note
     * view replaces the pager. A later pause and resume must not raise the prompt again.
     */
    @Test
    public void noRobotPromptShowsOnceAndLeavesTheNote() throws Exception {
        HomepageActivity home = home(account(), false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        tap(prompt.findViewById(R.id.iknow));
        assertFalse(prompt.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_note).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.vPager).getVisibility());
        homeController.pause().resume();
        settle();
        // Identity, not just visibility, is checked: the latest dialog is still the closed one, so
        // the resume created no new prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertFalse(prompt.isShowing());
    }

    /**
     * Two robots are bound and named at the server. The first is shown, the local table holds
     * both, and after the other serial is saved under devicesn, the next resume shows that robot
     * instead.
     */
    @Test
    public void robotListComesFromServerAndKeepsTheSavedRobot() throws Exception {
        String phone = account(), a = serial(), b = serial();
        robots(phone, a, "小A", b, "小B");
        HomepageActivity home = home(phone, false);
        assertEquals("小A", textOf(home, R.id.TextView_robotname));
        assertEquals(View.VISIBLE, home.findViewById(R.id.myfamily).getVisibility());
        // The server's list is copied into the local table for this phone, so its size equals the
        // two robots bound.
        assertEquals(2, SQLiteUtils.getInstance().getlocalDeviceList(phone).size());
        // The screen picks its current robot by the devicesn preference, as the name read after
        // the resume shows.
        SharedPreferencesTools.getInstance(home).saveSharedPreferences("devicesn", b);
        homeController.pause().resume();
        settle();
        assertEquals("小B", textOf(home, R.id.TextView_robotname));
    }

    /**
     * Each tab's icon has a 1 and a 2 drawable, with 2 marking the page in view. A tap and a pager
     * move must both update the marks.
     */
    @Test
    public void tabTapOrSwipeShowsThePageAndMarksItsTab() throws Exception {
        String phone = account();
        bindRobot(phone, serial());
        HomepageActivity home = home(phone, false);
        ViewPager pager = home.findViewById(R.id.vPager);
        tap(home.findViewById(R.id.tab_2));
        assertEquals(1, pager.getCurrentItem());
        // Expected drawables are given in tab_1, tab_2, tab_3 order.
        assertTabs(home, R.drawable.ting_ting1, R.drawable.ji_lu2, R.drawable.yao_kong1);
        pager.setCurrentItem(2, true);     // what a swipe to the left ends in
        settle();
        assertTabs(home, R.drawable.ting_ting1, R.drawable.ji_lu1, R.drawable.yao_kong2);
    }

    /**
     * The user's name and face are set at the server before the screen opens, so the side menu can
     * show them. Picking the second robot row then closes the menu, retitles the screen, moves the
     * orange mark and fills the local documents for that robot.
     */
    @Test
    public void sideMenuShowsUserAndRobotsAndSwitchesTheRobot() throws Exception {
        String phone = account(), a = serial(), b = serial();
        String session = robots(phone, a, "小A", b, "小B");
        String face = upload(session, "face.png", Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png")));
        serverCall(session, "updateUserInfo", "name=妈妈&facePictureUrl=" + face);
        HomepageActivity home = home(phone, false);
        View menu = home.findViewById(R.id.menu_frame);
        tap(home.findViewById(R.id.personinfo));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("妈妈", textOf(home, R.id.info));
        // A BitmapDrawable in the head view shows that the uploaded face image was fetched and
        // decoded.
        assertTrue(((ImageView) home.findViewById(R.id.head)).getDrawable() instanceof BitmapDrawable);
        ListView list = home.findViewById(R.id.eqlist);
        assertEquals(0xFFFF8C00, rowColor(list, 0));   // the current robot in orange
        assertEquals(0xFF333333, rowColor(list, 1));
        // Nothing is stored locally for b before the switch, so the five entries found afterwards
        // can only come from the reload.
        assertTrue(SQLiteUtils.getInstance().getlocaldocumentInfo(phone, b).isEmpty());
        // Position 1 is b, the second robot in the server's order, as the colours read just above
        // show.
        list.performItemClick(null, 1, 1);
        advance(600);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals("小B", textOf(home, R.id.TextView_robotname));
        assertEquals(0xFFFF8C00, rowColor(list, 1));
        assertEquals(5, SQLiteUtils.getInstance().getlocaldocumentInfo(phone, b).size());   // the listen tab reloaded
    }

    /**
     * The buy entry in the side menu starts an ACTION_VIEW intent whose data string must equal the
     * server's base URL exactly.
     */
    @Test
    public void buyOpensTheServersAddress() throws Exception {
        String phone = account();
        bindRobot(phone, serial());
        HomepageActivity home = home(phone, false);
        tap(home.findViewById(R.id.personinfo));
        tap(home.findViewById(R.id.buy));
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(StandinServer.start().baseUrl(), view.getDataString());
    }

    /**
     * The first back press only shows a toast and keeps the activity; the second finishes it.
     */
    @Test
    public void secondBackLeaves() throws Exception {
        String phone = account();
        bindRobot(phone, serial());
        HomepageActivity home = home(phone, false);
        back(home);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    /**
     * A second login for the same phone ends the session the screen holds. On its next robot fetch
     * the screen finishes, starts LogActivity and sets userName to an empty string.
     */
    @Test
    public void endedSessionSendsToLogin() throws Exception {
        String phone = account();
        bindRobot(phone, serial());
        HomepageActivity home = home(phone, false);
        serverLogin(phone);                   // the same account logs in on another phone
        homeController.pause().resume();      // home asks for its robots again
        settle();
        assertTrue(home.isFinishing());
        assertEquals(LogActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPreferencesTools.getInstance(home).readSharedPreferences("userName"));
    }

    /**
     * A manager binds the robot and adds a member. After forceDisBindingDevice removes the member,
     * picking that robot in the member's side menu shows a toast and clears the member's devicesn.
     */
    @Test
    public void robotUnboundByItsManagerIsForgotten() throws Exception {
        String manager = account(), member = account(), sn = serial();
        bindRobot(manager, sn);
        String session = serverLogin(manager);
        serverCall(session, "addFamilyMember", "deviceSN=" + sn + "&userid=" + member + "&call=爸爸");
        HomepageActivity home = home(member, false);
        // This confirms the robot was current before the unbinding, so the empty value read later
        // marks a real change.
        assertEquals(sn, SharedPreferencesTools.getInstance(home).readSharedPreferences("devicesn"));
        serverCall(session, "forceDisBindingDevice", "deviceSN=" + sn + "&userid=" + member);
        tap(home.findViewById(R.id.personinfo));
        ((ListView) home.findViewById(R.id.eqlist)).performItemClick(null, 0, 0);
        advance(600);
        assertEquals("当前所连机器人已被管理员解绑", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesTools.getInstance(home).readSharedPreferences("devicesn"));
    }

    /**
     * The server offers a newer version whose APK is plain text. Accepting downloads it, then a
     * failure toast shows, the file is gone and no installer is started. A new HomepageActivity
     * offers again, and cancel closes that offer.
     */
    @Test
    public void updateOfferDownloadsAndRejectsAFileNotSignedAsTheApp() throws Exception {
        String apk = upload(serverLogin(account()), "robot.apk", "not signed".getBytes("UTF-8"));
        // 4 is above the default 3 restored in finally, so the offer appears, carrying the
        // uploaded file's URL and the change-log text.
        StandinServer.version(4, apk, "修复了若干问题");
        try {
            String phone = account();
            bindRobot(phone, serial());
            HomepageActivity home = home(phone, false);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("修复了若干问题", ((TextView) offer.findViewById(R.id.updateLog)).getText().toString());
            tap(offer.findViewById(R.id.ok));
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog is a different object from the offer, and the offer is already
            // closed.
            assertNotSame(offer, progress);
            assertFalse(offer.isShowing());
            assertEquals("下载中……", ((TextView) progress.findViewById(R.id.note)).getText().toString());
            // The progress dialog is already hidden, so the download had finished by the time tap
            // returned.
            assertFalse(progress.isShowing());
            assertEquals("下载失败,请检查您的网络连接是否正常", ShadowToast.getTextOfLatestToast());
            File apkDir = new File(Environment.getExternalStorageDirectory(), "Robot/apk");
            assertTrue(apkDir.isDirectory());                       // it came and was written there,
            assertFalse(new File(apkDir, "robot.apk").exists());    // then deleted, not installed
            assertEquals(null, shadowOf(home).getNextStartedActivity());
            assertFalse(home.isFinishing());

            // A second start shows the offer again, so the rejected download did not suppress
            // future offers.
            start(HomepageActivity.class, null);
            offer = ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            tap(offer.findViewById(R.id.cancel));
            assertFalse(offer.isShowing());
        } finally {
            StandinServer.version(3, "", "");    // the server's default: nothing newer than the app
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Binds two robots to the account and names them; returns the session it used. */
    private static String robots(String phone, String a, String nameA, String b, String nameB) throws Exception {
        bindRobot(phone, a);
        bindRobot(phone, b);
        // A new login supplies the session for both renames. The same session is returned so
        // callers can make further calls with it.
        String session = serverLogin(phone);
        serverCall(session, "updateRobotName", "deviceSN=" + a + "&name=" + nameA);
        serverCall(session, "updateRobotName", "deviceSN=" + b + "&name=" + nameB);
        return session;
    }

    /**
     * The row is built fresh through the adapter rather than read from a laid-out child, so rows
     * off screen can be checked too.
     */
    private static int rowColor(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name)).getCurrentTextColor();
    }

    /**
     * Fails on the first tab whose icon was not inflated from the expected resource. The loop
     * throws if fewer than three drawables are passed.
     */
    private static void assertTabs(Activity a, int... drawables) {
        int[] tabs = {R.id.tab_1, R.id.tab_2, R.id.tab_3};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(drawables[i], shadowOf(((ImageView) a.findViewById(tabs[i])).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Both halves of the press are dispatched so that handlers keyed to either action fire.
     * settle() then runs whatever they posted.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
