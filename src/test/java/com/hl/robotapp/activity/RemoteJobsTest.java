/*
 * Drives the remote-control tab and the live screen end to end against StandinRobot and
 * StandinServer. Each test makes an account, binds a serial, taps connect, then checks the socket,
 * the dialogs, the commands the robot received, the stored rows and the uploaded files. startRobot
 * and stopRobot bracket every test; stopRobot first leaves whatever live screen the live helper
 * kept in opened, so that screen's socket is closed before the robot stops. The helpers send
 * touches, count commands in StandinRobot.commands from an index taken before the touches, and
 * compare the server's listing and served bytes with the local file.
 */
package com.hl.robotapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.hl.robot.data.PictureDetailInfo;
import com.hl.robot.data.VedioDetailInfo;
import com.hl.robot.socket.SocketClientControl;
import com.hl.robot.socket.SocketInstance;
import com.hl.robot.socket.SocketReadThread;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.SharedPreferencesTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.StandinRobot;
import standin.StandinServer;

/** The remote-control tab and the live screen: connect, drive, live video, snapshot, recording, leaving. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest extends AppTestSupport {
    /** The stand-in robot's serial: the one it answers OK to. */
    private static final String SERIAL = System.getProperty("standin.robotSerial", "HL0001");
    /** The live screen the test opened, left after the test so that its socket closes before the next test. */
    private static VideoPlayerTestActivity opened;

    @Before
    public void startRobot() throws Exception {
        StandinRobot.start();
    }

    @After
    public void stopRobot() throws Exception {
        // The screen is left while the robot still runs; a screen the test already left
        // (isFinishing) is skipped, so back is not pressed twice.
        if (opened != null && !opened.isFinishing()) leave(opened);
        // opened is static, so it is reset here; without that, a later test that never opens the
        // live screen would leave this one again.
        opened = null;
        StandinRobot.stop();
    }

    @Test
    public void connectOpensTheLiveScreen() throws Exception {
        // A bound serial the robot accepts is all the live screen needs: the socket is connected,
        // the surface is shown and the timer starts at 00:00.
        String phone = account();
        bindRobot(phone, SERIAL);
        VideoPlayerTestActivity live = live(phone);
        assertTrue(SocketInstance.getInstance().isConnected());
        assertEquals(View.VISIBLE, live.findViewById(R.id.main_surface).getVisibility());
        assertEquals("00:00", textOf(live, R.id.video_player_time));
    }

    @Test
    public void offWifiOrARefusedSerialShowsWhy() throws Exception {
        String phone = account();
        bindRobot(phone, "HLR" + phone.substring(3));    // a serial the stand-in robot refuses
        HomepageActivity home = home(phone, true);
        // First the mobile-network case: the note must carry the Wi-Fi hint, and confirm closes
        // that dialog before Wi-Fi is made active again.
        net(ConnectivityManager.TYPE_MOBILE);
        tap(home.findViewById(R.id.connect));
        assertEquals("请检查您是否连接WIFI或者WIFI状态是否良好", textOf(ShadowDialog.getLatestDialog(), R.id.note));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        net(ConnectivityManager.TYPE_WIFI);
        tap(home.findViewById(R.id.connect));
        advance(1000);
        until(() -> ShadowDialog.getLatestDialog().isShowing()
                && "您无权操作该机器人".equals(textOf(ShadowDialog.getLatestDialog(), R.id.note)));
        // Nothing was started, so a refused serial never reaches the live screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        until(() -> !SocketInstance.getInstance().isConnected());    // and the connection is dropped
    }

    @Test
    public void unreachableRobotIsRetriedWithItsIpAskedAgainThenFails() throws Exception {
        // A serial of its own (HLU plus the phone's tail) keeps this binding apart from SERIAL and
        // from other tests' bindings.
        String phone = account(), serial = "HLU" + phone.substring(3);
        bindRobot(phone, serial);
        HomepageActivity home = home(phone, true);
        // With the robot stopped, nothing answers at its address, so the connect attempts fail.
        StandinRobot.stop();
        StandinServer.connectRobot("c" + serial, serial, phone, "localhost");    // the robot's new address
        tap(home.findViewById(R.id.connect));
        advance(1000);
        until(() -> ShadowDialog.getLatestDialog().isShowing()
                && "无法连接到该机器人，请检查机器人是否处于开机状态且已连接WIFI？".equals(textOf(ShadowDialog.getLatestDialog(), R.id.note)));
        // The address the server reported above was fetched and stored under robotip, which shows
        // the retry asked the server for it.
        assertEquals("localhost", SharedPreferencesTools.getInstance(home).readSharedPreferences("robotip"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aRobotThatHangsUpEndsTheReader() throws Exception {
        String phone = account();
        bindRobot(phone, SERIAL);
        HomepageActivity home = home(phone, true);
        StandinRobot.stop();
        // Threads alive before connect; only a SocketReadThread outside this set belongs to this
        // connection.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try (ServerSocket robot = new ServerSocket(12345, 50, InetAddress.getByName("127.0.0.1"))) {
            tap(home.findViewById(R.id.connect));
            advance(1000);
            try (Socket s = robot.accept()) {
                s.getInputStream().read(new byte[64]);    // the serial; then it hangs up
            }
            // Passes once no SocketReadThread created during this test is still alive, that is,
            // the reader ended when the stream closed.
            until(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t instanceof SocketReadThread && !before.contains(t)));
        }
        SocketClientControl.getInstance().getHandler().sendEmptyMessage(17961504);    // as leaving the screen does
    }

    @Test
    public void heldDirectionsAreSentAfterEachHeartbeatAndReleaseStops() throws Exception {
        String phone = account();
        bindRobot(phone, SERIAL);
        VideoPlayerTestActivity live = live(phone);
        // Index taken before any touch, so count ignores what connecting already sent.
        int from = StandinRobot.commands.size();
        View forward = live.findViewById(R.id.forward), left = live.findViewById(R.id.left);
        touch(forward, MotionEvent.ACTION_DOWN);
        until(() -> count(from, "F") >= 2);    // on the press, then again on the next heartbeat
        touch(left, MotionEvent.ACTION_DOWN);
        // Forward is still held, so adding left gives the combined LF.
        until(() -> count(from, "LF") >= 1);
        touch(forward, MotionEvent.ACTION_UP);
        // Releasing forward while left is held leaves L alone.
        until(() -> count(from, "L") >= 1);
        touch(left, MotionEvent.ACTION_UP);
        // The stop counted must come after the first L, so an earlier stop cannot satisfy the
        // wait.
        until(() -> count(from, "stop") >= 1 && StandinRobot.commands.lastIndexOf("stop") > StandinRobot.commands.indexOf("L"));
        // Collapses runs of the same command from the first F on, so heartbeat resends drop out:
        // F, F, LF, LF, L, stop becomes F, LF, L, stop.
        List<String> changes = new ArrayList<>();
        for (String c : StandinRobot.commands.subList(StandinRobot.commands.indexOf("F"), StandinRobot.commands.size())) {
            if (changes.isEmpty() || !changes.get(changes.size() - 1).equals(c)) changes.add(c);
        }
        // The order of the changes is exact, with nothing between them, such as a stop after F.
        assertEquals(List.of("F", "LF", "L", "stop"), changes);
    }

    @Test
    public void aCancelledDirectionPressStopsTheRobot() throws Exception {
        String phone = account();
        bindRobot(phone, SERIAL);
        VideoPlayerTestActivity live = live(phone);
        int from = StandinRobot.commands.size();
        View back = live.findViewById(R.id.back);
        touch(back, MotionEvent.ACTION_DOWN);
        until(() -> count(from, "B") >= 1);
        touch(back, MotionEvent.ACTION_CANCEL);                     // e.g. a system dialog takes the touch
        // A stop must follow the last B, so a cancelled press ends like a released one.
        until(() -> StandinRobot.commands.lastIndexOf("stop") > StandinRobot.commands.lastIndexOf("B"));
    }

    @Test
    public void liveVideoPlaysTheRobotsStreamOrEndsTheWait() throws Exception {
        String phone = account();
        bindRobot(phone, SERIAL);
        VideoPlayerTestActivity live = live(phone);
        View connectVlc = live.findViewById(R.id.connectVlc), progress = live.findViewById(R.id.progressBar1);
        StandinRobot.stop();                                  // the stream can't be opened
        tap(connectVlc);
        until(() -> "视频连接连接失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure connectVlc stays visible for another try, and the progress bar is
        // hidden again.
        assertEquals(View.VISIBLE, connectVlc.getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // With the robot back, play taps connectVlc until the button is gone.
        StandinRobot.start();
        play(live);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertTrue(LibVLC.getInstance().isPlaying());
    }

    @Test
    public void snapshotIsSavedRecordedAndUploaded() throws Exception {
        String phone = account();
        bindRobot(phone, SERIAL);
        VideoPlayerTestActivity live = live(phone);
        play(live);
        tap(live.findViewById(R.id.snapShot));
        assertEquals("截图已保存", ShadowToast.getTextOfLatestToast());
        // Exactly one picture file in Robot/capture; listFiles gives null when the folder is
        // missing, and the test then fails on shots.length.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "Robot/capture").listFiles();
        assertEquals(1, shots.length);
        advance(600);
        // Exactly one row for this phone and SERIAL is expected, and it is the one checked below.
        until(() -> SQLiteUtils.getInstance().getLocalPictureInfoList(phone, SERIAL, 1).size() == 1);
        PictureDetailInfo row = SQLiteUtils.getInstance().getLocalPictureInfoList(phone, SERIAL, 1).get(0);
        assertEquals(shots[0].getPath(), row.getLocal_path());
        // The row's taketime, together with the phone as taker, picks the uploaded item from the
        // server's list.
        assertUploaded(phone, "getPictureList", "pictureListdata", row.getTaketime(), shots[0]);
    }

    @Test
    public void recordingStopsAtTenSecondsAndIsSavedRecordedAndUploaded() throws Exception {
        String phone = account();
        bindRobot(phone, SERIAL);
        VideoPlayerTestActivity live = live(phone);
        play(live);
        tap(live.findViewById(R.id.videoRecord));
        until(() -> "开始录像".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> "停止录像".equals(ShadowToast.getTextOfLatestToast()));    // by itself, at 10 s
        // After the automatic stop the timer is back at 00:00.
        assertEquals("00:00", textOf(live, R.id.video_player_time));
        File[] clips = new File(Environment.getExternalStorageDirectory(), "Robot/video").listFiles();
        assertEquals(1, clips.length);
        // The clip must be an .mp4 with content, not an empty file.
        assertTrue(clips[0].getName().endsWith(".mp4") && clips[0].length() > 0);
        advance(600);
        until(() -> SQLiteUtils.getInstance().getLocalVedioInfoList(phone, SERIAL, 1).size() == 1);
        VedioDetailInfo row = SQLiteUtils.getInstance().getLocalVedioInfoList(phone, SERIAL, 1).get(0);
        assertEquals(clips[0].getPath(), row.getLocal_path());
        // The stored length matches the stop at ten seconds.
        assertEquals("00:10", row.getVideotime());
        assertUploaded(phone, "getVideoList", "vedioListdata", row.getTaketime(), clips[0]);
    }

    @Test
    public void leavingTheLiveScreenClosesTheSocket() throws Exception {
        String phone = account();
        bindRobot(phone, SERIAL);
        VideoPlayerTestActivity live = live(phone);
        leave(live);    // waits until the socket is closed
        assertTrue(live.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static void net(int type) {
        // The given type becomes the active, connected network, which is what the connect tap
        // checks.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Home, then the remote-control tab's connect, until the live screen opens. */
    private static VideoPlayerTestActivity live(String phone) {
        HomepageActivity home = home(phone, true);
        tap(home.findViewById(R.id.connect));
        advance(1000);
        // opened is kept so that stopRobot can leave this screen; the cast fails if connect
        // started any other activity.
        return opened = (VideoPlayerTestActivity) following(home);
    }

    /** Back on the live screen, until its socket is closed (before the test ends and its loopers are cleared). */
    private static void leave(Activity live) {
        // The socket is read before back, so the wait is on the connection this screen used.
        Socket socket = SocketInstance.getInstance();
        live.onBackPressed();
        until(socket::isClosed);
    }

    /** Taps connectVlc until the stream plays. */
    private static void play(Activity live) {
        tap(live.findViewById(R.id.connectVlc));
        // GONE, not INVISIBLE or VISIBLE: the failure path leaves the button VISIBLE, so only a
        // started stream passes.
        until(() -> live.findViewById(R.id.connectVlc).getVisibility() == View.GONE);
    }

    private static void touch(View v, int action) {
        // Only the action is set; times, position and meta state are all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        settle();
    }

    private static int count(int from, String command) {
        int n = 0;
        // Counts only from the index on; e.g. commands [F, F, LF, F] with from 1 give 2 for F.
        for (String c : StandinRobot.commands.subList(from, StandinRobot.commands.size())) if (c.equals(command)) n++;
        return n;
    }

    /** The server lists the robot's item taken at taketime by the phone, and serves the file's bytes at its url. */
    private static void assertUploaded(String phone, String list, String key, String taketime, File file) throws Exception {
        String session = serverLogin(phone);
        // Page 1 with 100 rows, so the item must be among the first 100 listed for SERIAL.
        JSONArray items = ((JSONObject) serverCall(session, list, "deviceSN=" + SERIAL + "&pageNo=1&pageRows=100")).getJSONArray(key);
        String url = null;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // When several items match, the last one wins; when none match, url stays null.
            if (taketime.equals(item.getString("taketime")) && phone.equals(item.getString("takerid"))) url = item.getString("url");
        }
        // The base url comes from StandinServer.start(); the bytes served under /robot/ plus url
        // must equal the local file exactly.
        try (InputStream in = new URL(StandinServer.start().baseUrl() + "/robot/" + url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }
}
