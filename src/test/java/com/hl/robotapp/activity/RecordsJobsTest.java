/*
 * Exercises the records tab of the home screen and the screens it leads to against the test
 * server: the photo and video grids, a single photo or video, deleting several items, and the
 * statistics pages. Tests seed the server with picture, video or info, open home(phone, true),
 * wait for the classify list through records, and then walk from screen to screen with open, which
 * taps a row and returns the activity it started. Asynchronous loads are awaited with until, and
 * the clock is moved with advance. pull and drag send synthetic MotionEvents to the refresh layout
 * and the seek bar. serverIds reads the server's own list, so deletions are checked at both ends.
 */
package com.hl.robotapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hl.robot.views.PullToRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The records tab: photos and videos (their grids, one item, deleting several) and the statistics screens. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest extends AppTestSupport {
    /**
     * After three uploads, the first row counts two photos and the second counts one video. The
     * third row opens CountActivity, its chakan button opens CountMasterWordsActivity, and each
     * reback_btn finishes only its own screen.
     */
    @Test
    public void recordsTabShowsPhotoAndVideoCountsAndOpensStatistics() throws Exception {
        String phone = account(), serial = serial();
        bindRobot(phone, serial);
        String session = serverLogin(phone);
        picture(session, serial, "2024-05-01 10:00:00");
        picture(session, serial, "2024-05-01 10:00:01");
        video(session, serial, "2024-05-01 11:00:00");
        Activity home = home(phone, true);
        ListView rows = records(home);
        assertEquals("照片 2", row(rows, 0));
        assertEquals("视频 1", row(rows, 1));
        // The count is the two media rows plus the statistics row opened below.
        assertEquals(3, rows.getAdapter().getCount());

        Activity count = open(home, rows, 2);           // the statistics row, and its 查看
        assertTrue(count instanceof CountActivity);
        tap(count.findViewById(R.id.chakan));
        Activity words = next(count);
        assertTrue(words instanceof CountMasterWordsActivity);
        tap(words.findViewById(R.id.reback_btn));
        assertTrue(words.isFinishing());
        tap(count.findViewById(R.id.reback_btn));
        assertTrue(count.isFinishing());
    }

    /**
     * Another bound account uploads 23 pictures. The first load shows 21, a pull up at the end
     * adds the last 2, and a second pull up adds none. After one more upload, a pull down reloads
     * from the start: 21 shown, 24 in the total.
     */
    @Test
    public void photoGridPagesAndRefreshes() throws Exception {
        String phone = account(), member = account(), serial = serial();
        bindRobot(phone, serial);
        bindRobot(member, serial);                          // another of the family uploads the pictures
        String session = serverLogin(member);
        // i runs from 10 to 32, which gives 23 distinct two-digit seconds and so 23 pictures.
        for (int i = 10; i < 33; i++) picture(session, serial, "2024-05-01 10:00:" + i);
        Activity home = home(phone, true);
        Activity photos = open(home, records(home), 0);
        AdapterView<?> grid = photos.findViewById(R.id.photo_gridView);
        until(() -> grid.getCount() == 21);
        assertEquals("共23张图片", textOf(photos, R.id.photonumber));
        // The upward pull below is made with the grid at its last loaded item, index 20 of 0 to
        // 20, which makes it a load-more.
        grid.setSelection(20);
        pull(photos, -300);
        until(() -> grid.getCount() == 23);
        pull(photos, -300);                      // nothing more to load
        assertEquals(23, grid.getCount());

        picture(session, serial, "2024-05-01 10:00:59");
        grid.setSelection(0);
        // A downward pull with the grid at its top refreshes. The page is back to 21 items even
        // though the server now holds 24.
        pull(photos, 300);
        until(() -> grid.getCount() == 21 && "共24张图片".equals(textOf(photos, R.id.photonumber)));
    }

    /**
     * Two records share an id suffix. The viewer opens on the newer one, and its second page shows
     * the older. Saving writes a PNG, and saving again only toasts. Deleting finishes the viewer
     * and removes exactly the record shown, from the grid and from the server.
     */
    @Test
    public void onePhotoSwipesSavesAndDeletes() throws Exception {
        String phone = account(), serial = serial();
        bindRobot(phone, serial);
        String session = serverLogin(phone);
        String[] ids = suffixPair(session, serial, "uploadPictureInfo", "getPictureList", "pictureListdata");
        Activity home = home(phone, true);
        Activity photos = open(home, records(home), 0);
        AdapterView<?> grid = photos.findViewById(R.id.photo_gridView);
        until(() -> grid.getCount() == 2);
        // Position 0 is the newer record of the pair, which was taken one second later.
        Activity big = open(photos, grid, 0);
        assertEquals("爸爸  2024-05-01 10:00:01 拍摄", textOf(big, R.id.picture_time));
        ((ViewPager) big.findViewById(R.id.id_viewpager)).setCurrentItem(1);
        settle();
        assertEquals("爸爸  2024-05-01 10:00:00 拍摄", textOf(big, R.id.picture_time));

        tap(big.findViewById(R.id.savetolocal));
        until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file is named from the take time with its separators removed, plus .png.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Robot/capture/20240501100000.png").length() > 0);
        tap(big.findViewById(R.id.savetolocal));
        assertEquals("图片已下载", ShadowToast.getTextOfLatestToast());

        tap(big.findViewById(R.id.delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
        until(big::isFinishing);
        // The viewer's result is handed to the grid's screen before the grid is read.
        returnResult(big, photos);
        assertEquals(List.of(ids[0]), gridIds(grid));        // the other stays, though the deleted id ends with its id
        assertEquals("共1张图片", textOf(photos, R.id.photonumber));
        // A fresh login reads the server's list, so this check does not depend on what the grid
        // shows.
        assertEquals(List.of(ids[0]), serverIds(serverLogin(phone), serial, "getPictureList", "pictureListdata"));
    }

    /**
     * In edit mode, two picks count to 2, and cancel brings back the normal title. Select-all then
     * counts 3, and tapping the oldest unpicks it. The popup's delete, once confirmed, removes the
     * two newest, leaving before.get(2) in the grid and at the server and hiding the selection
     * title.
     */
    @Test
    public void deleteSeveralPhotos() throws Exception {
        String phone = account(), serial = serial();
        bindRobot(phone, serial);
        String session = serverLogin(phone);
        // Seconds 0, 1 and 2 give three pictures. Listed newest first, before.get(2) is the one
        // taken at second 0.
        for (int i = 0; i < 3; i++) picture(session, serial, "2024-05-01 10:00:0" + i);
        Activity home = home(phone, true);
        Activity photos = open(home, records(home), 0);
        AdapterView<?> grid = photos.findViewById(R.id.photo_gridView);
        until(() -> grid.getCount() == 3);
        // Ids are captured before any change, so grid positions can be matched to records after
        // the deletion.
        List<String> before = gridIds(grid);

        tap(photos.findViewById(R.id.edit));
        item(grid, 0);
        item(grid, 1);
        assertEquals("已选择2项", textOf(photos, R.id.selsectnumber));
        tap(photos.findViewById(R.id.cancel));
        assertEquals(View.VISIBLE, photos.findViewById(R.id.title).getVisibility());

        tap(photos.findViewById(R.id.edit));
        tap(photos.findViewById(R.id.selectall));
        assertEquals("已选择3项", textOf(photos, R.id.selsectnumber));
        item(grid, 2);                                                      // unpick the oldest
        // The delete button lives in a popup window, not the activity's layout, so popup() is used
        // to reach it.
        tap(popup().findViewById(R.id.delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除已选择的2个图片？", ((TextView) confirm.findViewById(R.id.note)).getText().toString());
        tap(confirm.findViewById(R.id.sure));
        until(() -> grid.getCount() == 1);
        assertEquals(List.of(before.get(2)), gridIds(grid));
        assertEquals("共1张图片", textOf(photos, R.id.photonumber));
        assertEquals(View.GONE, photos.findViewById(R.id.selecttitle).getVisibility());
        assertEquals(List.of(before.get(2)), serverIds(serverLogin(phone), serial, "getPictureList", "pictureListdata"));
    }

    /**
     * The older of two videos is opened. Play downloads its file, the 10-second length reads
     * 00:10, progress follows the clock, and pause swaps the button's background each time. A drag
     * to 0.8 seeks near 8000. Save then only toasts, and delete removes the local file and the
     * grid entry.
     */
    @Test
    public void oneVideoDownloadsOncePlaysSavesAndDeletes() throws Exception {
        String phone = account(), serial = serial();
        bindRobot(phone, serial);
        String session = serverLogin(phone);
        video(session, serial, "2024-05-01 11:00:00");
        video(session, serial, "2024-05-01 11:00:01");
        Activity home = home(phone, true);
        Activity videos = open(home, records(home), 1);
        AdapterView<?> grid = videos.findViewById(R.id.jievideolistfile);
        until(() -> grid.getCount() == 2);
        assertEquals("共2个视频", textOf(videos, R.id.vedionumber));
        // Position 0 holds the newer video; it must survive the deletion of position 1.
        String kept = gridIds(grid).get(0);
        Activity big = open(videos, grid, 1);
        assertEquals("妈妈  2024-05-01 11:00:00 \u62cd\u6444", textOf(big, R.id.video_title));

        File clip = new File(Environment.getExternalStorageDirectory().getPath() + "/Robot/video/20240501110000.mp4");
        // ShadowMediaPlayer plays only sources registered with it. This path gets a 10000 ms
        // duration and no preparation delay, which is the length the total-time text shows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        tap(big.findViewById(R.id.startPlay));
        until(() -> big.findViewById(R.id.processLinelayout).getVisibility() == View.VISIBLE);
        // The downloaded bytes are exactly what video() uploaded: "video " followed by the take
        // time.
        assertEquals("video 2024-05-01 11:00:00", new String(Files.readAllBytes(clip.toPath()), "UTF-8"));
        assertEquals("00:10", textOf(big, R.id.totaltime));
        SeekBar seek = big.findViewById(R.id.seekBar);
        advance(2000);
        // The bar counts milliseconds of the 10000 ms clip, so 2000 ms of clock gives at least
        // 2000, just as the 0.8 drag later gives 8000.
        until(() -> seek.getProgress() >= 2000);
        tap(big.findViewById(R.id.btn_pause));
        // After one tap the background is bo_fang_shipin; after the next it is back to
        // zhan_ting_shipin.
        assertEquals(R.drawable.bo_fang_shipin, shadowOf(big.findViewById(R.id.btn_pause).getBackground()).getCreatedFromResId());
        tap(big.findViewById(R.id.btn_pause));
        assertEquals(R.drawable.zhan_ting_shipin, shadowOf(big.findViewById(R.id.btn_pause).getBackground()).getCreatedFromResId());
        drag(seek, 0.8f);
        until(() -> seek.getProgress() >= 8000);

        tap(big.findViewById(R.id.save));
        // The clip is already on disk from playback, so save only answers with a toast.
        assertEquals("\u6587\u4ef6\u5df2\u5b58\u5728", ShadowToast.getTextOfLatestToast());
        tap(big.findViewById(R.id.delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
        until(big::isFinishing);
        assertFalse(clip.exists());
        returnResult(big, videos);
        assertEquals(List.of(kept), gridIds(grid));
        assertEquals("共1个视频", textOf(videos, R.id.vedionumber));
    }

    /**
     * With no active network, save only toasts about the connection. Once the network info is
     * restored, play must still download and show the progress row.
     */
    @Test
    public void playAfterASaveThatFailedOfflineDownloadsAndPlays() throws Exception {
        String phone = account(), serial = serial();
        bindRobot(phone, serial);
        video(serverLogin(phone), serial, "2024-05-01 12:00:00");
        Activity home = home(phone, true);
        Activity videos = open(home, records(home), 1);
        AdapterView<?> grid = videos.findViewById(R.id.jievideolistfile);
        until(() -> grid.getCount() == 1);
        Activity big = open(videos, grid, 0);
        String clip = Environment.getExternalStorageDirectory().getPath() + "/Robot/video/20240501120000.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline step.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(big.findViewById(R.id.save));
        assertEquals("无法连接到网络，请检查网络连接", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        tap(big.findViewById(R.id.startPlay));
        until(() -> big.findViewById(R.id.processLinelayout).getVisibility() == View.VISIBLE);
    }

    /**
     * The 21 videos plus the suffix pair make 23. After the second page loads, deleting the pair's
     * second record in edit mode leaves 22. ids[0] stays, and ids[1] is gone from the grid and
     * from the server.
     */
    @Test
    public void videoGridPagesAndDeletesSeveral() throws Exception {
        String phone = account(), serial = serial();
        bindRobot(phone, serial);
        String session = serverLogin(phone);
        // All 21 are taken earlier in the day than the pair, so the pair sorts to positions 0 and
        // 1 of the newest-first list.
        for (int i = 10; i < 31; i++) video(session, serial, "2024-05-01 09:00:" + i);
        String[] ids = suffixPair(session, serial, "uploadVideoInfo", "getVideoList", "vedioListdata");
        Activity home = home(phone, true);
        Activity videos = open(home, records(home), 1);
        AdapterView<?> grid = videos.findViewById(R.id.jievideolistfile);
        until(() -> grid.getCount() == 21);
        assertEquals("共23个视频", textOf(videos, R.id.vedionumber));
        grid.setSelection(20);
        pull(videos, -300);
        until(() -> grid.getCount() == 23);

        tap(videos.findViewById(R.id.edit));
        item(grid, 1);                                                      // the pair's second, ids[1]
        assertEquals("已选择1项", textOf(videos, R.id.selsectnumber));
        tap(popup().findViewById(R.id.delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
        until(() -> "共22个视频".equals(textOf(videos, R.id.vedionumber)));
        List<String> left = gridIds(grid);
        assertEquals(22, left.size());
        assertTrue(left.contains(ids[0]));                                 // though ids[1] ends with it
        // One assertion covers both ends: neither the grid nor a fresh server read may still hold
        // ids[1].
        assertFalse(left.contains(ids[1]) || serverIds(serverLogin(phone), serial, "getVideoList", "vedioListdata").contains(ids[1]));
    }

    /**
     * The record's URL names a file that was never uploaded, so the download gets no picture. The
     * save ends in a failure toast with its dialog hidden.
     */
    @Test
    public void photoSaveThatGetsNoPictureSaysSo() throws Exception {
        String phone = account(), serial = serial();
        bindRobot(phone, serial);
        info(serverLogin(phone), "uploadPictureInfo", "none.png", serial, "2024-05-01 16:00:00", "爸爸");    // a file the server hasn't
        Activity home = home(phone, true);
        Activity photos = open(home, records(home), 0);
        AdapterView<?> grid = photos.findViewById(R.id.photo_gridView);
        until(() -> grid.getCount() == 1);
        Activity big = open(photos, grid, 0);
        tap(big.findViewById(R.id.savetolocal));
        until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * PhotoTestActivity is built while no network is reported, so its first load fails. Once the
     * network is back, a pause, stop, restart and resume cycle must fill the grid.
     */
    @Test
    public void photoGridFillsAfterAFailedFirstLoadAndAReturn() throws Exception {
        String phone = account(), serial = serial();
        bindRobot(phone, serial);
        picture(serverLogin(phone), serial, "2024-05-01 14:00:00");
        home(phone, true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The activity is built directly, not through home, so its first load runs during setup
        // while offline.
        ActivityController<PhotoTestActivity> photos = Robolectric.buildActivity(PhotoTestActivity.class).setup();    // offline
        settle();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        photos.pause().stop().restart().resume();                          // the user leaves and comes back
        AdapterView<?> grid = photos.get().findViewById(R.id.photo_gridView);
        until(() -> grid.getCount() == 1);
    }

    /**
     * With no videos, edit is disabled. After another member uploads one and the list is pulled
     * down, the total reads 1 and edit is enabled.
     */
    @Test
    public void videoEditTurnsOnOnceARefreshBringsVideos() throws Exception {
        String phone = account(), member = account(), serial = serial();
        bindRobot(phone, serial);
        bindRobot(member, serial);
        String session = serverLogin(member);
        Activity home = home(phone, true);
        Activity videos = open(home, records(home), 1);
        View edit = videos.findViewById(R.id.edit);
        until(() -> !edit.isEnabled());                                     // no videos yet
        video(session, serial, "2024-05-01 15:00:00");
        pull(videos, 300);
        until(() -> "共1个视频".equals(textOf(videos, R.id.vedionumber)));
        assertTrue(edit.isEnabled());
    }

    /**
     * A create listener records every MediaPlayer. Destroying and then recreating the surface must
     * end the first player and start a second, with progress carrying on. Destroying the screen
     * must end the second player.
     */
    @Test
    public void videoPlayerIsReleasedWhenItsSurfaceGoesAndWhenTheScreenCloses() throws Exception {
        String phone = account(), serial = serial();
        bindRobot(phone, serial);
        video(serverLogin(phone), serial, "2024-05-01 13:00:00");
        Activity home = home(phone, true);
        Activity videos = open(home, records(home), 1);
        AdapterView<?> grid = videos.findViewById(R.id.jievideolistfile);
        until(() -> grid.getCount() == 1);
        item(grid, 0);
        ActivityController<VideobigActivity> controller =
                Robolectric.buildActivity(VideobigActivity.class, shadowOf(videos).getNextStartedActivity()).setup();
        Activity big = controller.get();
        String clip = Environment.getExternalStorageDirectory().getPath() + "/Robot/video/20240501130000.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(10000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        tap(big.findViewById(R.id.startPlay));
        until(() -> big.findViewById(R.id.processLinelayout).getVisibility() == View.VISIBLE);
        advance(2000);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) big.findViewById(R.id.sv)).getFakeSurfaceHolder();
        // The callbacks are invoked directly on the fake holder, because no real surface exists
        // under Robolectric.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);    // the app is minimized
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);      // and comes back
        until(() -> players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        SeekBar seek = big.findViewById(R.id.seekBar);
        advance(2000);
        // 4000 is 2000 ms before the surface change plus 2000 ms after, so playback resumed from
        // its position rather than from zero.
        until(() -> seek.getProgress() >= 4000);                            // the progress goes on

        tap(big.findViewById(R.id.delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
        until(big::isFinishing);
        // The second player is expected to be in END only after destroy has run.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    // ---------------------------------------------------------------- the app

    /** The records tab's list, once the server's rows are in. */
    private static ListView records(Activity home) {
        ListView rows = home.findViewById(R.id.classifylist);
        // The adapter is set and filled after the server replies, so the wait covers both a null
        // adapter and fewer than three rows.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        return rows;
    }

    private static String row(ListView list, int n) {
        View v = list.getAdapter().getView(n, null, list);
        // The name and number texts are joined with one space, the form the assertions compare
        // against.
        return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.number)).getText();
    }

    /** Taps row n of a list or grid, as the user does. */
    private static void item(AdapterView<?> list, int n) {
        // getChildAt takes an index among laid-out children, so the adapter position is offset by
        // the first visible one. When row n is off screen, the adapter builds a detached view for
        // the click.
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
        settle();
    }

    /** Taps row n and returns the screen it opens. */
    private static Activity open(Activity from, AdapterView<?> list, int n) {
        item(list, n);
        return following(from);
    }

    private static List<String> gridIds(AdapterView<?> grid) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            Object o = grid.getItemAtPosition(i);
            // The item's simple class name picks the getter: names starting with Picture use
            // getPicture_sid, and any other uses getVideo_sid. The call goes through reflection.
            ids.add((String) o.getClass().getMethod(o.getClass().getSimpleName().startsWith("Picture") ? "getPicture_sid" : "getVideo_sid").invoke(o));
        }
        return ids;
    }

    private static View popup() {
        // The latest popup comes from the application's shadow, and it must be showing, so a
        // closed leftover is never used.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /** A finger pulls the screen's refresh layout by dy (down > 0, up < 0) and lets go. */
    private static void pull(Activity a, float dy) {
        // Settling first lets layout finish, so the width and height used for the centre are
        // final.
        settle();
        PullToRefreshLayout layout = a.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart spread dy evenly. For dy = -300, the finger rises 30 px per
            // move and ends 300 px above the centre at the up event, 120 ms after the down.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    /** A finger presses the seek bar at fraction f of its width and lets go. */
    private static void drag(SeekBar bar, float f) {
        long t = SystemClock.uptimeMillis();
        // x is measured inside the padding. With a left padding of 10 and a 100 px track, f = 0.8
        // gives 10 + 80 = 90.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    // ---------------------------------------------------------------- the server, as the robot's uploads reach it

    /** Uploads a picture file, then posts its info, as the app's UploadUtil does; takername 爸爸. */
    private static void picture(String session, String serial, String taketime) throws Exception {
        info(session, "uploadPictureInfo", upload(session, "p.png", png()), serial, taketime, "爸爸");
    }

    /** The same for a video; its bytes are "video " + taketime; takername 妈妈. */
    private static void video(String session, String serial, String taketime) throws Exception {
        info(session, "uploadVideoInfo", upload(session, "v.mp4", ("video " + taketime).getBytes("UTF-8")), serial, taketime, "妈妈");
    }

    /**
     * Two records whose ids end alike, the second's id the first's with a digit in front (e.g. 57 and 157), the first taken
     * later (10:00:01, so listed first) than the second (10:00:00), both by 爸爸. Each robot the server makes takes 7 ids and
     * each account 1: they fill the gap between the two.
     */
    private static String[] suffixPair(String session, String serial, String key, String list, String field) throws Exception {
        // The key's name only picks the file extension; both files carry the same PNG bytes either
        // way.
        boolean pictures = key.contains("Picture");
        String fileA = upload(session, "a" + (pictures ? ".png" : ".mp4"), png());
        String fileB = upload(session, "b" + (pictures ? ".png" : ".mp4"), png());
        // The filler account is made before A is posted, so its own id comes before A's. Only the
        // robots bound to it and the extra accounts below fall in the gap.
        String filler = account();
        info(session, key, fileA, serial, "2024-05-01 10:00:01", "爸爸");
        String a = serverIds(session, serial, list, field).get(0);
        // For a = "57": gap = 10^2 - 1 = 99. Fourteen robots use 98 ids and one account uses the
        // last, so B is given 57 + 99 + 1 = 157, which is "1" + "57".
        long gap = (long) Math.pow(10, a.length()) - 1;
        for (; gap >= 7; gap -= 7) bindRobot(filler, serial());
        for (; gap > 0; gap--) account();
        info(session, key, fileB, serial, "2024-05-01 10:00:00", "爸爸");
        // B's take time is one second earlier, so it is second in the newest-first list.
        String b = serverIds(session, serial, list, field).get(1);
        assertEquals("1" + a, b);
        return new String[] {a, b};
    }

    /** The ids of the robot's pictures or videos at the server, newest first. */
    private static List<String> serverIds(String session, String serial, String key, String field) throws Exception {
        // A single page of at most 100 rows is read, covering the counts these tests make.
        JSONArray items = new JSONObject(serverPost(session, key, "deviceSN=" + serial + "&pageNo=1&pageRows=100")).getJSONObject("obj")
                .getJSONArray(field);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) ids.add(items.getJSONObject(i).getString("id"));
        return ids;
    }

    private static void info(String session, String key, String url, String serial, String taketime, String taker) throws Exception {
        // takerid is always 1. Each text value is URL-encoded as UTF-8, while the serial is sent
        // unencoded.
        serverPost(session, key, "url=" + enc(url) + "&takerid=1&takername=" + enc(taker) + "&taketime=" + enc(taketime)
                + "&device_sid=" + serial);
    }

    private static byte[] png() throws Exception {
        // The picture bytes come from an app drawable, so every upload is a real PNG the screens
        // can decode.
        return Files.readAllBytes(Paths.get("src/main/res/drawable/pictures_no.png"));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
