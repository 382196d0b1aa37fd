/*
 * Tests the family screens end to end under Robolectric: the family page's grid, editing the baby,
 * editing the robot, unbinding a member or oneself, inviting, and what a non-admin member may
 * change. Each test first builds server state with family() and at(), which call endpoints
 * directly as a user. It then logs in through the app with familyPage() and checks both the
 * screens and what the server stores afterwards. Because at() opens its own server session, the
 * setup calls come before the app's login, and server reads come only at a test's end.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hl.robot.utils.PickerView;
import com.hl.robot.utils.SharedPreferencesTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;

import standin.StandinServer;

/** The family jobs: the family page, the baby, the robot, a member, inviting. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest extends AppTestSupport {

    @Test
    public void familyPageShowsBabyRobotAndMembersWithInviteTiles() throws Exception {
        String dad = family();
        String grandpa = account();
        // Grandpa is added before the app logs in, so the grid shows four tiles: the admin, an
        // invite tile for 宝妈, grandpa, and an invite tile for other family.
        at(dad, "addFamilyMember", "deviceSN", sn(dad), "userid", grandpa, "call", "爷爷");
        Activity page = familyPage(dad);
        assertEquals("小明", textOf(page, R.id.baby_name));
        assertEquals("家中的小王子", textOf(page, R.id.baby_sex));
        assertEquals("小明的玩伴", textOf(page, R.id.whosrobot));
        assertEquals("阿宝", textOf(page, R.id.robot_name));
        GridView grid = page.findViewById(R.id.gridView);
        assertEquals(4, grid.getCount());
        View admin = tile(grid, 0);
        assertEquals(dad, textOf(admin, R.id.name));
        assertEquals("小明的爸爸", textOf(admin, R.id.identity));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.guanliyuan).getVisibility());
        // Passing the admin's tile as the convertView for position 2 checks that the adapter hides
        // the admin badge again when a tile is reused.
        View recycled = grid.getAdapter().getView(2, admin, grid);      // the admin's tile scrolled away and reused
        assertEquals(View.GONE, recycled.findViewById(R.id.guanliyuan).getVisibility());
        assertEquals("邀请宝妈", textOf(tile(grid, 1), R.id.name));
        assertEquals("小明的爷爷", textOf(tile(grid, 2), R.id.identity));
        assertEquals("邀请其他家人", textOf(tile(grid, 3), R.id.name));

        // Position 1 is the invite tile for the mother, so the invite screen opens with the
        // identity fixed to 妈妈 and not editable.
        grid.performItemClick(tile(grid, 1), 1, 0);
        Activity invite = next(page);
        assertTrue(invite instanceof InvitefamilyActivity);
        assertEquals("妈妈", textOf(invite, R.id.user_name_edit));
        assertFalse(invite.findViewById(R.id.user_name_edit).isEnabled());
        assertEquals("ta是小明的", textOf(invite, R.id.address));
    }

    @Test
    public void managerChangesBabyNameAgeSexAndPicture() throws Exception {
        String dad = family();
        Activity page = familyPage(dad);
        tap(page.findViewById(R.id.babyLinelayout));
        Activity baby = next(page);
        assertTrue(baby instanceof BabyinfoActivity);
        assertEquals("小明", textOf(baby, R.id.name));
        assertEquals("5岁", textOf(baby, R.id.age));
        assertEquals("王子", textOf(baby, R.id.sex));

        rename(baby, "小强");
        assertEquals("小强", textOf(baby, R.id.name));

        tap(baby.findViewById(R.id.setage));
        Dialog ages = ShadowDialog.getLatestDialog();
        PickerView picker = ages.findViewById(R.id.age_pv);
        // One item is 2 × 22 sp in pixels. The drag goes downward by a little over two items from
        // y = 100, and the test expects 9岁 afterwards.
        float item = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, picker.getResources().getDisplayMetrics());
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 + 2 * item + 2, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 + 2 * item + 2, 0));
        tap(ages.findViewById(R.id.ensure));
        assertEquals("9岁", textOf(baby, R.id.age));
        until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        tap(baby.findViewById(R.id.setsex));
        Dialog sexes = ShadowDialog.getLatestDialog();
        // The current choice, wangzi, must carry the first colour and the other choice the second.
        assertEquals(0xFFFF8C00, ((TextView) sexes.findViewById(R.id.wangzi)).getCurrentTextColor());
        assertEquals(0xFF666666, ((TextView) sexes.findViewById(R.id.gongzhu)).getCurrentTextColor());
        tap(sexes.findViewById(R.id.gongzhu));
        assertEquals("公主", textOf(baby, R.id.sex));

        // The host's gallery returns a picture, and its crop app writes the crop where it is asked to.
        tap(baby.findViewById(R.id.selectpicture));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.selectlocal));
        IntentForResult pick = shadowOf(baby).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/baby.png"));
        shadowOf(baby).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        IntentForResult crop = shadowOf(baby).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        // Writes a picture where the crop intent's EXTRA_OUTPUT points, as a crop app would before
        // returning.
        picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Clears the earlier 修改成功 toast so that the wait below only passes on the new one.
        ShadowToast.reset();
        shadowOf(baby).receiveResult(crop.intent, Activity.RESULT_OK, null);
        until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(((ImageView) baby.findViewById(R.id.head)).getDrawable());

        String server = at(dad, "getBabyInfo", "deviceSN", sn(dad));
        // The regex requires sex 1, a face_picture_url under upload/ ending in .png, and age 9,
        // adjacent and in that order, plus the name 小强 later in the reply.
        assertTrue(server, server.matches(".*\"sex\":1,\"face_picture_url\":\"upload/[^\"]+\\.png\",\"age\":9,.*\"name\":\"小强\".*"));
        // With the server out of reach, a new baby page shows what the app stored.
        StandinServer.stop();
        try {
            Activity again = start(BabyinfoActivity.class, null);
            assertEquals("小强", textOf(again, R.id.name));
            assertEquals("9岁", textOf(again, R.id.age));
            assertEquals("公主", textOf(again, R.id.sex));
        } finally {
            StandinServer.start();
        }
    }

    @Test
    public void managerRenamesRobotAndPicksVoiceAndPace() throws Exception {
        String dad = family();
        Activity page = familyPage(dad);
        tap(page.findViewById(R.id.RobotLinelayout));
        Activity robot = next(page);
        assertTrue(robot instanceof RobotinfoActivity);
        assertEquals("阿宝", textOf(robot, R.id.nameTextView));
        assertEquals("童声", textOf(robot, R.id.soundTextView));
        assertEquals("慢", textOf(robot, R.id.speedTextView));

        rename(robot, "阿福");
        assertEquals("阿福", textOf(robot, R.id.nameTextView));

        pick(robot, R.id.robotsound, "机器人嗓门设置", "男声");
        assertEquals("男声", textOf(robot, R.id.soundTextView));
        pick(robot, R.id.robotspeed, "机器人步伐设置", "快");
        assertEquals("快", textOf(robot, R.id.speedTextView));
        // Picking a pace leaves the voice chosen before it unchanged.
        assertEquals("男声", textOf(robot, R.id.soundTextView));

        String server = at(dad, "getRobotDeviceInfo", "deviceSN", sn(dad));
        assertTrue(server, server.contains("\"name\":\"阿福\""));
        assertTrue(server, server.contains("\"param_value\":\"男声\""));
        assertTrue(server, server.contains("\"param_value\":\"快\""));
    }

    @Test
    public void managerUnbindsMemberThenThemselves() throws Exception {
        String dad = family();
        String mom = account();
        at(dad, "addFamilyMember", "deviceSN", sn(dad), "userid", mom, "call", "妈妈");
        Activity page = familyPage(dad);
        GridView grid = page.findViewById(R.id.gridView);
        // Once mom is a member, her tile takes position 1, where the invite tile for 宝妈 had been.
        assertEquals(mom, textOf(tile(grid, 1), R.id.name));
        grid.performItemClick(tile(grid, 1), 1, 0);
        Activity member = next(page);
        assertTrue(member instanceof MyfamilyDetailsActivity);
        assertEquals(mom, textOf(member, R.id.nameText));
        assertEquals(mom, textOf(member, R.id.useridTv));
        assertEquals("小明的妈妈", textOf(member, R.id.identity));
        assertEquals("阿宝", textOf(member, R.id.eqname));
        unbind(member);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // After the member is unbound, the page shows three tiles, with the invite tile for 宝妈
        // back at position 1.
        page = next(member);
        assertTrue(page instanceof MyfamilyActivity);
        grid = page.findViewById(R.id.gridView);
        assertEquals(3, grid.getCount());
        assertEquals("邀请宝妈", textOf(tile(grid, 1), R.id.name));

        // Position 0 is the admin's own tile, and unbinding yourself finishes the screen without
        // starting another.
        grid.performItemClick(tile(grid, 0), 0, 0);
        Activity self = next(page);
        assertEquals(dad, textOf(self, R.id.useridTv));
        unbind(self);
        assertTrue(self.isFinishing());
        assertNull(shadowOf(self).getNextStartedActivity());
        // Unbinding yourself also clears the stored devicesn, and the robot disappears from both
        // users' server lists.
        assertEquals("", SharedPreferencesTools.getInstance(self).readSharedPreferences("devicesn"));
        assertFalse(at(mom, "getUserBindingRobotList").contains(sn(dad)));
        assertFalse(at(dad, "getUserBindingRobotList").contains(sn(dad)));
    }

    @Test
    public void managerInvitesRegisteredUser() throws Exception {
        String dad = family();
        String grandma = account();
        Activity page = familyPage(dad);
        GridView grid = page.findViewById(R.id.gridView);
        // With no other members, position 2 is the invite tile for other family, where the
        // identity can be typed.
        grid.performItemClick(tile(grid, 2), 2, 0);
        Activity invite = next(page);
        assertTrue(invite instanceof InvitefamilyActivity);
        assertTrue(invite.findViewById(R.id.user_name_edit).isEnabled());
        tap(invite.findViewById(R.id.invite));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // The checks run in order: an empty number, a seven-digit number rejected as badly
        // formatted, a valid number with no identity, and a number never registered.
        type(invite, R.id.numEdit, "1390000");
        tap(invite.findViewById(R.id.invite));
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        type(invite, R.id.numEdit, grandma);
        tap(invite.findViewById(R.id.invite));
        assertEquals("请输入身份", ShadowToast.getTextOfLatestToast());
        type(invite, R.id.user_name_edit, "奶奶");
        type(invite, R.id.numEdit, newPhone());
        tap(invite.findViewById(R.id.invite));
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // A rejected invite must not open the confirm screen.
        assertNull(shadowOf(invite).peekNextStartedActivity());

        type(invite, R.id.numEdit, grandma);
        tap(invite.findViewById(R.id.invite));
        Activity sure = next(invite);
        assertTrue(sure instanceof Invitefamily_sureActivity);
        assertEquals(grandma, textOf(sure, R.id.name));
        assertEquals(grandma, textOf(sure, R.id.userid));
        assertEquals("小明的奶奶", textOf(sure, R.id.identity));
        // Confirming returns to the family page, where grandma now holds position 2 and the server
        // lists the robot for her.
        tap(sure.findViewById(R.id.invite));
        page = next(sure);
        assertTrue(page instanceof MyfamilyActivity);
        grid = page.findViewById(R.id.gridView);
        assertEquals(4, grid.getCount());
        assertEquals(grandma, textOf(tile(grid, 2), R.id.name));
        assertEquals("小明的奶奶", textOf(tile(grid, 2), R.id.identity));
        assertTrue(at(grandma, "getUserBindingRobotList").contains(sn(dad)));
    }

    @Test
    public void memberSeesFamilyButCannotChangeIt() throws Exception {
        String dad = family();
        String mom = account();
        at(dad, "addFamilyMember", "deviceSN", sn(dad), "userid", mom, "call", "妈妈");
        Activity page = familyPage(mom);
        GridView grid = page.findViewById(R.id.gridView);
        // A member's grid has only the two people and no invite tiles.
        assertEquals(2, grid.getCount());
        assertEquals(dad, textOf(tile(grid, 0), R.id.name));
        assertEquals(mom, textOf(tile(grid, 1), R.id.name));

        // Opened directly, the screens use the app state from mom's login, and every edit row must
        // be disabled.
        Activity baby = start(BabyinfoActivity.class, null);
        assertEquals("小明", textOf(baby, R.id.name));
        for (int id : new int[] {R.id.setage, R.id.setsex, R.id.nickname, R.id.selectpicture}) {
            assertFalse(baby.findViewById(id).isEnabled());
        }
        assertEquals(View.GONE, baby.findViewById(R.id.forward1).getVisibility());
        Activity robot = start(RobotinfoActivity.class, null);
        assertEquals("阿宝", textOf(robot, R.id.nameTextView));
        for (int id : new int[] {R.id.nickname, R.id.robotsound, R.id.robotspeed}) {
            assertFalse(robot.findViewById(id).isEnabled());
        }
        grid.performItemClick(tile(grid, 0), 0, 0);
        Activity admin = next(page);
        assertEquals(dad, textOf(admin, R.id.nameText));
        // A member sees no unbind button on the admin's page.
        assertEquals(View.INVISIBLE, admin.findViewById(R.id.remove_bonding).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * A new admin who bound robot sn(phone) and, as the setup screens do, became its baby's 爸爸 and named the baby
     * 小明 (5, 王子) and the robot 阿宝.
     */
    private static String family() throws Exception {
        String dad = account();
        bindRobot(dad, sn(dad));
        // The three calls repeat what the setup screens send: the relation, then the baby, then
        // the robot's name.
        at(dad, "changeRelationName", "deviceSN", sn(dad), "call", "爸爸");
        at(dad, "updateBabyInfo", "deviceSN", sn(dad), "name", "小明", "age", "5", "sex", "0");
        at(dad, "updateRobotName", "deviceSN", sn(dad), "name", "阿宝");
        return dad;
    }

    private static String sn(String phone) {
        // The FAM prefix keeps these serials apart from the other test file's HLB and HLS serials
        // for the same phone.
        return "FAM" + phone;
    }

    /** Logs in through the app and opens the family page from home's family button. */
    private static Activity familyPage(String phone) {
        Activity home = home(phone, false);
        tap(home.findViewById(R.id.myfamily));
        Activity page = next(home);
        assertTrue(page instanceof MyfamilyActivity);
        return page;
    }

    /** Opens the voice or pace list, waits for the server's list and taps the entry; waits for the save. */
    private static void pick(Activity robot, int row, String title, String entry) {
        tap(robot.findViewById(row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.paramtype)).getText().toString());
        ListView list = dialog.findViewById(R.id.list);
        // The list fills from the server's reply, so the method waits for all three entries before
        // looking for the one to tap.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (entry.equals(textOf(item, R.id.name))) {
                // The toast is cleared just before the tap, so the wait below only passes on this
                // save's success. Every entry that matches is tapped.
                ShadowToast.reset();
                tap(item);
            }
        }
        until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Taps 解绑 on a member page and confirms; waits for the reply. */
    private static void unbind(Activity member) {
        assertEquals(View.VISIBLE, member.findViewById(R.id.remove_bonding).getVisibility());
        tap(member.findViewById(R.id.remove_bonding));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("解除绑定后,将无法连接机器人", ((TextView) dialog.findViewById(R.id.note)).getText().toString());
        tap(dialog.findViewById(R.id.sure));
        // Finishing the screen is the sign that the server has replied.
        until(member::isFinishing);
    }

    private static View tile(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh tile on each call.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Calls a server endpoint as the user, in a session of its own (which ends any app session of that user). */
    private static String at(String phone, String key, String... kv) throws Exception {
        // Builds a form body from key and value pairs. Only the values are URL-encoded as UTF-8,
        // so ("call", "爸爸") becomes call=%E7%88%B8%E7%88%B8. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return serverPost(serverLogin(phone), key, form.toString());
    }
}
