/*
 * Tests the robot's audio features by driving the app's screens and checking the texts, icons,
 * toasts and dialogs they show. Each test creates an account and binds a robot. A second account
 * bound to the same robot (admin) fills the robot's categories through direct server calls
 * (addAudio, share), so the app reads back data it did not create itself. The app is then opened
 * on mobile data through audioHome and category. The private helpers below the tests find rows,
 * tick boxes, pull lists and wait with await. Dialogs and toasts are read as the latest one shown,
 * so each check must come right after the tap that opens it.
 */
package com.hl.robotapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.hl.robot.data.DocumentInfo;
import com.hl.robot.utils.SharedPreferencesTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import standin.MediaStoreProvider;
import standin.StandinServer;

/** The audio jobs: categories, a category's list on the robot, playing, sharing, deleting, finding, reporting, uploading. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest extends AppTestSupport {
    /**
     * Sizes in bytes; addAudio and music write files of exactly these lengths, so the free-space
     * figures the tests expect follow from them.
     */
    private static final int KB = 1024, MB = 1024 * 1024;

    /**
     * Runs before every test so that each track the app plays reports a length of 60000 ms. That
     * is why the player shows "01:00" in total and why a drag to half way lands near 00:30.
     */
    @Before
    public void everyTrackPlaysAMinute() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void categoriesShowTheRobotsCountsAndAPullRefreshesThem() throws Exception {
        // The phone's own account only owns the robot; the admin session below is what puts items
        // on it.
        String phone = account(), sn = robot(phone);
        String other = admin(sn);
        addAudio(other, sn, "故事", 10 * KB, "小红帽", "丑小鸭");
        Activity home = audioHome(phone);
        ListView list = home.findViewById(R.id.audio_classifylist);
        // Each row joins name, count and room, as rows() builds them, so two items in 故事 read
        // "故事2/30".
        assertEquals("英语0/30 阅读0/30 儿歌0/30 故事2/30 音乐0/30", rows(list));     // 趣学 is left out

        addAudio(other, sn, "故事", 10 * KB, "龟兔赛跑");
        // Pulls the home list down by 400 px to make it load the counts again. await then allows
        // for the server's reply arriving a while later.
        pull(home.findViewById(R.id.refresh_view), 400);
        await("英语0/30 阅读0/30 儿歌0/30 故事3/30 音乐0/30", () -> rows(list));
        Activity later = Robolectric.buildActivity(HomepageActivity.class).setup().get();   // before any reply: the cache
        assertEquals("英语0/30 阅读0/30 儿歌0/30 故事3/30 音乐0/30", rows(later.findViewById(R.id.audio_classifylist)));
    }

    @Test
    public void aCategorysListIsSortedByPinyinWithItsCountAndTheFreeSpace() throws Exception {
        String phone = account(), sn = robot(phone);
        String other = admin(sn);
        // The four titles go in unsorted so that the next assertion checks the app's ordering.
        // Numbers sort by value (2 before 10), then the names sort by pinyin.
        addAudio(other, sn, "音乐", 100 * KB, "小兔子", "10个苹果", "白雪公主", "2只老虎");
        AudiolistActivity audio = category(audioHome(phone), "音乐");
        ListView list = audio.findViewById(R.id.list);
        assertEquals("2只老虎 10个苹果 白雪公主 小兔子", names(list));
        assertEquals("音乐容量:4/30", textOf(audio, R.id.curnumber));
        // The figures here and elsewhere in the file are consistent with 64M free on an empty
        // robot. Four items of 100KB are 400KB, which is 0.39M, and 64 − 0.39 leaves 63.61M.
        assertEquals("（机器人剩余:63.61M）", textOf(audio, R.id.robotsize));

        addAudio(other, sn, "音乐", 100 * KB, "安徒生");
        // One more 100KB item makes 500KB, or about 0.49M, so after the refresh 64 − 0.49 shows as
        // 63.51M.
        pull(audio.findViewById(R.id.refresh_view), 400);
        await("2只老虎 10个苹果 安徒生 白雪公主 小兔子", () -> names(list));
        assertEquals("音乐容量:5/30", textOf(audio, R.id.curnumber));
        await("（机器人剩余:63.51M）", () -> textOf(audio, R.id.robotsize));
    }

    @Test
    public void aTappedItemIsDownloadedThenPlaysAndTheControlsWork() throws Exception {
        String phone = account(), sn = robot(phone);
        // The admin session is used inline because this test only needs it to add the two songs.
        addAudio(admin(sn), sn, "儿歌", 20 * KB, "一只哈巴狗", "两只老虎");
        AudiolistActivity audio = category(audioHome(phone), "儿歌");
        ListView list = audio.findViewById(R.id.list);
        File first = new File(Environment.getExternalStorageDirectory(), "Robot/audio/儿歌/两只老虎.mp3");
        assertFalse(first.exists());
        // Row 0 is 两只老虎, sorted before 一只哈巴狗 by pinyin. Its file is absent until the tap, so the
        // dialog only appears after the app has downloaded it to Robot/audio/儿歌.
        tap(row(list, 0));
        await("两只老虎", () -> textOf(ShadowDialog.getLatestDialog(), R.id.audioname));
        // The whole 20KB upload came down, not a partial file.
        assertEquals(20 * KB, first.length());
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        assertEquals("01:00", textOf(player, R.id.totalTime));
        assertEquals(R.drawable.zhan_ting, icon(player, R.id.play));

        // Two seconds of the app's clock pass while playing, so the current time reads 00:02.
        advance(2000);
        assertEquals("00:02", textOf(player, R.id.currentTime));
        tap(player.findViewById(R.id.play));
        assertEquals(R.drawable.bo_fang, icon(player, R.id.play));
        // While paused, three more seconds must not move the time, which proves the play button
        // really paused.
        advance(3000);
        assertEquals("00:02", textOf(player, R.id.currentTime));
        tap(player.findViewById(R.id.play));
        assertEquals(R.drawable.zhan_ting, icon(player, R.id.play));
        // Half of the 60-second track is 30 s, and one more second of playing keeps it in 00:3x.
        drag(player.findViewById(R.id.seekBar), 0.5f);
        advance(1000);
        assertTrue(textOf(player, R.id.currentTime).startsWith("00:3"));

        // Next moves to the second row and downloads it as well; last then goes back to the first
        // one, which is already on the phone.
        tap(player.findViewById(R.id.next));
        await("一只哈巴狗", () -> textOf(ShadowDialog.getLatestDialog(), R.id.audioname));
        assertTrue(new File(first.getParentFile(), "一只哈巴狗.mp3").exists());
        // Last is tapped on the dialog now showing, because next may have replaced the player
        // dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.last));
        player = ShadowDialog.getLatestDialog();
        assertEquals("两只老虎", textOf(player, R.id.audioname));
        tap(player.findViewById(R.id.closedialog));
        assertFalse(player.isShowing());

        row(list, 0).performClick();                              // cached: plays at once, no download to wait for
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("两只老虎", textOf(ShadowDialog.getLatestDialog(), R.id.audioname));
    }

    @Test
    public void pickedItemsAreSharedToTheLibraryAndNothingPickedIsRefused() throws Exception {
        String phone = account(), sn = robot(phone);
        String other = admin(sn);
        String mine = "分享" + phone;
        addAudio(other, sn, "英语", 10 * KB, "ABC", mine, "Hello");
        AudiolistActivity audio = category(audioHome(phone), "英语");
        // Share mode shows a checkbox on every row and the bottom bar with the share button.
        menu(audio, R.id.share);
        ListView list = audio.findViewById(R.id.list);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.check).getVisibility());
        Button share = popupButton(R.id.share);
        tap(share);
        // With nothing ticked, the share is refused by a toast and no request is made.
        assertEquals("请先选择要分享的内容", ShadowToast.getTextOfLatestToast());

        tick(row(list, 1).findViewById(R.id.check));              // ABC, 分享…, Hello
        tap(share);
        await("分享成功!", ShadowToast::getTextOfLatestToast);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.check).getVisibility());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.menu).getVisibility());
        // The admin session reads the library directly, so only the ticked item may appear there.
        List<String> library = library(other, sn, "英语");
        assertTrue(library.contains(mine));
        assertFalse(library.contains("ABC"));
    }

    @Test
    public void pickedItemsAreDeletedFromTheRobotButNotAllOfThem() throws Exception {
        String phone = account(), sn = robot(phone);
        addAudio(admin(sn), sn, "阅读", MB / 2, "甲", "乙", "丙");
        AudiolistActivity audio = category(audioHome(phone), "阅读");
        // Three items of 0.5M are 1.5M, so 64 − 1.5 leaves 62.50M free.
        assertEquals("（机器人剩余:62.50M）", textOf(audio, R.id.robotsize));
        menu(audio, R.id.delete);
        Button delete = popupButton(R.id.delete);
        tap(audio.findViewById(R.id.selectall));
        assertEquals("（机器人剩余:64.00M）", textOf(audio, R.id.robotsize));   // select-all previews freeing all three
        tap(delete);
        // Deleting every item is refused: the dialog offers only cancel and has no sure button.
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertNotNull(refusal.findViewById(R.id.cancel));
        assertNull(refusal.findViewById(R.id.sure));
        tap(refusal.findViewById(R.id.cancel));

        ListView list = audio.findViewById(R.id.list);
        tap(audio.findViewById(R.id.cancel));
        assertEquals("（机器人剩余:62.50M）", textOf(audio, R.id.robotsize));   // cancelling drops the preview
        menu(audio, R.id.delete);
        // Rows 0 and 1 are 丙 and 甲 in pinyin order, so only 乙 is left after the delete.
        tick(row(list, 0).findViewById(R.id.check));
        tick(row(list, 1).findViewById(R.id.check));
        assertEquals("（机器人剩余:63.50M）", textOf(audio, R.id.robotsize));   // the space deleting them would free
        tap(delete);
        Dialog sure = ShadowDialog.getLatestDialog();
        tap(sure.findViewById(R.id.sure));
        await("删除成功", ShadowToast::getTextOfLatestToast);
        assertEquals("乙", names(list));                          // 丙 甲 乙: the first two went
        assertEquals("（机器人剩余:63.50M）", textOf(audio, R.id.robotsize));
        // A refresh from the server must agree with the list the app pruned locally.
        pull(audio.findViewById(R.id.refresh_view), 400);
        await("乙", () -> names(list));
    }

    @Test
    public void libraryPagesLoadAsYouPullUpAndPicksWithinTheLimitsAreAdded() throws Exception {
        // The library robot belongs to a third account; the phone under test never owns it.
        String libraryRobot = robot(account());                    // someone else's robot shares 31 small and a big item
        String library = admin(libraryRobot);
        String[] small = new String[31];
        for (int i = 0; i < small.length; i++) small[i] = String.format("发现%02d", i + 1);
        // 31 small items fill one 30-row page and spill into a second.
        addAudio(library, libraryRobot, "故事", KB, small);
        // 4MB is more than the 3.84M free on the phone's robot, so this item must be refused when
        // ticked.
        addAudio(library, libraryRobot, "故事", 4 * MB, "大文件");
        share(library, libraryRobot, "故事");
        String phone = account(), sn = robot(phone);
        String[] full = new String[28];
        for (int i = 0; i < full.length; i++) full[i] = "已有" + i;
        addAudio(admin(sn), sn, "故事", 2200 * KB, full);           // 28 of 30 taken, 3.84M free

        AudiolistActivity audio = category(audioHome(phone), "故事");
        FindaudioActivity find = findStory(audio);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        tap(agreement.findViewById(R.id.agree));
        ListView list = find.findViewById(R.id.findaudiolist);
        // Only the first page of 30 rows is loaded at first.
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("0/2", textOf(find, R.id.totalnumber));
        // 28 × 2200KB is 61600KB, about 60.16M, and 64 − 60.16 leaves 3.84M. The "0/2" above is
        // the 30 − 28 free slots.
        await("（机器人剩余:3.84M）", () -> textOf(find, R.id.robotsize));
        tick(row(list, 0).findViewById(R.id.check));
        tick(row(list, 1).findViewById(R.id.check));
        assertEquals("2/2", textOf(find, R.id.totalnumber));
        CheckBox third = row(list, 2).findViewById(R.id.check);
        // A third tick goes over the two free slots: it is refused by a toast and left unticked.
        tick(third);
        assertEquals("最多只能添加2项", ShadowToast.getTextOfLatestToast());
        assertFalse(third.isChecked());
        tick(row(list, 1).findViewById(R.id.check));
        assertEquals("1/2", textOf(find, R.id.totalnumber));

        // Scrolls to the last loaded row so that pulling up reaches the end of the list and asks
        // for the next page.
        row(list, 29);
        pull(find.findViewById(R.id.refresh_view), -400);
        // The second page adds the 31st small item and the big one, making 32 rows.
        await(32, () -> list.getAdapter().getCount());
        // Row 31 is 大文件; its 4MB exceeds the free space, so the tick is refused.
        tick(row(list, 31).findViewById(R.id.check));
        assertEquals("无法添加该文件，剩余容量不足", ShadowToast.getTextOfLatestToast());
        // Adds the one item still ticked (row 0, 发现01), then waits for the screen to close.
        tap(find.findViewById(R.id.addfindaudio));
        await(true, find::isFinishing);

        pull(audio.findViewById(R.id.refresh_view), 400);
        // 28 + 1 added = 29 of 30 once the category reloads.
        await("故事容量:29/30", () -> textOf(audio, R.id.curnumber));
        FindaudioActivity again = findStory(audio);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.agree));
        tick(row(again.findViewById(R.id.findaudiolist), 0).findViewById(R.id.check));
        // 发现01 is now on the robot, so ticking it again is refused and named as already added.
        assertEquals("发现01  已添加", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPullAfterAFailedFirstLoadFinishesAndCanBeRepeated() throws Exception {
        String libraryRobot = robot(account());
        String library = admin(libraryRobot);
        addAudio(library, libraryRobot, "英语", KB, "第一");
        share(library, libraryRobot, "英语");
        String phone = account();
        robot(phone);
        AudiolistActivity audio = category(audioHome(phone), "英语");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);                   // the first load fails
        menu(audio, R.id.add);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.findstory));
        FindaudioActivity find = (FindaudioActivity) next(audio);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.agree));
        // The network comes back only after the failed first load, so it is the pull that must
        // load the list.
        shadowOf(cm).setActiveNetworkInfo(network);
        ListView list = find.findViewById(R.id.findaudiolist);
        pull(find.findViewById(R.id.refresh_view), 400);
        await(true, () -> names(list).contains("第一"));
        addAudio(library, libraryRobot, "英语", KB, "第二");
        share(library, libraryRobot, "英语");
        pull(find.findViewById(R.id.refresh_view), 400);        // the first pull finished, so this one refreshes again
        await(true, () -> names(list).contains("第二"));
    }

    @Test
    public void theReasonPickedReportsTheItemLastTappedInTheList() throws Exception {
        String libraryRobot = robot(account());
        String library = admin(libraryRobot);
        addAudio(library, libraryRobot, "儿歌", 10 * KB, "举报甲", "举报乙");
        share(library, libraryRobot, "儿歌");
        String phone = account();
        robot(phone);
        FindaudioActivity find = findStory(category(audioHome(phone), "儿歌"));
        Dialog agreement = ShadowDialog.getLatestDialog();
        // Ticking the box before agreeing is what the next assertion reads back from the
        // preferences as "1".
        tick(agreement.findViewById(R.id.isagree));
        tap(agreement.findViewById(R.id.agree));
        assertEquals("1", SharedPreferencesTools.getInstance(find).readSharedPreferences("isagree"));

        ListView list = find.findViewById(R.id.findaudiolist);
        tap(row(list, position(list, "举报乙")));          // downloaded now: 下一首 plays it from the phone
        await("举报乙", () -> textOf(ShadowDialog.getLatestDialog(), R.id.audioname));
        // Tapping 举报甲 after 举报乙 makes 甲 the last tapped row, and the report below must name it.
        tap(row(list, position(list, "举报甲")));
        await("举报甲", () -> textOf(ShadowDialog.getLatestDialog(), R.id.audioname));
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, player.findViewById(R.id.jubao).getVisibility());
        tap(player.findViewById(R.id.next));
        assertEquals("举报乙", textOf(player, R.id.audioname));
        // The report is made while 举报乙 is playing, after next; this separates "playing" from "last
        // tapped".
        tap(player.findViewById(R.id.jubao));
        Dialog reasons = ShadowDialog.getLatestDialog();
        ListView reasonList = reasons.findViewById(R.id.jubaolist);
        await("内容不适合儿童", () -> textOf(row(reasonList, 0), R.id.name));
        // Row 1 is the second reason in the list the server sent; its warn_type is checked below
        // as "2".
        tap(row(reasonList, 1));
        await("举报成功", ShadowToast::getTextOfLatestToast);
        assertFalse(reasons.isShowing());
        // The server keeps each report it receives, and the newest is the one this test made.
        Map<String, Object> report = last(StandinServer.reports());
        assertEquals(idOf(list, "举报甲"), report.get("ipct_sid"));   // the item last tapped, not the one playing
        assertEquals("2", report.get("warn_type"));
    }

    @Test
    public void pickedLocalFilesAreCopiedUploadedAndAddedAfterConfirmingOnMobileData() throws Exception {
        // Four files, given as name and size pairs. big.mp3 is just over 11MB, over the 10M cap
        // for a single file. notes.txt is not audio and is missing from the expected list.
        music("晚安曲.mp3", 300 * KB, "clip.m4a", 200 * KB, "big.mp3", 11 * MB + 1234, "notes.txt", KB);
        // A file already in the robot's folder on the phone is also left out of the list below.
        file(new File(Environment.getExternalStorageDirectory(), "Robot/audio/音乐/old.mp3"), KB);
        String phone = account();
        robot(phone);
        Activity home = audioHome(phone);
        SharedPreferencesTools.getInstance(home).saveSharedPreferences("wifi", "off");   // 设置: sync on mobile data too
        AudiolistActivity audio = category(home, "音乐");
        LocalaudioActivity local = localAudio(audio);
        ListView list = local.findViewById(R.id.audiolist);
        // Titles only, without extensions, in this order.
        assertEquals("big clip 晚安曲", titles(list));
        CheckBox big = row(list, 0).findViewById(R.id.checkii);
        tick(big);
        assertEquals("无法上传该文件，单个文件不超过10M", ShadowToast.getTextOfLatestToast());
        assertFalse(big.isChecked());
        tick(row(list, 1).findViewById(R.id.checkii));
        tick(row(list, 2).findViewById(R.id.checkii));
        // Two picks out of 30 slots on the empty category.
        assertEquals("2/30", textOf(local, R.id.totalnumber));

        // The phone is on mobile data and sync is set to allow it, so the app asks before
        // uploading.
        tap(local.findViewById(R.id.addlocalaudio));
        Dialog mobile = ShadowDialog.getLatestDialog();
        assertEquals("当前使用移动网络，是否继续上传?", textOf(mobile, R.id.note));
        tap(mobile.findViewById(R.id.sure));
        await(true, local::isFinishing);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog counted up to 2/2 and was dismissed once both uploads ended.
        assertEquals("添加中…… 2/2", textOf(progress, R.id.note));
        assertFalse(progress.isShowing());
        assertEquals(300 * KB, new File(Environment.getExternalStorageDirectory(), "Robot/audio/音乐/晚安曲.mp3").length());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Robot/audio/音乐/clip.m4a").exists());
        pull(audio.findViewById(R.id.refresh_view), 400);
        await("clip 晚安曲", () -> names(audio.findViewById(R.id.list)));
    }

    @Test
    public void localPicksAreRefusedPastTheRoomAndTheFreeSpaceAndOffWifiWhenSyncIsWifiOnly() throws Exception {
        // c.mp3 is 3.5M plus 1KB, more than the roughly 3.11M left, so it is refused first.
        music("a.mp3", 100 * KB, "b.mp3", 100 * KB, "c.mp3", 3 * MB + MB / 2 + KB);
        String phone = account(), sn = robot(phone);
        String[] full = new String[29];
        for (int i = 0; i < full.length; i++) full[i] = "已有" + i;
        // 29 × 2150KB is 62350KB, about 60.89M, leaving 64 − 60.89 ≈ 3.11M and one slot.
        addAudio(admin(sn), sn, "音乐", 2150 * KB, full);           // 29 of 30 taken, about 3.11M free
        LocalaudioActivity local = localAudio(category(audioHome(phone), "音乐"));
        ListView list = local.findViewById(R.id.audiolist);
        tick(row(list, 2).findViewById(R.id.checkii));
        assertEquals("无法上传该文件，剩余容量不足", ShadowToast.getTextOfLatestToast());
        // a takes the last slot, so ticking b hits the limit of one.
        tick(row(list, 0).findViewById(R.id.checkii));
        tick(row(list, 1).findViewById(R.id.checkii));
        assertEquals("最多只能添加1项", ShadowToast.getTextOfLatestToast());
        assertEquals("1/1", textOf(local, R.id.totalnumber));

        tap(local.findViewById(R.id.addlocalaudio));
        // The setting still holds its wifi-only value (this test leaves it alone), so the add is
        // stopped by a dialog and the screen stays open.
        assertEquals("已选择仅在wifi下同步，请先连接wifi", textOf(ShadowDialog.getLatestDialog(), R.id.note));
        assertFalse(local.isFinishing());
    }

    @Test
    public void aFailedLocalUploadGivesBackTheSpaceItsPicksTook() throws Exception {
        // One 500KB file; it is deleted after it is picked so that its upload fails.
        music("gone.mp3", 500 * KB);
        String phone = account();
        robot(phone);
        Activity home = audioHome(phone);
        SharedPreferencesTools.getInstance(home).saveSharedPreferences("wifi", "off");
        LocalaudioActivity local = localAudio(category(home, "音乐"));
        ListView list = local.findViewById(R.id.audiolist);
        String free = textOf(local, R.id.robotsize);
        tick(row(list, 0).findViewById(R.id.checkii));
        // Picking a file lowers the free-space figure by its size.
        assertFalse(free.equals(textOf(local, R.id.robotsize)));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Music/gone.mp3").delete());   // gone before it is sent
        tap(local.findViewById(R.id.addlocalaudio));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
        // After the failure the pick count returns to 0/30, and the next line checks that the
        // space comes back too.
        await("0/30", () -> textOf(local, R.id.totalnumber));
        assertEquals(free, textOf(local, R.id.robotsize));
    }

    // ------------------------------------------------------------------ the app's screens

    /** Home (over mobile data), once the listen tab's categories are in. */
    private static Activity audioHome(String phone) {
        // home() with false answers the mobile-data question on the splash screen with 继续, so
        // every audio test runs on mobile data.
        Activity home = home(phone, false);
        ListView list = home.findViewById(R.id.audio_classifylist);
        // The category rows come from a server reply that can arrive after home is shown.
        await(true, () -> list.getAdapter().getCount() > 0);
        return home;
    }

    /** Taps a category on the listen tab. */
    private static AudiolistActivity category(Activity home, String name) {
        ListView list = home.findViewById(R.id.audio_classifylist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares the adapter's DocumentInfo names, not the row texts, so a category is found
            // even if its row is off screen.
            if (((DocumentInfo) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(row(list, i), i, 0);
                AudiolistActivity audio = (AudiolistActivity) next(home);
                // Waits until the count is filled in and the free space differs from
                // "（机器人剩余:300.00M）". Without this wait, the tests would read the screen before the
                // server's replies arrive.
                await(true, () -> !textOf(audio, R.id.curnumber).isEmpty()                 // the list and the free space came
                        && !textOf(audio, R.id.robotsize).equals("（机器人剩余:300.00M）"));
                return audio;
            }
        }
        throw new AssertionError(name + " not in " + rows(list));
    }

    /** Taps ⋯ and a menu entry. */
    private static void menu(AudiolistActivity audio, int entry) {
        // The menu is a dialog; the entry is looked up in the latest dialog shown, so no other
        // dialog may open in between.
        tap(audio.findViewById(R.id.menu));
        tap(ShadowDialog.getLatestDialog().findViewById(entry));
    }

    /** 添加, then 发现…. */
    private static FindaudioActivity findStory(AudiolistActivity audio) {
        menu(audio, R.id.add);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.findstory));
        FindaudioActivity find = (FindaudioActivity) next(audio);
        // The list has no adapter until the screen has loaded it; the agreement dialog may already
        // be showing over it.
        await(true, () -> ((ListView) find.findViewById(R.id.findaudiolist)).getAdapter() != null);
        return find;
    }

    /** 添加, then 本地音频. */
    private static LocalaudioActivity localAudio(AudiolistActivity audio) {
        menu(audio, R.id.add);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.localaudio));
        LocalaudioActivity local = (LocalaudioActivity) next(audio);
        // The local list fills from the media store query; it is ready once its adapter is set.
        await(true, () -> ((ListView) local.findViewById(R.id.audiolist)).getAdapter() != null);
        return local;
    }

    /** The button of the bar shown at the bottom in share or delete mode. */
    private static Button popupButton(int id) {
        // Share and delete mode show their buttons in a PopupWindow, not in the activity's views,
        // so they are reached through the latest popup.
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        return bar.getContentView().findViewById(id);
    }

    /** A list's row at a position, scrolled into view and laid out. */
    private static View row(ListView list, int position) {
        // Selecting moves the row into the visible range, but a list under Robolectric has no
        // children until it is measured and laid out.
        list.setSelection(position);
        // A list that was never laid out has a width and height of 0, so at least 480×600 is used
        // to make room for rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 480), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 600), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
        // Children are indexed from the first visible row; for example, with row 3 first, position
        // 5 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Each category row as name, count and room, e.g. "故事2/30". */
    private static String rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view is built for each item with no view to reuse, so every row is read,
            // whether or not it is on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(textOf(row, R.id.name) + textOf(row, R.id.number) + textOf(row, R.id.totalnumber));
        }
        return String.join(" ", rows);
    }

    private static String names(ListView list) {
        return column(list, R.id.names);
    }

    private static String titles(ListView list) {
        return column(list, R.id.strTitle);
    }

    /**
     * Joins one text view per item with spaces, in adapter order; names and titles differ only in
     * the view id.
     */
    private static String column(ListView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(textOf(list.getAdapter().getView(i, null, list), id));
        return String.join(" ", names);
    }

    /**
     * Fails with the name if no row shows it, instead of returning a position that does not exist.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (textOf(list.getAdapter().getView(i, null, list), R.id.names).equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    /**
     * Reads the item's id from its hidden id view; this is the value the server report must carry.
     */
    private static String idOf(ListView list, String name) {
        return textOf(list.getAdapter().getView(position(list, name), null, list), R.id.id);
    }

    /** Ticks a checkbox with the finger (pressed while its listeners run). */
    private static void tick(View box) {
        // Keeping the box pressed makes a listener that checks isPressed() treat the click as the
        // user's and not as a setChecked from code.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        settle();
    }

    /** Pulls a refresh layout's content down (dy > 0) or up (dy < 0) and lets go. */
    private static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down at y=300, a move to 300+dy, then up at the same point; for example, dy = 400 drags
        // down to y=700 and −400 drags up to y=−100.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        settle();
    }

    /** Drags a seek bar's thumb to a fraction of its length. */
    private static void drag(SeekBar bar, float fraction) {
        View root = bar.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 300);
        // Maps the fraction onto the track between the paddings; with no padding and a width of
        // 480, 0.5 gives x = 240.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        settle();
    }

    private static int icon(Dialog d, int id) {
        // Reports which drawable resource the icon was made from, so play and pause can be told
        // apart by id.
        return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Lets the app run until actual gives expected (a reply can take a while on a busy machine), then asserts it. */
    private static <T> void await(T expected, Supplier<T> actual) {
        // settle() runs between tries, and the loop gives up after 30 s.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; settle()) {
            try {
                // A view not yet present throws instead of returning a value, so the exception
                // only means "try again".
                if (expected.equals(actual.get())) break;
            } catch (RuntimeException notYet) {
                // a view or dialog not there yet
            }
        }
        // Asserts once more outside the loop so that a timeout fails with the expected and actual
        // values.
        assertEquals(expected, actual.get());
    }

    private static <T> T last(List<T> list) {
        // Throws if the list is empty, which fails the test when no report arrived.
        return list.get(list.size() - 1);
    }

    // ------------------------------------------------------------------ the phone's media store

    /** Makes audio files (name, size pairs) under ext/Music and puts the media store over them. */
    private static void music(Object... nameSize) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        // Arguments alternate name and size; the size must be an Integer, which each int product
        // passed here is.
        for (int i = 0; i < nameSize.length; i += 2) file(new File(dir, (String) nameSize[i]), (Integer) nameSize[i + 1]);
        // Registers MediaStoreProvider as the media store's authority, so the app's queries read
        // the files just made.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static void file(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            // Zero-filled bytes of the exact length; only the size matters to the tests.
            out.write(new byte[size]);
        }
    }

    // ------------------------------------------------------------------ other phones, at the server

    /** Binds a new robot to the account; returns its serial. */
    private static String robot(String phone) throws Exception {
        // A new serial each time, so no robot is already bound to another account.
        String serial = serial();
        bindRobot(phone, serial);
        return serial;
    }

    /** Another account made admin of the robot and logged in at the server as its own phone; returns its session. */
    private static String admin(String serial) throws Exception {
        // A second account bound to the same serial gets its own server session, independent of
        // the app's login.
        String phone = account();
        bindRobot(phone, serial);
        return serverLogin(phone);
    }

    /** Puts audio into a robot's category as the app does: uploads a file of that size, then appVolumeUploadInfo per title. */
    private static void addAudio(String session, String serial, String category, int size, String... titles) throws Exception {
        // One upload serves every title: each title is recorded with the same file url, so all of
        // them share its size.
        String url = upload(session, "track.mp3", new byte[size]);
        for (String title : titles) {
            // The category id is looked up again for each title, and ipct_length 01:00 matches the
            // 60-second tracks.
            serverCall(session, "appVolumeUploadInfo", "ipc_sid=" + doc(session, serial, category) + "&ipct_title=" + title
                    + "&ipct_length=01:00&ipct_creator=家人&ipct_url=" + url);
        }
    }

    /** Shares everything in a robot's category to the library. */
    private static void share(String session, String serial, String category) throws Exception {
        String doc = doc(session, serial, category);
        // Fetches up to 100 items of the category, enough for every test here, and collects their
        // ids.
        JSONArray items = (JSONArray) serverCall(session, "getAudioList", "deviceSN=" + serial + "&documentID=" + doc + "&pageNo=1&pageRows=100");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) ids.add(items.getJSONObject(i).getString("id"));
        // All ids go in one call, separated by commas.
        serverCall(session, "shareToPlaza", "documentID=" + doc + "&did=" + String.join(",", ids));
    }

    /** The names in the library of a category's kind. */
    private static List<String> library(String session, String serial, String category) throws Exception {
        // Page 1 with 1000 rows reads the whole library at once; type=0 is passed as the app sends
        // it.
        JSONObject page = (JSONObject) serverCall(session, "getfxgcAudioList", "documentID=" + doc(session, serial, category)
                + "&type=0&pageNo=1&pageRows=1000");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.getJSONArray("ipaiList").length(); i++) names.add(page.getJSONArray("ipaiList").getJSONObject(i).getString("name"));
        return names;
    }

    private static String doc(String session, String serial, String category) throws Exception {
        // Maps a category's name to its id on that robot and fails with the name if the robot
        // lacks it.
        JSONArray docs = (JSONArray) serverCall(session, "getDocumentList", "deviceSN=" + serial);
        for (int i = 0; i < docs.length(); i++) {
            if (docs.getJSONObject(i).getString("name").equals(category)) return docs.getJSONObject(i).getString("id");
        }
        throw new AssertionError(category);
    }
}
