/*
 * Robolectric tests that take each account job through the app's screens as a user would: typing
 * into fields, tapping buttons and reading the toast each step brings, while StandinServer answers
 * the requests. On each screen the failing inputs are tried first and the passing one last, so
 * every assertion pins down a single validation rule before the success path runs. Results are
 * checked on screen, on the server through post and serverLogin, and in the app's own stores, the
 * preferences helper and SQLiteUtils. toastOf records the toast count before each tap, so a toast
 * left over from an earlier step is never read as the reply.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.SharedPreferencesTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.StandinServer;

/** The account jobs: log in, register, forgotten and changed password, profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

    /** The app's preferences helper keeps one SharedPreferences for the whole JVM: start each test logged out. */
    @Before
    public void loggedOut() {
        prefs().deleteall();
    }

    @Test
    public void logIn() throws Exception {
        // account() gives a registered phone whose password is 123456, which is what the
        // successful login below relies on.
        String phone = account();
        LogActivity log = start(LogActivity.class, null);
        // Each rejected attempt keeps the other field valid, so each toast checks one rule: blank
        // account, a number not accepted as a mobile, blank password, and then a wrong password,
        // which only the server can judge.
        assertEquals("请输入账号", loginWith(log, " ", "123456"));
        assertEquals("请输入正确的手机号", loginWith(log, "12345678901", "123456"));
        assertEquals("请输入密码", loginWith(log, phone, " "));
        assertEquals("密码错误", loginWith(log, phone, "654321"));
        // None of the rejected attempts may leave the login screen.
        assertNull(shadowOf(log).getNextStartedActivity());

        type(log, R.id.user_password_edit, "123456");
        tap(log.findViewById(R.id.loginButton));
        // A correct login starts the splash, finishes the login screen, and stores the account and
        // password in preferences that were empty when the test began.
        Activity splash = following(log);
        assertTrue(splash instanceof LoadingActivity);
        assertTrue(log.isFinishing());
        assertEquals(phone, prefs().readSharedPreferences("userName"));
        assertEquals("123456", prefs().readSharedPreferences("password"));
        // The splash asks about mobile data before it leads on to home.
        assertTrue(throughSplash(splash) instanceof HomepageActivity);
    }

    @Test
    public void register() throws Exception {
        // newPhone gives a number with no account, as the not-registered toast in
        // forgottenPassword confirms.
        String phone = newPhone();
        LogActivity log = start(LogActivity.class, null);
        tap(log.findViewById(R.id.registerButton));
        Activity one = next(log);
        type(one, R.id.accountNo, phone);
        // Submitting without the agreement box ticked is refused. Ticking it lets the same button
        // send the code and move to the registration screen.
        assertEquals("请阅读并同意用户协议及隐私政策", toastOf(one.findViewById(R.id.submit)));
        ((CheckBox) one.findViewById(R.id.isagree)).setChecked(true);
        assertEquals("验证信息已发送！", toastOf(one.findViewById(R.id.submit)));
        Activity reg = next(one);
        assertTrue(reg instanceof RegisterActivity);

        // Right after a code is sent, the resend button is disabled for a countdown. Idling the
        // main looper for sixty seconds runs it out; the label then reads resend, and tapping it
        // sends again and disables it once more.
        Button resend = reg.findViewById(R.id.security_code);
        assertFalse(resend.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", resend.getText().toString());
        assertEquals("验证信息已重发", toastOf(resend));
        assertFalse(resend.isClickable());

        // StandinServer.smsCode returns the code the server issued for this phone.
        type(reg, R.id.codeEditText, StandinServer.smsCode(phone));
        // Five characters break the six-to-sixteen length rule, and a mismatched confirmation is
        // refused next; only the third submit registers.
        type(reg, R.id.register_passwdEditText, "abc12");
        type(reg, R.id.new_register_passwdEditText, "abc12");
        assertEquals("密码格式错误：请输入6-16位的密码", toastOf(reg.findViewById(R.id.register_submit)));
        type(reg, R.id.register_passwdEditText, "abc123");
        type(reg, R.id.new_register_passwdEditText, "abc124");
        assertEquals("两次输入的密码不一致", toastOf(reg.findViewById(R.id.register_submit)));
        type(reg, R.id.new_register_passwdEditText, "abc123");
        assertEquals("注册成功", toastOf(reg.findViewById(R.id.register_submit)));
        assertTrue(next(reg) instanceof LoadingActivity);

        // Logging in with the new password shows the account was created on the server.
        assertTrue(login(phone, "abc123") instanceof LoadingActivity);

        // Running the first registration step again with the same phone gets a dialog instead of a
        // code; its confirm button closes the dialog and ends the screen.
        RegisterOneActivity again = start(RegisterOneActivity.class, null);
        type(again, R.id.accountNo, phone);
        ((CheckBox) again.findViewById(R.id.isagree)).setChecked(true);
        tap(again.findViewById(R.id.submit));
        // The dialog only appears after the server replies, so the test waits for one that has a
        // confirm button.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        Dialog registered = ShadowDialog.getLatestDialog();
        assertTrue(registered.isShowing());
        tap(registered.findViewById(R.id.confirm));
        assertFalse(registered.isShowing());
        assertTrue(again.isFinishing());
    }

    @Test
    public void forgottenPassword() throws Exception {
        String phone = account();
        LogActivity log = start(LogActivity.class, null);
        tap(log.findViewById(R.id.forget_password));
        Activity forget = next(log);
        type(forget, R.id.accountNo, newPhone());
        // An unregistered number is refused before any code is sent.
        assertEquals("手机号尚未注册", toastOf(forget.findViewById(R.id.submit)));
        type(forget, R.id.accountNo, phone);
        assertEquals("验证信息已发送", toastOf(forget.findViewById(R.id.submit)));
        Activity revise = next(forget);
        assertTrue(revise instanceof RevisecodeActivity);

        type(revise, R.id.codeEditText, StandinServer.smsCode(phone));
        type(revise, R.id.register_passwdEditText, "abcdef");
        type(revise, R.id.new_register_passwdEditText, "abcdef");
        assertEquals("密码重置成功", toastOf(revise.findViewById(R.id.register_submit)));
        // A successful reset finishes the reset screen. The login screen started earlier is still
        // there to try the old password and then the new one.
        assertTrue(revise.isFinishing());

        assertEquals("密码错误", loginWith(log, phone, "123456"));
        type(log, R.id.user_password_edit, "abcdef");
        tap(log.findViewById(R.id.loginButton));
        assertTrue(following(log) instanceof LoadingActivity);
    }

    @Test
    public void changePassword() throws Exception {
        String phone = account();
        // Logs in to home as phone, then reaches the profile screen through the side menu's head.
        Activity person = profile(home(phone, false));
        tap(person.findViewById(R.id.resetpassword));
        Activity reset = next(person);
        // The mismatched confirmation is refused first. With matching new passwords, the wrong old
        // one can only be refused by the server, and the screen stays open for another try.
        type(reset, R.id.old_passwd, "654321");
        type(reset, R.id.password, "abcdef");
        type(reset, R.id.repassword, "abcdeg");
        assertEquals("两次输入的密码不一致", toastOf(reset.findViewById(R.id.save)));
        type(reset, R.id.repassword, "abcdef");
        assertEquals("密码错误", toastOf(reset.findViewById(R.id.save)));
        assertFalse(reset.isFinishing());
        type(reset, R.id.old_passwd, "123456");
        assertEquals("修改成功", toastOf(reset.findViewById(R.id.save)));
        assertTrue(reset.isFinishing());

        // Asking the server directly confirms that the old password no longer works and the new
        // one does.
        assertFalse(serverLogin(phone, "123456"));
        assertTrue(serverLogin(phone, "abcdef"));
    }

    @Test
    public void profile() throws Exception {
        String phone = account();
        HomepageActivity home = home(phone, false);
        Activity person = profile(home);
        // Before a nickname is set, both the name and the id show the phone.
        assertEquals(phone, textOf(person, R.id.nameTextView));
        assertEquals(phone, textOf(person, R.id.user_id));

        tap(person.findViewById(R.id.nickname));
        Activity nick = next(person);
        // A blank nickname is refused, and eight characters are one more than the seven allowed.
        type(nick, R.id.nickname, " ");
        assertEquals("请输入昵称", toastOf(nick.findViewById(R.id.save)));
        type(nick, R.id.nickname, "十二三四五六七八");
        assertEquals("昵称最长为7位", toastOf(nick.findViewById(R.id.save)));
        type(nick, R.id.nickname, "小明");
        tap(nick.findViewById(R.id.save));
        // Saving goes through the server, so the test waits for the screen to finish, then passes
        // its result back to the profile screen, which must show the new name.
        until(nick::isFinishing);
        returnResult(nick, person);
        assertEquals("小明", textOf(person, R.id.nameTextView));

        tap(person.findViewById(R.id.selectpicture));
        // Choosing a local picture starts a pick intent. Its result, a PNG written to the cache,
        // must lead to a crop intent on that same file.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.selectlocal));
        Intent pick = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(person).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop writes to the Uri given in EXTRA_OUTPUT, so the test puts a picture there
        // before returning the crop's result.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The upload toast arrives asynchronously, so the wait is for the count to rise past its
        // value from before the result.
        int shown = ShadowToast.shownToastCount();
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, new Intent());
        until(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        tap(person.findViewById(R.id.reback_btn));
        // Back on home, the side menu shows the nickname. The server's record gives the picture's
        // file name, the local database must keep it under robot/, and the menu's head image must
        // load as a bitmap.
        returnResult(person, home);
        assertEquals("小明", textOf(home, R.id.info));
        String face = new JSONObject(post("isRegister", "userid=" + phone)).getJSONObject("obj").getString("face_picture_url");
        assertTrue(face.endsWith(".png"));
        assertTrue(SQLiteUtils.getInstance().getLogUserInfo(phone).getLocalpath_url().endsWith("/robot/" + face));
        ImageView menuHead = home.findViewById(R.id.head);
        until(() -> menuHead.getDrawable() instanceof BitmapDrawable);
        assertTrue(menuHead.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void profilePictureFromTheCameraAfterTheScreenWasRecreated() throws Exception {
        login(account(), "123456");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);    // where the camera writes
        // The profile screen is built with a controller rather than start, so the test can
        // recreate it later.
        ActivityController<PersoninfoSetActivity> person = Robolectric.buildActivity(PersoninfoSetActivity.class).setup();
        while (shadowOf(person.get()).getNextStartedActivity() != null) ;   // the login's
        tap(person.get().findViewById(R.id.selectpicture));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.takepicture));
        ShadowActivity.IntentForResult camera = shadowOf(person.get()).getNextStartedActivityForResult();
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(shot.getPath()));
        // recreate destroys and rebuilds the activity. The camera's result then goes to the new
        // instance, which must still start the crop on the file the camera wrote.
        person.recreate();                 // the phone ended the screen while the camera ran
        shadowOf(person.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(shot, shadowOf(person.get()).getNextStartedActivity().getData());   // the crop gets the camera's file
    }

    @Test
    public void logOut() throws Exception {
        String phone = account();
        HomepageActivity home = home(phone, false);
        // Opening the side menu through personinfo is what makes the set entry reachable.
        tap(home.findViewById(R.id.personinfo));
        tap(home.findViewById(R.id.set));
        Activity set = next(home);
        // Logging out finishes both the settings and home screens and opens the login screen with
        // the phone filled in and the password empty.
        tap(set.findViewById(R.id.loginout));
        Activity log = next(set);
        assertTrue(log instanceof LogActivity);
        assertTrue(set.isFinishing());
        assertTrue(home.isFinishing());
        assertEquals(phone, textOf(log, R.id.user_name_edit));
        assertEquals("", textOf(log, R.id.user_password_edit));
    }

    /** Types an account and password on the login screen, taps log in and returns the toast shown. */
    private static String loginWith(LogActivity log, String phone, String password) {
        type(log, R.id.user_name_edit, phone);
        type(log, R.id.user_password_edit, password);
        return toastOf(log.findViewById(R.id.loginButton));
    }

    /** Lets the splash lead on to home, answering its question about mobile data (Robolectric's network) with 继续. */
    private static Activity throughSplash(Activity splash) {
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        tap(question.findViewById(R.id.sure));
        // Idling the main looper for a second runs work the splash posted with a delay, before the
        // test looks for the screen it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next(splash);
    }

    /** Taps v and returns the toast it leads to, waiting for the server's reply when there is one. */
    private static String toastOf(View v) {
        // Only a new toast ends the wait, so a toast from an earlier step with the same text
        // cannot satisfy it.
        int shown = ShadowToast.shownToastCount();
        tap(v);
        until(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the side menu and taps its head, as the user does; returns the profile screen. */
    private static Activity profile(HomepageActivity home) {
        tap(home.findViewById(R.id.personinfo));
        View head = home.findViewById(R.id.personset);
        // A down event and an up event ten milliseconds later at the same point make a tap on the
        // head, sent straight to the view through dispatchTouchEvent.
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        return next(home);
    }

    /**
     * Asks the server directly, without going through the app, whether this phone and password log
     * in, and returns the success flag from the JSON reply.
     */
    private static boolean serverLogin(String phone, String password) throws Exception {
        return new JSONObject(post("login", "userid=" + phone + "&password=" + password)).getBoolean("success");
    }

    private static SharedPreferencesTools prefs() {
        return SharedPreferencesTools.getInstance(RuntimeEnvironment.getApplication());
    }
}
