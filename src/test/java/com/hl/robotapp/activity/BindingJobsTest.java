/*
 * Drives the app end to end under Robolectric through binding a robot by sound, changing its
 * Wi-Fi, and the two settings switches, and also checks that pure noise decodes to nothing. The UI
 * tests tap through activities with the support class's helpers, and they push the main looper
 * forward with clock() so that the app's polling and countdown timers fire. send() collects every
 * PCM buffer the app plays through a ShadowAudioTrack listener. hear() then replays those samples
 * into a fresh SessionService through a ShadowAudioRecord source. The field fed is shared between
 * the recording thread and the test thread, which polls it to know when decoding has finished.
 */
package com.hl.robotapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hl.robot.data.UserBondingRobotInfo;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.SharedPreferencesTools;
import com.hl.soundwave.SessionService;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Random;

/** Binding a robot by sound, changing its Wi-Fi, and the settings' two switches. */
@RunWith(RobolectricTestRunner.class)
public class BindingJobsTest extends AppTestSupport {
    /** SessionService's sample rate. */
    private static final int RATE = 44100;

    /**
     * Index of the next sample the fake microphone hands out. The recording thread advances it
     * inside readInShortArray while hear() polls it from the test thread, so it is volatile.
     * hear() resets it to 0 on each call.
     */
    private volatile int fed;

    @Test
    public void bindNewRobotBySound() throws Exception {
        // The serial is derived from the phone number, so every fresh account gets its own robot.
        String phone = account(), sn = "HLB" + phone;
        HomepageActivity home = home(phone, false);
        tap(home.findViewById(R.id.personinfo));
        tap(home.findViewById(R.id.add));
        Activity two = next(home);
        tap(two.findViewById(R.id.next));
        Activity three = next(two);
        tap(three.findViewById(R.id.next));
        // The empty fields are checked in order: the first tap with nothing typed must give the
        // Wi-Fi name toast, and the second tap, with only the name typed, must give the password
        // toast.
        assertEquals("请输入wifi名称", ShadowToast.getTextOfLatestToast());
        type(three, R.id.EditTextwifiname, "家里的WiFi");
        tap(three.findViewById(R.id.next));
        assertEquals("请输入WiFi密码", ShadowToast.getTextOfLatestToast());
        type(three, R.id.EditTextwifipassword, "pass word 123");
        tap(three.findViewById(R.id.next));
        LeadfourActivity four = (LeadfourActivity) next(three);

        String heard = send(four);
        // The code is the last \r-separated field. In "家里的WiFi\rpass word 123\r<phone>\r<code>",
        // lastIndexOf finds the third \r, and substring keeps everything after it.
        String code = heard.substring(heard.lastIndexOf('\r') + 1);
        assertEquals("家里的WiFi\rpass word 123\r" + phone + "\r" + code, heard);
        assertEquals(8, code.length());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.findViewById(R.id.tip)).startsWith("正在拼命连接中("));
        post("connectionRobot", "findCode=" + code + "&deviceSN=" + sn + "&userid=" + phone);   // the robot binds with what it heard
        // This polls at most 18 times, 5 s apiece, which covers 90 s, until a dialog with an ok
        // button appears. The latest dialog is re-read each round because the result can arrive in
        // a different dialog from the waiting one.
        for (int s = 0; s < 90 && dialog.findViewById(R.id.ok) == null; s += 5) {
            clock(5000);                   // the app asks the server every 5 s
            dialog = ShadowDialog.getLatestDialog();
        }
        tap(dialog.findViewById(R.id.ok));

        Activity six = next(four);
        RadioGroup relations = six.findViewById(R.id.radiogroup);
        for (int i = 0; i < relations.getChildCount(); i++) {
            // The relation is picked by its label rather than its position, so a reordering of the
            // radio buttons still selects 妈妈.
            if (text(relations.getChildAt(i)).equals("妈妈")) tap(relations.getChildAt(i));
        }
        tap(six.findViewById(R.id.next));
        Activity seven = next(six);
        // The next screen's note addresses the relation just chosen.
        assertTrue(text(seven.findViewById(R.id.note)).startsWith("妈妈，"));
        rename(seven, "小明");
        assertEquals("小明", text(seven.findViewById(R.id.name)));
        tap(seven.findViewById(R.id.setage));
        Dialog ages = ShadowDialog.getLatestDialog();
        dragOneRowUp(ages.findViewById(R.id.age_pv));
        tap(ages.findViewById(R.id.ensure));
        assertEquals("12岁", text(seven.findViewById(R.id.age)));
        tap(seven.findViewById(R.id.setsex));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gongzhu));
        tap(seven.findViewById(R.id.next));
        Activity eight = next(seven);
        assertTrue(text(eight.findViewById(R.id.note)).startsWith("小明，"));
        rename(eight, "阿宝");
        assertEquals("阿宝", text(eight.findViewById(R.id.name)));
        tap(eight.findViewById(R.id.complete));
        assertTrue(eight.isFinishing());

        homeController.pause().resume();       // back on home, it asks for its robots again
        // Lets the refetch and its reply finish before home's robot name is read.
        settle();
        assertEquals("阿宝", text(home.findViewById(R.id.TextView_robotname)));
        List<UserBondingRobotInfo> robots = SQLiteUtils.getInstance().getlocalDeviceList(phone);
        assertEquals(1, robots.size());
        assertEquals(sn + " 阿宝", robots.get(0).getDevicesn() + " " + robots.get(0).getName());
        assertEquals("妈妈", server(phone, "getRobotUserList", sn).getJSONArray("obj").getJSONObject(0).getString("call"));
        JSONObject baby = server(phone, "getBabyInfo", sn).getJSONObject("obj");
        assertEquals("小明 12 1", baby.getString("name") + " " + baby.getInt("age") + " " + baby.getInt("sex"));
    }

    @Test
    public void nothingHeardIn90sFails() throws Exception {
        login(account(), "123456");
        // Starting the sound screen directly skips the earlier screens, so the wifina and wifipass
        // extras that screen three would pass are supplied by wifi().
        SharedPreferencesTools.getInstance(RuntimeEnvironment.getApplication()).saveSharedPreferences("changewifi", "");   // as the side menu's 添加 does
        LeadfourActivity four = start(LeadfourActivity.class, wifi("家里的WiFi", "123"));
        tap(four.findViewById(R.id.next));
        Dialog wait = ShadowDialog.getLatestDialog();
        // This runs one second past the 90 s limit. No robot ever posts the code, so the waiting
        // dialog must close and the failure dialog must appear.
        clock(91000);
        assertFalse(wait.isShowing());
        assertEquals("绑定失败，请重试", text(ShadowDialog.getLatestDialog().findViewById(R.id.note)));
    }

    @Test
    public void leavingTheWaitStopsTheCountdown() throws Exception {
        login(account(), "123456");
        SharedPreferencesTools.getInstance(RuntimeEnvironment.getApplication()).saveSharedPreferences("changewifi", "");
        ActivityController<LeadfourActivity> four = Robolectric.buildActivity(LeadfourActivity.class, wifi("家里的WiFi", "123")).setup();
        tap(four.get().findViewById(R.id.next));
        int shown = ShadowDialog.getShownDialogs().size();
        four.pause().stop().destroy();     // e.g. the system closes the screen
        clock(91000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());   // no failure dialog on a closed screen
    }

    @Test
    public void changeWifiSendsOnlyNameAndPassword() throws Exception {
        SetActivity set = start(SetActivity.class, null);
        tap(set.findViewById(R.id.changewifi));
        Activity three = next(set);
        assertEquals("更换wifi", text(three.findViewById(R.id.name)));
        // In change mode the screen hides its back button and shows 更换wifi as its title.
        assertEquals(View.INVISIBLE, three.findViewById(R.id.reback_btn).getVisibility());
        type(three, R.id.EditTextwifiname, "新家");
        type(three, R.id.EditTextwifipassword, "87654321");
        tap(three.findViewById(R.id.next));
        LeadfourActivity four = (LeadfourActivity) next(three);
        assertEquals("更换wifi", text(four.findViewById(R.id.name)));
        // In change mode the payload carries only the name and the password, separated by \r, with
        // no phone and no code.
        assertEquals("新家\r87654321", send(four));
        clock(91000);
        // Even after the full 91 s, no dialog of any kind has been shown.
        assertNull(ShadowDialog.getLatestDialog());      // no waiting dialog, no failure
    }

    @Test
    public void switchesDecideTheMobileDataQuestionAndUploads() throws Exception {
        String phone = account(), sn = "HLS" + phone;
        bindRobot(phone, sn);
        HomepageActivity home = home(phone, false);
        File photo = new File(home.getCacheDir(), sn + ".png");
        // Copies the app's logo into the cache and records it as a local picture for this robot,
        // giving the upload path a file to send.
        Files.copy(Paths.get("src/main/res/drawable/logo.png"), photo.toPath());
        SQLiteUtils.getInstance().insertLocalPictureInfotable(phone, phone, sn, null, photo.getName(), null, photo.getPath(),
                "2024-05-01 10:00:00", sn, 0);
        restart(true);                     // on mobile data: the question, and the photo waits for Wi-Fi
        // The upload runs off the main thread, so the test waits a second before checking that
        // nothing logged under the tag 开始上传图片.
        sleep(1000);
        assertTrue(ShadowLog.getLogsForTag("开始上传图片").isEmpty());

        tap(home.findViewById(R.id.personinfo));
        tap(home.findViewById(R.id.set));
        SetActivity set = (SetActivity) next(home);
        ToggleButton network = set.findViewById(R.id.ToggleButton1), wifi = set.findViewById(R.id.ToggleButton2);
        // Both switches start on before the test turns them off.
        assertTrue(network.isToggleOn() && wifi.isToggleOn());
        tap(network);
        tap(wifi);
        SharedPreferencesTools spt = SharedPreferencesTools.getInstance(set);
        try {
            assertEquals("off off", spt.readSharedPreferences("network") + " " + spt.readSharedPreferences("wifi"));
            restart(false);                // no question, and the photo goes up over mobile data
            // RequestThread logs taking it over
            for (int i = 0; i < 50 && ShadowLog.getLogsForTag("开始上传图片").isEmpty(); i++) sleep(100);
            assertFalse(ShadowLog.getLogsForTag("开始上传图片").isEmpty());
        } finally {
            // Clears both preferences even when an assertion fails, so later tests do not start
            // with the off values.
            spt.saveSharedPreferences("network", "");
            spt.saveSharedPreferences("wifi", "");
        }
    }

    @Test
    public void noiseDecodesToNothing() throws Exception {
        // Five seconds of samples at 44100 Hz gives 220500 shorts. The fixed seed 7 makes the
        // noise the same on every run, and the cast to short keeps the low 16 bits of each random
        // int, so the noise spans the full sample range.
        short[] noise = new short[5 * RATE];
        Random r = new Random(7);
        for (int i = 0; i < noise.length; i++) noise[i] = (short) r.nextInt();
        assertNull(hear(new SessionService(), noise));
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app again from its splash on mobile data, checks whether it asks, and follows it to home. */
    private static void restart(boolean asks) {
        // The splash must add exactly one dialog when asks is true and none otherwise.
        int shown = ShadowDialog.getShownDialogs().size();
        LoadingActivity splash = start(LoadingActivity.class, null);
        assertEquals(asks ? shown + 1 : shown, ShadowDialog.getShownDialogs().size());
        if (asks) tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
        // Gives the splash one second to hand over to the next screen.
        advance(1000);
        assertTrue(next(splash) instanceof HomepageActivity);
    }

    /** Taps Next on the sound screen, waits for the sound to end, and returns what the robot decodes from it. */
    private String send(LeadfourActivity four) throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The listener appends every buffer the app writes to any AudioTrack, as raw bytes.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        Button next = four.findViewById(R.id.next);
        next.performClick();
        // Next stays disabled while the sound plays. The loop settles at most 50 times until it is
        // enabled again.
        assertFalse(next.isEnabled());
        for (int i = 0; i < 50 && !next.isEnabled(); i++) settle();
        assertTrue(next.isEnabled());
        // There are two bytes per 16-bit sample, read little-endian. For example, 88200 bytes
        // become 44100 samples, which is one second at RATE.
        short[] pcm = new short[played.size() / 2];
        ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        SessionService robot = new SessionService();
        String heard = hear(robot, pcm);
        return heard;
    }

    /** The robot's ear: feeds the samples (heard 777 samples late) then silence to listen() until all are decoded. */
    private String hear(SessionService robot, short[] samples) throws Exception {
        fed = 0;
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                // Each read fills the whole request and always returns size. Positions below 777,
                // and those past the end of samples, are zero: fed 777 yields samples[0], and fed
                // 777 + samples.length yields 0 again.
                for (int i = 0; i < size; i++, fed++) buf[off + i] = fed >= 777 && fed - 777 < samples.length ? samples[fed - 777] : 0;
                return size;
            }
        });
        robot.listen();
        // the decoder reads at most a second ahead of what it has decoded
        while (fed < 777 + samples.length + 2 * RATE) Thread.sleep(10);
        robot.stopListening();
        return robot.getReceived();
    }

    /** Lets the app's clock run ms at once, then lets the replies arrive. */
    private static void clock(long ms) {
        // idleFor runs every main-looper task that falls due within ms, such as the 5 s polls or
        // the 90 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Drags the picker up by one of its rows (44sp), which selects the item after the middle one. */
    private static void dragOneRowUp(View picker) {
        // 44 sp is converted to pixels with the display metrics. The touch goes down at two rows
        // and ends at one row, so the finger moves upward by exactly one row.
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 44, picker.getResources().getDisplayMetrics());
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2 * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, row, 0));
    }

    private static Intent wifi(String name, String password) {
        // These extras are the ones the sound screen reads for the Wi-Fi name and the password.
        return new Intent().putExtra("wifina", name).putExtra("wifipass", password);
    }

    private static String text(View v) {
        // Throws ClassCastException if v is not a TextView.
        return ((TextView) v).getText().toString();
    }

    /** Asks the server, in a session of the phone's own, key about the robot sn. */
    private static JSONObject server(String phone, String key, String sn) throws Exception {
        // The server's reply body is parsed as a JSON object, and callers read its obj member.
        return new JSONObject(serverPost(serverLogin(phone), key, "deviceSN=" + sn));
    }
}
