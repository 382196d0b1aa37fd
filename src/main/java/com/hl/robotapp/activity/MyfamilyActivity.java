/*
 * Shows the family of a robot device: baby and robot cards at the top and a grid of other family
 * members below, opening a detail or invite screen on tap. Each time the screen starts, handler
 * message 0 first fills the grid from the local SQLite cache through loadfamily and then asks the
 * server for the member list. The reply replaces the cache and redraws the same views. Both paths
 * sort members by their call into dad, mom, baby, robot and other lists, then build three
 * index-aligned lists (image source, name, call). These feed the grid adapter, and the click
 * listener reads them by position. Whether the current user's role equals 机器人管理员 decides the grid
 * layout, including its invite cells, and how a tapped position maps back to a member.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.robot.adapter.MyfamilyGridViewAdapter;
import com.hl.robot.data.UserList;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * spt, getBaseUrl, getweight, getheight and showToast are used without being declared here, so
 * they are inherited from BaseActivity or its parents.
 */
public class MyfamilyActivity extends BaseActivity {
	private ImageView baby = null;
	private ImageView robot = null;
	private LinearLayout babyLinelayout = null;
	private LinearLayout RobotLinelayout = null;
	private ImageView reback_btn = null;
	private TextView baby_name = null;
	private TextView baby_sex = null;
	private TextView robot_name = null;
	private TextView whosrobot = null;
	private GridView mGridView = null;
	/**
	 * Image source for each grid cell: a full server URL, a cached local path, or the marker 添加
	 * for an invite cell. It stays index-aligned with call and name.
	 */
	private List<String> headurl = new ArrayList<String>();
	/**
	 * Call of each grid cell, index-aligned with headurl. The click listener reads it to tell dad,
	 * mom, other and invite cells apart.
	 */
	private List<String> call = new ArrayList<String>();
	private List<String> name = new ArrayList<String>();
	/**
	 * Members whose call is none of 爸爸, 妈妈, 宝宝 or 机器人. They fill the grid after the parent cells.
	 */
	private List<UserList> array = new ArrayList<UserList>();
	/**
	 * Dad, mom, baby and robot entries. Only element 0 of each list is ever displayed or passed
	 * on.
	 */
	private List<UserList> dadyarray = new ArrayList<UserList>();
	private List<UserList> motherarray = new ArrayList<UserList>();
	private List<UserList> babyarray = new ArrayList<UserList>();
	private List<UserList> robotarray = new ArrayList<UserList>();
	private MyfamilyGridViewAdapter mGridViewAdapter;
	/**
	 * Device serial read from preferences. Together with userid it keys the local family cache,
	 * and it is sent with the server request and to every screen opened from here.
	 */
	private String devicesn = null;
	/**
	 * Displayed robot name. The server's 机器人 entry overrides it, and the result is written back to
	 * the robotname preference.
	 */
	private String robotname = null;
	/**
	 * Read from the userName preference and used with devicesn as the key for the local family
	 * cache.
	 */
	private String userid = null;
	/**
	 * Baby name passed to the detail and invite screens. It is set to empty when the list holds no
	 * baby.
	 */
	private String baname = null;
	private static final int CODE_BABY_REQUEST = 160;
	/**
	 * Role of the signed-in user. When it equals 机器人管理员, the grid gets invite cells and the click
	 * listener uses fixed positions.
	 */
	private String userrole_name = null ;
	/**
	 * Full server URL of the baby picture, set only from the server reply.
	 */
	private String babyheadurl = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamily);
		this.setOverRideKeyDown(false);
		ActivityManager.getInstance().addActivity(this);
		// Preferences are read before init and before onStart posts message 0, because loadfamily
		// and the server request both need devicesn, userid and the role.
		devicesn = spt.readSharedPreferences("devicesn");
		robotname = spt.readSharedPreferences("robotname");
		userrole_name = spt.readSharedPreferences("role_name");
		userid = spt.readSharedPreferences("userName");
		init();
		// A fully transparent selector hides the grid's default press highlight.
		mGridView.setSelector(new ColorDrawable(0));
		// Opens baby info and finishes this screen. Coming back therefore creates a new instance,
		// and its onStart reloads the family.
		babyLinelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyfamilyActivity.this, BabyinfoActivity.class);
				startActivityForResult(intent, CODE_BABY_REQUEST);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// Opens robot info and finishes this screen, with the same forward slide as the other
		// navigation.
		RobotLinelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyfamilyActivity.this, RobotinfoActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// Maps a tapped cell back to its member. In the admin grid, cell 0 is the first parent and
		// cell 1 the second parent or an invite cell. The last cell invites other family, and
		// cells in between are array entries offset by two. For other users the cell's call picks
		// dad or mom; otherwise the offset equals the number of parent cells shown.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if ("机器人管理员".equals(userrole_name)) {
						// Cell 0 is dad when the grid was built dad-first; otherwise it is mom.
						if (position == 0) {
							if (call.get(0).equals("爸爸")) {
								Intent intent = new Intent(MyfamilyActivity.this, MyfamilyDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("deviceSN", devicesn);
								bundle.putString("robotname", robotname);
								bundle.putString("babyname", baname);
								bundle.putString("photourl", dadyarray.get(0).getFace_picture_url());
								bundle.putString("username", dadyarray.get(0).getUser_name());
								bundle.putString("Userid", dadyarray.get(0).getUser_id());
								bundle.putString("userCall", dadyarray.get(0).getCall());
								bundle.putString("rolename", dadyarray.get(0).getRole_name());
								// usernumber counts dad, mom and other entries, leaving out baby
								// and robot. For example, one dad, one mom and three others give
								// 5.
								bundle.putInt("usernumber", dadyarray.size() + motherarray.size() + array.size());
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(MyfamilyActivity.this, MyfamilyDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("deviceSN", devicesn);
								bundle.putString("robotname", robotname);
								bundle.putString("babyname", baname);
								bundle.putString("photourl", motherarray.get(0).getFace_picture_url());
								bundle.putString("username", motherarray.get(0).getUser_name());
								bundle.putString("Userid", motherarray.get(0).getUser_id());
								bundle.putString("userCall", motherarray.get(0).getCall());
								bundle.putString("rolename", motherarray.get(0).getRole_name());
								bundle.putInt("usernumber", dadyarray.size() + motherarray.size() + array.size());
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
						} else if (position == 1) {
							if (call.get(0).equals("爸爸")) {
								if (motherarray.size() < 1) {
									Intent intent = new Intent(MyfamilyActivity.this, InvitefamilyActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("identity", "妈妈");
									bundle.putString("deviceSN", devicesn);
									bundle.putString("babyname", baname);
									intent.putExtras(bundle);
									startActivity(intent);
									finish();
								} else {
									Intent intent = new Intent(MyfamilyActivity.this, MyfamilyDetailsActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("deviceSN", devicesn);
									bundle.putString("robotname", robotname);
									bundle.putString("babyname", baname);
									bundle.putString("photourl", motherarray.get(0).getFace_picture_url());
									bundle.putString("username", motherarray.get(0).getUser_name());
									bundle.putString("Userid", motherarray.get(0).getUser_id());
									bundle.putString("userCall", motherarray.get(0).getCall());
									bundle.putString("rolename", motherarray.get(0).getRole_name());
									bundle.putInt("usernumber", dadyarray.size() + motherarray.size() + array.size());
									intent.putExtras(bundle);
									startActivity(intent);
									finish();

								}
							} else {
								if (dadyarray.size() < 1) {
									Intent intent = new Intent(MyfamilyActivity.this, InvitefamilyActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("identity", "爸爸");
									bundle.putString("deviceSN", devicesn);
									bundle.putString("babyname", baname);
									intent.putExtras(bundle);
									startActivity(intent);
									finish();
								} else {
									Intent intent = new Intent(MyfamilyActivity.this, MyfamilyDetailsActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("deviceSN", devicesn);
									bundle.putString("robotname", robotname);
									bundle.putString("babyname", baname);
									bundle.putString("photourl", dadyarray.get(0).getFace_picture_url());
									bundle.putString("username", dadyarray.get(0).getUser_name());
									bundle.putString("Userid", dadyarray.get(0).getUser_id());
									bundle.putString("userCall", dadyarray.get(0).getCall());
									bundle.putString("rolename", dadyarray.get(0).getRole_name());
									bundle.putInt("usernumber", dadyarray.size() + motherarray.size() + array.size());
									intent.putExtras(bundle);
									startActivity(intent);
									finish();

								}
							}
						} else if (position == headurl.size() - 1) {
							Intent intent = new Intent(MyfamilyActivity.this, InvitefamilyActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("identity", "");
							bundle.putString("deviceSN", devicesn);
							bundle.putString("babyname", baname);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(MyfamilyActivity.this, MyfamilyDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("deviceSN", devicesn);
							bundle.putString("robotname", robotname);
							bundle.putString("babyname", baname);
							bundle.putString("photourl", array.get(position - 2).getFace_picture_url());
							bundle.putString("username", array.get(position - 2).getUser_name());
							bundle.putString("Userid", array.get(position - 2).getUser_id());
							bundle.putString("userCall", array.get(position - 2).getCall());
							bundle.putString("rolename", array.get(position - 2).getRole_name());
							bundle.putInt("usernumber", dadyarray.size() + motherarray.size() + array.size());
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
						// Runs after whichever branch started a screen, giving the forward slide
						// animation.
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						// The non-admin grid has no invite cells, so the cell's own call
						// identifies dad or mom directly.
						if ("爸爸".equals(call.get(position))) {
							Intent intent = new Intent(MyfamilyActivity.this, MyfamilyDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("deviceSN", devicesn);
							bundle.putString("robotname", robotname);
							bundle.putString("babyname", baname);
							bundle.putString("photourl", dadyarray.get(0).getFace_picture_url());
							bundle.putString("username", dadyarray.get(0).getUser_name());
							bundle.putString("Userid", dadyarray.get(0).getUser_id());
							bundle.putString("userCall", dadyarray.get(0).getCall());
							bundle.putString("rolename", dadyarray.get(0).getRole_name());
							bundle.putInt("usernumber", dadyarray.size() + motherarray.size() + array.size());
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else if ("妈妈".equals(call.get(position))) {
							Intent intent = new Intent(MyfamilyActivity.this, MyfamilyDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("deviceSN", devicesn);
							bundle.putString("robotname", robotname);
							bundle.putString("babyname", baname);
							bundle.putString("photourl", motherarray.get(0).getFace_picture_url());
							bundle.putString("username", motherarray.get(0).getUser_name());
							bundle.putString("Userid", motherarray.get(0).getUser_id());
							bundle.putString("userCall", motherarray.get(0).getCall());
							bundle.putString("rolename", motherarray.get(0).getRole_name());
							bundle.putInt("usernumber", dadyarray.size() + motherarray.size() + array.size());
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							// Other members follow the parent cells: two cells when both parents
							// exist, otherwise one. With dad and mom present, position 3 gives
							// array index 1; with only dad present it gives index 2.
							int loc = 0;
							if (dadyarray.size() != 0 && motherarray.size() != 0) {
								loc = position - 2;
							} else {
								loc = position - 1;
							}
							Intent intent = new Intent(MyfamilyActivity.this, MyfamilyDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("deviceSN", devicesn);
							bundle.putString("robotname", robotname);
							bundle.putString("babyname", baname);
							bundle.putString("photourl", array.get(loc).getFace_picture_url());
							bundle.putString("username", array.get(loc).getUser_name());
							bundle.putString("Userid", array.get(loc).getUser_id());
							bundle.putString("userCall", array.get(loc).getCall());
							bundle.putString("rolename", array.get(loc).getRole_name());
							bundle.putInt("usernumber", dadyarray.size() + motherarray.size() + array.size());
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The back arrow closes the screen with the reverse slide, like onBackPressed.
		reback_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	/**
	 * Binds the views and sizes the baby and robot avatars to a square derived from the screen
	 * measures.
	 */
	private void init() {
		try {
			baby = (ImageView) findViewById(R.id.baby);
			robot = (ImageView) findViewById(R.id.robot);
			baby_name = (TextView) findViewById(R.id.baby_name);
			baby_sex = (TextView) findViewById(R.id.baby_sex);
			robot_name = (TextView) findViewById(R.id.robot_name);
			whosrobot = (TextView) findViewById(R.id.whosrobot);
			mGridView = (GridView) findViewById(R.id.gridView);
			reback_btn = (ImageView) findViewById(R.id.reback_btn);
			babyLinelayout = (LinearLayout) findViewById(R.id.babyLinelayout);
			RobotLinelayout = (LinearLayout) findViewById(R.id.RobotLinelayout);
			// The robot avatar is a fixed drawable. The baby avatar is loaded later from the cache
			// or the server.
			robot.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(this, R.drawable.ji_qi_ren_tou_xiang));
			int weight = getweight();
			int height = getheight();
			int radius;
			// Takes the smaller of two candidates: height/4*2 divided by 3.5, and weight/2*2
			// divided by 2.5. Integer division happens before the floating step. For weight 1080
			// and height 1920 this compares 274.28 with 432.0, so radius is 274.
			if ((height / 4 * 2) / 3.5 > (weight / 2 * 2) / 2.5) {
				radius = (int) ((weight / 2 * 2) / 2.5);
			} else {
				radius = (int) ((height / 4 * 2) / 3.5);
			}
			ViewGroup.LayoutParams para = baby.getLayoutParams();
			// Each avatar is set to radius minus 5 pixels square, for example 269 by 269 in the
			// case above.
			para.height = radius - 5;
			para.width = radius - 5;
			baby.setLayoutParams(para);
			ViewGroup.LayoutParams paras = robot.getLayoutParams();
			paras.height = radius - 5;
			paras.width = radius - 5;
			robot.setLayoutParams(paras);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		// Each start posts message 0, so the cached family appears at once and a server refresh
		// follows.
		handler.sendEmptyMessage(0);
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// Also posts message 0 when the activity comes back from the stopped state.
		handler.sendEmptyMessage(0);
		super.onRestart();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:// show the cached family, then refresh it from the server
					// onDestroy nulls these lists, so any null one is recreated before use.
					if (headurl == null) {
						headurl = new ArrayList<String>();
					}
					if (call == null) {
						call = new ArrayList<String>();
					}
					if (name == null) {
						name = new ArrayList<String>();
					}
					if (array == null) {
						array = new ArrayList<UserList>();
					}
					if (dadyarray == null) {
						dadyarray = new ArrayList<UserList>();
					}
					if (motherarray == null) {
						motherarray = new ArrayList<UserList>();
					}
					if (babyarray == null) {

						babyarray = new ArrayList<UserList>();
					}
					if (robotarray == null) {
						robotarray = new ArrayList<UserList>();
					}
					// The cache is loaded first so the grid has content while the request is
					// pending. The preference is then re-read to pick up a robot name saved by an
					// earlier reply.
					loadfamily();
					robotname = spt.readSharedPreferences("robotname");
					Request request = new Request(MyfamilyActivity.this, handler);
					try {
						// Passes this handler along with the device serial. A failure to start the
						// request is printed, and the cached view stays.
						request.getRobotUserList(devicesn);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// msg.obj must be a JSONArray of member objects. The cache for this user and
				// device is dropped and rewritten entry by entry, so it mirrors the latest reply.
				case 303178273:// family list received from the server
					array.clear();
					dadyarray.clear();
					robotarray.clear();
					motherarray.clear();
					babyarray.clear();
					headurl.clear();
					call.clear();
					name.clear();
					SQLiteUtils.getInstance().deleteFamilytable(userid, devicesn);
					JSONArray arr = (JSONArray) msg.obj;
					for (int i = 0; i < arr.length(); i++) {
						UserList userlist = new UserList();
						JSONObject obj = arr.optJSONObject(i);
						// Inside the loop this local string hides the call list field. After the
						// loop, call again refers to the list.
						String call = obj.optString("call");
						String user_name = obj.optString("user_name");
						int sex = obj.optInt("sex");
						String user_id = obj.optString("user_id");
						String role_name = obj.optString("role_name");
						String face_picture_url = obj.optString("face_picture_url");
						String device_sid = obj.optString("device_sid");

						// A name that arrives as the text null is shown and cached as empty.
						if ("null".equals(user_name)) {
							user_name = "";
						}
						userlist.setCall(call);
						userlist.setDevice_sid(device_sid);
						userlist.setFace_picture_url(face_picture_url);
						userlist.setRole_name(role_name);
						userlist.setSex(sex);
						userlist.setUser_id(user_id);
						userlist.setUser_name(user_name);
						// Caches both the relative picture path and the full URL built as
						// getBaseUrl() + /robot/ + path.
						SQLiteUtils.getInstance().insertFamilyListtable(userid, devicesn, call, user_name, sex, user_id, role_name, face_picture_url,
								getBaseUrl() + "/robot/" + face_picture_url, device_sid);
						// Both role branches sort the same way, since a call matches at most one
						// test; only the order of the tests differs.
						if ("机器人管理员".equals(userrole_name)) {
							if ("爸爸".equals(call)) {
								dadyarray.add(userlist);
							} else if ("宝宝".equals(call)) {
								babyarray.add(userlist);
							} else if ("妈妈".equals(call)) {
								motherarray.add(userlist);
							} else if ("机器人".equals(call)) {
								robotarray.add(userlist);
							} else {
								array.add(userlist);
							}
						} else {
							if ("宝宝".equals(call)) {
								babyarray.add(userlist);
							} else if ("机器人".equals(call)) {
								robotarray.add(userlist);
							} else if ("爸爸".equals(call)) {
								dadyarray.add(userlist);
							} else if ("妈妈".equals(call)) {
								motherarray.add(userlist);
							} else {
								array.add(userlist);
							}
						}
					}
					if (babyarray.size() > 0) {
						babyheadurl = getBaseUrl() + "/robot/" + babyarray.get(0).getFace_picture_url();
						BitmapUtils.getInstance().LoadNetHead(babyheadurl, baby);
						baby_name.setText(babyarray.get(0).getUser_name());
						// sex 0 shows the prince label and 1 the princess label. Any other value
						// leaves the label unchanged.
						if (babyarray.get(0).getSex() == 0) {
							baby_sex.setText("家中的小王子");
						} else if (1 == babyarray.get(0).getSex()) {
							baby_sex.setText("家中的小公主");
						}
						whosrobot.setText(babyarray.get(0).getUser_name() + "的玩伴");
						baname = babyarray.get(0).getUser_name();
					} else {
						baname = "";
					}
					// Without a 机器人 entry, the name read from preferences in message 0 stays and
					// is saved back unchanged.
					if (robotarray.size() > 0) {
						robotname = robotarray.get(0).getUser_name();
					}
					spt.saveSharedPreferences("robotname", robotname);
					robot_name.setText(robotname);
					// Admin grid order: the parent with the admin role first, an invite cell for a
					// missing parent, then other members, then an invite-other-family cell. For
					// example, an admin dad, no mom and two others give: dad, 邀请宝妈, other, other,
					// 邀请其他家人.
					if ("机器人管理员".equals(userrole_name)) {
						if (dadyarray.size() > 0 && motherarray.size() < 1) {
							if ("机器人管理员".equals(dadyarray.get(0).getRole_name())) {
								headurl.add(getBaseUrl() + "/robot/" + dadyarray.get(0).getFace_picture_url());
								name.add(dadyarray.get(0).getUser_name());
								call.add(dadyarray.get(0).getCall());
								if ("机器人管理员".equals(userrole_name)) {
									headurl.add("添加");
									name.add("邀请宝妈");
									call.add("添加");
								}
							}
						} else if (dadyarray.size() > 0 && motherarray.size() > 0) {
							if ("机器人管理员".equals(motherarray.get(0).getRole_name())) {
								headurl.add(getBaseUrl() + "/robot/" + motherarray.get(0).getFace_picture_url());
								name.add(motherarray.get(0).getUser_name());
								call.add(motherarray.get(0).getCall());
								headurl.add(getBaseUrl() + "/robot/" + dadyarray.get(0).getFace_picture_url());
								name.add(dadyarray.get(0).getUser_name());
								call.add(dadyarray.get(0).getCall());
							}else{
								headurl.add(getBaseUrl() + "/robot/" + dadyarray.get(0).getFace_picture_url());
								name.add(dadyarray.get(0).getUser_name());
								call.add(dadyarray.get(0).getCall());
								headurl.add(getBaseUrl() + "/robot/" + motherarray.get(0).getFace_picture_url());
								name.add(motherarray.get(0).getUser_name());
								call.add(motherarray.get(0).getCall());
							}
						} else {
							if ("机器人管理员".equals(motherarray.get(0).getRole_name())) {
								headurl.add(getBaseUrl() + "/robot/" + motherarray.get(0).getFace_picture_url());
								name.add(motherarray.get(0).getUser_name());
								call.add(motherarray.get(0).getCall());
								if ("机器人管理员".equals(userrole_name)) {
									headurl.add("添加");
									name.add("邀请宝爸");
									call.add("添加");
								}
							}
						}
						for (int i = 0; i < array.size(); i++) {
							headurl.add(getBaseUrl() + "/robot/" + array.get(i).getFace_picture_url());
							name.add(array.get(i).getUser_name());
							call.add(array.get(i).getCall());
						}
						if ("机器人管理员".equals(userrole_name)) {
							headurl.add("添加");
							name.add("邀请其他家人");
							call.add("添加");
						}
						// The adapter is rebuilt from the refilled lists on every reply.
						mGridViewAdapter = new MyfamilyGridViewAdapter(MyfamilyActivity.this, 0, headurl, name, baname, call, mGridView);
						mGridView.setAdapter(mGridViewAdapter);
					} else {
						if ((dadyarray != null&&dadyarray.size()>0) && "机器人管理员".equals(dadyarray.get(0).getRole_name())) {
							headurl.add(getBaseUrl() + "/robot/" + dadyarray.get(0).getFace_picture_url());
							name.add(dadyarray.get(0).getUser_name());
							call.add(dadyarray.get(0).getCall());
							if ((motherarray != null&&motherarray.size()>0)) {
								headurl.add(getBaseUrl() + "/robot/" + motherarray.get(0).getFace_picture_url());
								name.add(motherarray.get(0).getUser_name());
								call.add(motherarray.get(0).getCall());
							}
						}
						if ((motherarray != null&&motherarray.size()>0) && "机器人管理员".equals(motherarray.get(0).getRole_name())) {
							headurl.add(getBaseUrl() + "/robot/" + motherarray.get(0).getFace_picture_url());
							name.add(motherarray.get(0).getUser_name());
							call.add(motherarray.get(0).getCall());
							if ((dadyarray != null&&dadyarray.size()>0)) {
								headurl.add(getBaseUrl() + "/robot/" + dadyarray.get(0).getFace_picture_url());
								name.add(dadyarray.get(0).getUser_name());
								call.add(dadyarray.get(0).getCall());
							}
						}
						for (int i = 0; i < array.size(); i++) {
							headurl.add(getBaseUrl() + "/robot/" + array.get(i).getFace_picture_url());
							name.add(array.get(i).getUser_name());
							call.add(array.get(i).getCall());
						}
						mGridViewAdapter = new MyfamilyGridViewAdapter(MyfamilyActivity.this, 0, headurl, name, baname, call, mGridView);
						mGridView.setAdapter(mGridViewAdapter);
					}
					break;
				// These two codes are accepted without any change to the screen.
				case 16851456:
				case 303173633:
					break;
				// Any other code shows a server error toast.
				default:
					showToast("服务器异常");
					break;
				}
				// Runs after every case. An exception inside a case skips it, and the exception is
				// only printed.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Refills the same lists from the local cache for this user and device, mirroring the server
	 * path. An empty cache leaves all lists cleared and sets no adapter.
	 */
	private void loadfamily() {
		try {
			array.clear();
			dadyarray.clear();
			robotarray.clear();
			motherarray.clear();
			babyarray.clear();
			headurl.clear();
			call.clear();
			name.clear();
			List<UserList> allFamilyArray = SQLiteUtils.getInstance().getlocalFamilyList(userid, devicesn);
			if (allFamilyArray.size() > 0) {
				for (int i = 0; i < allFamilyArray.size(); i++) {
					if ("机器人管理员".equals(userrole_name)) {
						if ("爸爸".equals(allFamilyArray.get(i).getCall())) {
							dadyarray.add(allFamilyArray.get(i));
						} else if ("宝宝".equals(allFamilyArray.get(i).getCall())) {
							babyarray.add(allFamilyArray.get(i));
						} else if ("妈妈".equals(allFamilyArray.get(i).getCall())) {
							motherarray.add(allFamilyArray.get(i));
						} else if ("机器人".equals(allFamilyArray.get(i).getCall())) {
							robotarray.add(allFamilyArray.get(i));
						} else {
							array.add(allFamilyArray.get(i));
						}
					} else {
						if ("宝宝".equals(allFamilyArray.get(i).getCall())) {
							babyarray.add(allFamilyArray.get(i));
						} else if ("机器人".equals(allFamilyArray.get(i).getCall())) {
							robotarray.add(allFamilyArray.get(i));
						} else if ("爸爸".equals(allFamilyArray.get(i).getCall())) {
							dadyarray.add(allFamilyArray.get(i));
						} else if ("妈妈".equals(allFamilyArray.get(i).getCall())) {
							motherarray.add(allFamilyArray.get(i));
						} else {
							array.add(allFamilyArray.get(i));
						}
					}
				}
				
				if(babyarray.size()>0) {
					baby_name.setText(babyarray.get(0).getUser_name());
					if (babyarray.get(0).getSex()==0) {
						baby_sex.setText("家中的小王子");
					} else if (1==babyarray.get(0).getSex()) {
						baby_sex.setText("家中的小公主");
					}
					// The baby picture comes from the cached local path, not from the server URL.
					String babypath = babyarray.get(0).getLocal_picture_path();
					BitmapUtils.getInstance().LoadNetHead(babypath, baby);
					baname = babyarray.get(0).getUser_name();
				}else{
					baname = "";
				}
				
				// On this path the robot name comes only from preferences, which the last server
				// reply updated.
				robotname = spt.readSharedPreferences("robotname");
				robot_name.setText(robotname);
				if(babyarray.size()>0) {
					whosrobot.setText(babyarray.get(0).getUser_name()+"的玩伴");
				}
				
				// Same admin ordering and invite cells as the server path, but the images use
				// cached local paths.
				if ("机器人管理员".equals(userrole_name)) {
					if (dadyarray.size() > 0 && motherarray.size() < 1) {
						if ("机器人管理员".equals(dadyarray.get(0).getRole_name())) {
							headurl.add(dadyarray.get(0).getLocal_picture_path());
							name.add(dadyarray.get(0).getUser_name());
							call.add(dadyarray.get(0).getCall());
							if ("机器人管理员".equals(userrole_name)) {
								headurl.add("添加");
								name.add("邀请宝妈");
								call.add("添加");
							}
						}
					} else if (dadyarray.size() > 0 && motherarray.size() > 0) {
						if ("机器人管理员".equals(motherarray.get(0).getRole_name())) {
							headurl.add(motherarray.get(0).getLocal_picture_path());
							name.add(motherarray.get(0).getUser_name());
							call.add(motherarray.get(0).getCall());
							headurl.add(dadyarray.get(0).getLocal_picture_path());
							name.add(dadyarray.get(0).getUser_name());
							call.add(dadyarray.get(0).getCall());
						} else {
							headurl.add(dadyarray.get(0).getLocal_picture_path());
							name.add(dadyarray.get(0).getUser_name());
							call.add(dadyarray.get(0).getCall());
							headurl.add(motherarray.get(0).getLocal_picture_path());
							name.add(motherarray.get(0).getUser_name());
							call.add(motherarray.get(0).getCall());
						}
					} else {
						if ("机器人管理员".equals(motherarray.get(0).getRole_name())) {
							headurl.add(motherarray.get(0).getLocal_picture_path());
							name.add(motherarray.get(0).getUser_name());
							call.add(motherarray.get(0).getCall());
							if ("机器人管理员".equals(userrole_name)) {
								headurl.add("添加");
								name.add("邀请宝爸");
								call.add("添加");
							}
						}
					}
					if (array.size() > 0) {
						for (int i = 0; i < array.size(); i++) {
							headurl.add(array.get(i).getLocal_picture_path());
							name.add(array.get(i).getUser_name());
							call.add(array.get(i).getCall());
						}
					}
					if ("机器人管理员".equals(userrole_name)) {
						headurl.add("添加");
						name.add("邀请其他家人");
						call.add("添加");
					}
					// In the admin layout, the cached grid is set only when the cache holds a baby
					// entry.
					if(babyarray.size()>0) {
						mGridViewAdapter = new MyfamilyGridViewAdapter(MyfamilyActivity.this, 0, headurl, name, baname, call, mGridView);
						mGridView.setAdapter(mGridViewAdapter);
					}
				} else {
					// In the non-admin layout, parent cells use server URLs even when loading from
					// cache, while other members use cached paths.
					if ((dadyarray != null&&dadyarray.size()>0) && "机器人管理员".equals(dadyarray.get(0).getRole_name())) {
						headurl.add(getBaseUrl() + "/robot/" + dadyarray.get(0).getFace_picture_url());
						name.add(dadyarray.get(0).getUser_name());
						call.add(dadyarray.get(0).getCall());
						if ((motherarray != null&&motherarray.size()>0)) {
							headurl.add(getBaseUrl() + "/robot/" + motherarray.get(0).getFace_picture_url());
							name.add(motherarray.get(0).getUser_name());
							call.add(motherarray.get(0).getCall());
						}
					}
					if ((motherarray != null&&motherarray.size()>0) && "机器人管理员".equals(motherarray.get(0).getRole_name())) {
						headurl.add(getBaseUrl() + "/robot/" + motherarray.get(0).getFace_picture_url());
						name.add(motherarray.get(0).getUser_name());
						call.add(motherarray.get(0).getCall());
						if ((dadyarray != null&&dadyarray.size()>0)) {
							headurl.add(getBaseUrl() + "/robot/" + dadyarray.get(0).getFace_picture_url());
							name.add(dadyarray.get(0).getUser_name());
							call.add(dadyarray.get(0).getCall());
						}
					}
					if (array.size() > 0) {
						for (int i = 0; i < array.size(); i++) {
							headurl.add(array.get(i).getLocal_picture_path());
							name.add(array.get(i).getUser_name());
							call.add(array.get(i).getCall());
						}
					}
					mGridViewAdapter = new MyfamilyGridViewAdapter(MyfamilyActivity.this, 0, headurl, name, baname, call, mGridView);
					mGridView.setAdapter(mGridViewAdapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onDestroy() {
		try {
			// Drops pending messages so a queued load or reply cannot reach the views of a
			// destroyed screen.
			handler.removeCallbacksAndMessages(null);
			ActivityManager.getInstance().removeActivity(this);
			// The lists are cleared and released. Case 0 of the handler recreates any list that is
			// null.
			if (array != null) {
				array.clear();
				array = null;
			}
			if (dadyarray != null) {
				dadyarray.clear();
				dadyarray = null;
			}
			if (robotarray != null) {
				robotarray.clear();
				robotarray = null;
			}
			if (motherarray != null) {
				motherarray.clear();
				motherarray = null;
			}
			if (babyarray != null) {
				babyarray.clear();
				babyarray = null;
			}
			if (headurl != null) {
				headurl.clear();
				headurl = null;
			}
			if (call != null) {
				call.clear();
				call = null;
			}
			if (name != null) {
				name.clear();
				name = null;
			}
			// Detaches the adapter from the grid before clearing the adapter.
			mGridView.setAdapter(null);
			mGridViewAdapter.clear();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called after the try block, so the parent teardown runs even if the cleanup above
		// throws.
		super.onDestroy();
	}
}
