/*
 * Acts as the app's client-side gateway to its server. Most public methods first ask DecideNetWork
 * whether a network is up. They then create the shared ConfigurationApi on the HLApplication if it
 * is missing, build RequestParams that start with deviceType=phone, and send them through that
 * api. Each JSON reply is read through its success, obj, errorcode and description keys. It is
 * turned into an android.os.Message posted to the Handler given at construction, while toasts and
 * dialog calls go to the BaseActivity. Failed replies in most methods pass through
 * HandleErrorCode, which may call errorLog, report an unbinding, or log in again through AutoLog
 * with the credentials saved in shared preferences.
 */
package com.hl.robot.general;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hl.robot.data.BabyInfo;
import com.hl.robot.data.FileLimitSize;
import com.hl.robot.data.IntelligencePlayAudioDetailInfo;
import com.hl.robot.data.InterestStudyAudioDetailInfo;
import com.hl.robot.data.PictureDetailInfo;
import com.hl.robot.data.User;
import com.hl.robot.data.UserDetailInfo;
import com.hl.robot.data.VedioDetailInfo;
import com.hl.robot.network.httpapi.BinaryHttpResponseHandler;
import com.hl.robot.network.httpapi.JsonHttpResponseHandler;
import com.hl.robot.network.httpapi.RequestParams;
import com.hl.robot.network.httpinterface.ConfigurationApi;
import com.hl.robot.utils.SharedPreferencesTools;
import com.hl.robot.utils.Utils;
import com.hl.robotapp.activity.AboutActivity;
import com.hl.robotapp.activity.BaseActivity;
import com.hl.robotapp.activity.HomepageActivity;
import com.hl.robotapp.activity.LoadingActivity;
import com.hl.robotapp.activity.VideoPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	/**
	 * 打印TAG
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Application-wide state shared by every Request instance. Its capi field is the
	 * ConfigurationApi that all calls go through, and its user field receives the logged-in User
	 * from login and AutoLog. Replacing capi here replaces it for every other caller in the app,
	 * since they all read the same field.
	 */
	private HLApplication myApplication = null;
	/**
	 * Context handed to DecideNetWork, ConfigurationApi and each JsonHttpResponseHandler. With the
	 * Activity constructor it is that Activity; with the HLApplication constructor it is the
	 * application object itself.
	 */
	private Context mContext = null;
	/**
	 * Target of every showToast, showDialog, errorLog and BondingError call in this class. Only
	 * the Activity constructor sets it. With the HLApplication constructor it stays null, so that
	 * form only suits calls whose reached branches never touch the screen.
	 */
	private BaseActivity mActivity = null;
	/**
	 * Receives results as Messages whose what field tells the method and the outcome apart. The
	 * owner of the handler decides what each code means. It must cast obj to the type the sending
	 * branch stored: a User, JSONArray, JSONObject, String, Integer, FileLimitSize, BabyInfo or
	 * UserDetailInfo, or null where no payload is set.
	 */
	private Handler myHandler = null;

	/**
	 * Binds the request to an Activity screen. The cast requires a BaseActivity; any other
	 * Activity makes this constructor throw ClassCastException. The application is reached through
	 * getApplicationContext and cast to HLApplication, so the running application object has to be
	 * an HLApplication.
	 */
	public Request(Activity context, Handler handler) {
		this.mContext = context;
		this.mActivity = (BaseActivity) context;
		this.myApplication = ((HLApplication) mContext.getApplicationContext());
		this.myHandler = handler;

	}
	
	/**
	 * Builds a request with no screen attached: mContext is the application and mActivity stays
	 * null. Results still arrive through the handler, but any branch that shows a toast, calls
	 * showDialog or reaches HandleErrorCode's first two cases depends on mActivity.
	 */
	public Request(HLApplication myApplication,Handler handler)
	{
		this.myApplication=myApplication;
		this.mContext=myApplication;
		this.myHandler=handler;
	}

	/**
	 * Forwards cancellation of requests tied to the given context to the shared ConfigurationApi.
	 * capi must already exist when this is called, because this method, unlike the request
	 * methods, does not create it.
	 */
	public void cancleRequest(Context mContext, Boolean mayInterruptIfRunning) {
		myApplication.capi.cancleRequest(mContext, mayInterruptIfRunning);

	}

	/**
	 * 设置请求的默认参数
	 * 
	 * @return
	 */
	private RequestParams getRequestParams() {
		// Returns a new parameter object on each call, so values added by one request never leak
		// into another. Every request built from it carries deviceType=phone before any
		// method-specific key is added.
		RequestParams params = new RequestParams();
		params.add("deviceType", "phone");
		return params;

	}

	/**
	 * 用户登陆
	 * 
	 * @param userName
	 * @param userPassword
	 */
	public void login(final String userName, final String userPassword) {
		// The login request is only sent from haveNetWork. DecideNetWork chooses between the two
		// callbacks, and in the offline case nothing is sent to the server.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						// Unlike the other request methods, login replaces capi with a new
						// ConfigurationApi whenever it sends, instead of reusing an existing one.
						// Every later request in the app then goes through the instance created
						// here, until AutoLog replaces it again.
						myApplication.capi = new ConfigurationApi(mContext);
						RequestParams params = getRequestParams();
						params.add("userid", userName);
						params.add("password", userPassword);
						myApplication.capi.login(params, new JsonHttpResponseHandler(
								mContext) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								try {
									// optBoolean yields false when the success key is missing or
									// not a boolean. A malformed reply therefore falls into the
									// failure branch instead of throwing.
									boolean success = response
											.optBoolean("success");
									if (success) {
										User user = new User();
										// getJSONObject, unlike the opt* reads, throws
										// JSONException when obj is missing or not an object. The
										// catch below then dismisses the dialog and logs, and no
										// message reaches the handler, so the caller sees neither
										// 572653568 nor 16851456.
										JSONObject obj = response.getJSONObject("obj");
										String userSid = obj.optString("user_sid");
										String userName = obj.optString("user_name");
										String userId = obj.optString("user_id");
										String userPassword = obj.optString("user_passwd");
										int userStatus = obj.optInt("user_status");
										String userRegionid = obj.optString("user_regionid");
										String userLevel = obj.optString("user_level");
										

										user.setUserId(userId);
										user.setUserLevel(userLevel);
										user.setUserName(userName);
										user.setUserPassword(userPassword);
										user.setUserRegionid(userRegionid);
										user.setUserSid(userSid);
										user.setUserStatus(userStatus);

										// The User goes to the handler as message.obj with code
										// 572653568, and the same instance is then stored in
										// myApplication.user. Both references point at one object,
										// so a change made through either is visible through the
										// other.
										Message message = new Message();
										message.what = 572653568;
										message.obj = user;
										


										myHandler.sendMessage(message);

										myApplication.user = user;
									} else {
										// optString returns an empty string, not null, for a
										// missing key. In practice the trim test decides whether a
										// toast appears: a blank or absent description shows
										// nothing.
										String description = response
												.optString("description");
										if (description != null
												&& description.trim()
														.compareTo("") != 0) {
											mActivity.showToast(description);
										}

										// A rejected login is not passed to HandleErrorCode, so no
										// error code here can start AutoLog, errorLog or
										// BondingError. The screen only gets the optional toast
										// and the showDialog call, and the handler gets no message
										// in this branch.
										mActivity.showDialog(false, null, false);
									}
								} catch (JSONException e) {
									mActivity.showDialog(false, null, false);
									Log.e(TAG, "登录解析失败！");
								}
								// The base handler's onSuccess runs last, after the success,
								// failure or catch path has already notified the screen. It runs
								// on every path, including after a JSONException.
								super.onSuccess(statusCode, headers, response);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								// Any HTTP or transport failure is shown to the user as a missing
								// network and sent as 16851456. Nearly every method in this class
								// uses that same failure code, so a handler cannot tell from the
								// code alone which request failed.
								mActivity.showToast("无法连接到网络，请检查网络连接");

								Message message = new Message();
								message.what = 16851456;
								
								myHandler.sendMessage(message);
								
								// responseString can be null in a failure callback. Calling
								// toString on it would then throw, so the guard keeps the logging
								// from breaking the rest of this method.
								if (responseString != null)
									Log.e(TAG,
											"onFailure"
													+ responseString
															.toString());
								mActivity.showDialog(false, null, false);
								super.onFailure(statusCode, headers,
										responseString, throwable);
							}

						});
					}

					@Override
					public void noNetWork() {
						// Offline login only toasts and calls showDialog with false. The handler
						// is not told, so a screen waiting for 572653568 or 16851456 gets neither
						// in this case.
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);

					}
				});
	}

	/**
	 * 用户注销
	 */
	public void logout() {
		// Logout skips the network check and creates capi lazily, like most methods. Both
		// callbacks only defer to the base handler. The caller therefore gets no message, toast or
		// dialog call whatever the outcome, and myApplication.user is left unchanged.
		if (myApplication.capi == null) {
			myApplication.capi = new ConfigurationApi(mContext);
		}
		RequestParams params = getRequestParams();
		myApplication.capi.logout(params, new JsonHttpResponseHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});

	}

	/**
	 * 获取手机验证码
	 * 
	 * @param register_username
	 * @param mobileZoneId
	 */
	public void getAuthorCode(final String register_username,
			final String mobileZoneId) {

		// Requests a verification code for register_username in the given mobile zone. Success
		// sends 16908288 with no payload. A rejection sends 16908304 with the errorcode string as
		// obj, so the screen can react to specific codes.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						// Lazy creation keeps an existing ConfigurationApi in place, so a session
						// set up through it is reused. Only login and AutoLog replace the instance
						// unconditionally.
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("userid", register_username);
						params.add("mobileZoneId", mobileZoneId);
						myApplication.capi.getAuthorCode(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										try {
											boolean success = response
													.optBoolean("success");
											if (success) {
												Message message = new Message();
												message.what = 16908288;
												myHandler
														.sendMessage(message);
											} else {
												String description = response
														.optString("description");
												String error = response
														.optString("errorcode");

												// HandleErrorCode runs before the handler message is
												// sent. For a session-expiry code, AutoLog or
												// errorLog may therefore already be under way when
												// the screen receives 16908304.
												HandleErrorCode(error);
												Message message = new Message();
												message.what = 16908304;
												message.obj = error;
												myHandler
														.sendMessage(message);

												if (description != null
														&& description.trim()
																.compareTo("") != 0) {
													mActivity
															.showToast(description);
												}
											}
										} catch (Exception e) {
											// The catch only logs. If something throws before
											// sendMessage, for example inside HandleErrorCode, the
											// handler receives no message at all for this request.
											Log.e(TAG, "获取验证码失败！");
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);

										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						// Offline, the screen gets a toast and the dialog call, and the handler
						// gets 16851456 too. That is the same code an HTTP failure sends, so a
						// caller can handle both in one branch.
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);

						Message message = new Message();
						message.what = 16851456;

						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 用忘记密码获取手机验证码
	 * 
	 * @param register_username
	 * @param mobileZoneId
	 */
	public void getAuthorCodeToForget(final String register_username,
			final String mobileZoneId) {

		// Follows the same flow as getAuthorCode but goes through capi.getAuthorCodeToForget for
		// the password-reset path. It reports with its own codes: 1114112 on success and 1118464
		// on rejection, while failures and the offline case send 16851456.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("userid", register_username);
						params.add("mobileZoneId", mobileZoneId);
						myApplication.capi.getAuthorCodeToForget(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										try {
											boolean success = response
													.optBoolean("success");
											if (success) {
												Message message = new Message();
												message.what = 1114112;
												myHandler
														.sendMessage(message);
											} else {
												String description = response
														.optString("description");
												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												Message message = new Message();
												message.what = 1118464;
												myHandler
														.sendMessage(message);
												message.obj = error;
												if (description != null
														&& description.trim()
																.compareTo("") != 0) {
													mActivity
															.showToast(description);
												}
											}
										} catch (Exception e) {
											Log.e(TAG, "获取验证码失败！");
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);

										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);

						Message message = new Message();
						message.what = 16851456;
						
						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 注册账号
	 * 
	 * @param authCode
	 * @param mobileZoneId
	 * @param reregister_passwd
	 * @param register_username
	 * @param deviceType
	 *            终端类型
	 */
	public void registerAccount(final String authCode,
			final String mobileZoneId, final String reregister_passwd,
			final String register_username, final String deviceType) {
		// Registers register_username with the verification code, zone and password.
		// getRequestParams already holds deviceType=phone, and the caller's deviceType is added
		// after it with add. How two values under one key travel is decided by RequestParams.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("userid", register_username);
						params.add("authCode", authCode);
						params.add("mobileZoneId", mobileZoneId);
						params.add("password", reregister_passwd);
						params.add("deviceType", deviceType);

						myApplication.capi.registerAccount(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										try {
											boolean success = response
													.optBoolean("success");
											if (success) {

												// The returned obj is read only so that a reply
												// without it fails. getJSONObject throws when obj is
												// missing, which sends control to the catch: the
												// dialog is dismissed and the success message
												// 16842752 is skipped.
												response.getJSONObject("obj");
												Message message = new Message();
												message.what = 16842752;
												myHandler
														.sendMessage(message);

												// On success the handler gets 16842752 and the
												// dialog call follows. On rejection only the toast
												// and the dialog call happen, with no handler
												// message.
												mActivity.showDialog(false, null, false);
											} else {

												String description = response
														.optString("description");
												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												if (description != null
														&& description.trim()
																.compareTo("") != 0) {
													mActivity
															.showToast(description);
												}

												mActivity.showDialog(false, null, false);

											}
										} catch (JSONException e) {
											Log.e(TAG, "注册失败！");
											mActivity.showDialog(false, null, false);
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);

										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										mActivity.showDialog(false, null, false);

										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});

					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);

					}
				});

	}

	/**
	 * 修改密码
	 * 
	 * @param old_passwd
	 *            原来的密码
	 * @param new_passwd
	 *            新的密码
	 */
	public void updatePassword(final String old_passwd,
			final String new_passwd) {
		// Sends only the old and new passwords, next to the default deviceType; no user id is
		// added here. Offline, the handler gets no message, only the toast and dialog call.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("oldPassword", old_passwd);
						params.add("newPassword", new_passwd);
						myApplication.capi.updatePassword(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										// This handler has no try block because optBoolean and
										// optString cannot throw. Both codes, 1179648 on success
										// and 1188352 on rejection, are sent with a null obj.
										boolean success = response.optBoolean("success");
										if (success) {
											Message message = new Message();
											message.what = 1179648;
											message.obj = null;
											myHandler
													.sendMessage(message);

										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);
											Message message = new Message();
											message.what = 1188352;
											message.obj = null;
											myHandler
													.sendMessage(message);
											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());

										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);

					}
				});

	}

	/**
	 * 忘记密码,修改密码
	 * 
	 * @param userid
	 * @param authCode
	 * @param mobileZoneId
	 * @param password
	 * @param deviceType
	 */
	public void forgetPassword(final String userid, final String authCode,
			final String mobileZoneId, final String password,
			final String deviceType) {
		// Resets the password using the verification code instead of the old password. Success
		// sends 269615104 without any dialog call. A rejection calls showDialog first, then
		// HandleErrorCode and the optional toast, and sends no handler message.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("userid", userid);
						params.add("authCode", authCode);
						params.add("mobileZoneId", mobileZoneId);
						params.add("password", password);
						params.add("deviceType", deviceType);
						myApplication.capi.forgetPassword(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										try {
											boolean success = response
													.optBoolean("success");
											if (success) {
												Message message = new Message();
												message.what = 269615104;
												myHandler
														.sendMessage(message);
											} else {
												mActivity.showDialog(false,
														null, false);
												String description = response
														.optString("description");
												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												if (description != null
														&& description.trim()
																.compareTo("") != 0) {
													mActivity
															.showToast(description);
												}
											}
										} catch (Exception e) {
											// Any exception in the branches above, including one
											// from HandleErrorCode or showToast, ends here. The
											// dialog is dismissed and the failure is logged, and
											// the handler is not notified.
											mActivity.showDialog(false, null,
													false);
											Log.e(TAG, "忘记密码修改密码失败！");
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());

										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);

					}
				});

	}

	/**
	 * 获取个人信息
	 * 
	 * @param userid
	 */
	public void getUserInfo(final String userid) {
		// Fetches one user's profile for userid. A successful reply is delivered as a
		// UserDetailInfo with code 17956864.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("userid", userid);
						myApplication.capi.getUserInfo(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										try {
											boolean success = response
													.optBoolean("success");
											if (success) {
												UserDetailInfo userDetailInfo = new UserDetailInfo();
												JSONObject obj = response
														.getJSONObject("obj");
												// The local names are crossed against the JSON keys.
												// userId holds user_sid and goes to setUser_sid,
												// while phoneNo holds user_id and goes to
												// setUser_id. Keep each setter paired with its JSON
												// key, not with the local variable name.
												String userId = obj
														.optString("user_sid");
												String name = obj
														.optString("user_name");
												int sex = obj
														.optInt("sex");
												String facePictureUrl = obj
														.optString("face_picture_url");
												String phoneNo = obj
														.optString("user_id");

												userDetailInfo
														.setUser_sid(userId);
												userDetailInfo
														.setUser_name(name);
												userDetailInfo.setSex(sex);
												userDetailInfo
														.setFace_picture_url(facePictureUrl);
												userDetailInfo
														.setUser_id(phoneNo);

												Message message = new Message();
												message.what = 17956864;
												message.obj = userDetailInfo;
												myHandler
														.sendMessage(message);
											} else {
												// A rejected request sends no handler message here.
												// Only HandleErrorCode and the optional toast react,
												// so the caller gets no reply code for this outcome.
												String description = response
														.optString("description");
												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												if (description != null
														&& description.trim()
																.compareTo("") != 0) {
													mActivity
															.showToast(description);
												}
											}
										} catch (JSONException e) {
											// Only JSONException is caught, which covers the
											// getJSONObject read of obj. It is logged, and the
											// handler is not notified.
											Log.e(TAG, "获取个人信息失败！");
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);

										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());

										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);

					}
				});

	}

	/**
	 * 修改用户信息
	 * 
	 * @param name
	 *            ,sex,facePictureUrl,birthday
	 */
	public void updateUserInfo(final String name, final String sex,
			final String facePictureUrl, final String birthday) {
		// Sends name, sex, facePictureUrl and birthday, all as strings the caller has already
		// formed. Success sends 19005440 without payload. A rejection sends 1179664 with the
		// errorcode as obj.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("name", name);
						params.add("sex", sex);
						params.add("facePictureUrl", facePictureUrl);
						params.add("birthday", birthday);
						myApplication.capi.updateUserInfo(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										try {
											boolean success = response
													.optBoolean("success");
											if (success) {

												Message message = new Message();
												message.what = 19005440;
												myHandler
														.sendMessage(message);

											} else {
												String description = response
														.optString("description");
												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												Message message = new Message();
												message.what = 1179664;
												message.obj = error;
												myHandler
														.sendMessage(message);
												if (description != null
														&& description.trim()
																.compareTo("") != 0) {
													mActivity
															.showToast(description);
												}
											}
										} catch (Exception e) {
											Log.e(TAG, "修改个人信息失败！");
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());

										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);

					}
				});

	}

	/**
	 * 获取用户绑定的机器人列表
	 */
	public void getUserBindingRobotList() {
		// Lists the robots bound to the current user. No user key is added; only the default
		// deviceType goes with the request.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();

						myApplication.capi.getUserBindingRobotList(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											// optJSONArray returns null when obj is absent or not
											// an array. The handler can therefore receive
											// 554827776 with a null obj and has to check it before
											// iterating.
											JSONArray obj = response
													.optJSONArray("obj");

											Message message = new Message();
											message.what = 554827776;
											message.obj = obj;
											myHandler.sendMessage(message);

										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);
											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
											// A rejected listing reuses 16851456 and attaches the
											// errorcode string. onFailure sends the same code with
											// obj left null, so a non-null String obj is what
											// tells a rejection from a transport failure.
											Message message = new Message();
											message.obj = error;
											message.what = 16851456;
											myHandler.sendMessage(message);
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {

										// A transport failure here sends 16851456 without the
										// toast that the other methods show.
										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);

										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());

										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						// Offline, this method reports 16851473 instead of 16851456. That is the
						// variant the list-loading methods use, so a caller can handle missing
						// network apart from a failed request.
						message.what = 16851473;

						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 获取机器人 绘本导读列表
	 */
	public void getDocumentList(final String driveid) {
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						// A null or empty driveid ends the call without a request, a toast or a
						// handler message. A screen waiting on 2228224 or 287440912 then gets no
						// reply.
						if (driveid != null && !"".equals(driveid)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							// The device id is sent under the key deviceSN; driveid is only the
							// local parameter name.
							params.add("deviceSN", driveid);
							myApplication.capi.getDocumentList(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");
											if (success) {

												JSONArray obj = response
														.optJSONArray("obj");
												Message message = new Message();
												message.what = 2228224;
												message.obj = obj;
												myHandler
														.sendMessage(message);

											} else {

												// No description toast is shown on rejection. Only
												// the errorcode reaches the handler, as obj of
												// 287440912, after HandleErrorCode has run.
												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												Message message = new Message();
												message.what = 287440912;
												message.obj = error;
												myHandler
														.sendMessage(message);
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);

											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851473;
						
						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 获取机器人 读书记录界面内容
	 */
	public void getRecordUIInfo(final String driveid) {
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						// Uses the same null-or-empty guard as getDocumentList, and the same reply
						// shape with its own codes: 2232592 with the obj array on success and
						// 270668048 with the errorcode on rejection.
						if (driveid != null && !"".equals(driveid)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.add("deviceSN", driveid);
							myApplication.capi.getRecordUIInfo(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");
											if (success) {

												JSONArray obj = response
														.optJSONArray("obj");
												Message message = new Message();
												message.what = 2232592;
												message.obj = obj;
												myHandler
														.sendMessage(message);

											} else {
												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												Message message = new Message();
												message.what = 270668048;
												message.obj = error;
												myHandler
														.sendMessage(message);
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);

											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851473;

						myHandler
								.sendMessage(message);
					}
				});

	}

	/**
	 * 获取绘本音频资源列表
	 */
	public void getAudioList(final String deviceID, final String DocumentID,
			final String type, final int pageNo, final int pageRows) {
		// Pages through the audio entries of one document on one device. When the network is down
		// the handler gets 16851473, as with the other list loaders.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						// Only deviceID is guarded. DocumentID and type may be null; a null type
						// just selects the non-"0" reply code below.
						if (deviceID != null && !"".equals(deviceID)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.add("deviceSN", deviceID);
							params.add("documentID", DocumentID);
							// The paging values are turned into strings by concatenation: pageNo 2
							// and pageRows 20 are sent as "2" and "20". The first page number
							// expected is set by the server.
							params.add("pageNo", "" + pageNo);
							params.add("pageRows", "" + pageRows);
							myApplication.capi.getAudioList(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");
											if (success) {
												// type selects only the reply code, not the request.
												// "0" gives 2228240, and any other value, including
												// null, gives 270663680; both carry the same obj
												// array, which may be null.
												if ("0".equals(type)) {
													JSONArray obj = response
															.optJSONArray("obj");
													Message message = new Message();
													message.what = 2228240;
													message.obj = obj;
													myHandler
															.sendMessage(message);
												} else {
													JSONArray obj = response
															.optJSONArray("obj");
													Message message = new Message();
													message.what = 270663680;
													message.obj = obj;
													myHandler
															.sendMessage(message);
												}

											} else {
												String description = response
														.optString("description");
												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												Message message = new Message();
												message.what = 287441168;
												message.obj = error;
												myHandler
														.sendMessage(message);
												if (description != null
														&& description.trim()
																.compareTo("") != 0) {
													mActivity
															.showToast(description);
												}
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);

											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851473;
						
						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 趣味儿歌的网络请求
	 */
	public void getfxgcAudioList(final String DocumentID, final String type,
			final int pageNo, final int pageRows) {
		// Uses the same paging parameters as getAudioList but sends no device id. There is no
		// empty-id guard, so the request goes out whenever the network is up.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("documentID", DocumentID);
						params.add("pageNo", "" + pageNo);
						params.add("pageRows", "" + pageRows);
						myApplication.capi.getfxgcAudioList(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											if ("0".equals(type)) {
												// obj is read as a JSONObject here, not an array.
												// With type "0" it goes out under 2228224, the code
												// getDocumentList uses for a JSONArray, so a handler
												// serving both must check obj's type before casting.
												JSONObject obj = response
														.optJSONObject("obj");
												Message message = new Message();
												message.what = 2228224;
												message.obj = obj;
												myHandler
														.sendMessage(message);
											} else {
												JSONObject obj = response
														.optJSONObject("obj");
												Message message = new Message();
												message.what = 270663680;
												message.obj = obj;
												myHandler
														.sendMessage(message);
											}

										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);
											// A rejection sends 287440912 without the errorcode
											// attached, while getDocumentList sends the same code
											// with the error string as obj.
											Message message = new Message();
											message.what = 287440912;
											myHandler
													.sendMessage(message);

											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});

					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851473;

						myHandler
								.sendMessage(message);
					}
				});
	}

	/**
	 * 删除智能播放文件的请求
	 */
	public void removeipct(final String did, final String ipcsid) {

		// Deletes the entry did from the ipcsid group. A successful reply is expected to hold the
		// device's updated storage figures. did is set through put and ipcsid through add, both on
		// the same RequestParams.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.put("did", did);
						params.add("ipcsid", ipcsid);
						myApplication.capi.removeipct(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											// Each size field is copied one by one. optLong gives
											// 0 for a missing or non-numeric key, so an absent
											// field reads as zero instead of failing. The filled
											// FileLimitSize goes out with code 17825792.
											FileLimitSize fileLimitSize = new FileLimitSize();
											JSONObject obj = response
													.optJSONObject("obj");
											fileLimitSize.setAll_size(obj
													.optLong("all_size"));
											fileLimitSize.setDevice_sid(obj
													.optString("device_sid"));
											fileLimitSize.setEnglish_size(obj
													.optLong("english_size"));
											fileLimitSize.setMusic_size(obj
													.optLong("music_size"));
											fileLimitSize.setOdd_size(obj
													.optLong("odd_size"));
											fileLimitSize.setPoetry_size(obj
													.optLong("poetry_size"));
											fileLimitSize.setSong_size(obj
													.optLong("song_size"));
											fileLimitSize.setStd_english_size(obj
													.optLong("std_english_size"));
											fileLimitSize.setStd_music_size(obj
													.optLong("std_music_size"));
											fileLimitSize.setStd_poetry_size(obj
													.optLong("std_poetry_size"));
											fileLimitSize.setStd_song_size(obj
													.optLong("std_song_size"));
											fileLimitSize.setStd_story_size(obj
													.optLong("std_story_size"));
											fileLimitSize.setStory_size(obj
													.optLong("story_size"));

											Message message = new Message();
											message.what = 17825792;
											message.obj = fileLimitSize;
											myHandler
													.sendMessage(message);

										} else {
											// A rejection sends no handler message. Only
											// HandleErrorCode and the optional toast react.
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);
											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					// Offline, no handler message is sent here either; only the toast and the
					// dialog call happen.
					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 删除兴趣学习文件的请求
	 */
	public void removeinc(final String did, final String ipcsid) {

		// Deletes an interest-study entry with the same did and ipcsid parameters as removeipct,
		// but the reply body is not parsed. Success shows a toast and sends 538050560 without
		// payload.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.put("did", did);
						params.add("ipcsid", ipcsid);
						myApplication.capi.removeinc(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {

											mActivity.showToast("删除成功");
											Message message = new Message();
											message.what = 538050560;
											myHandler
													.sendMessage(message);

										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);
											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 上传的请求
	 */
	public void upload(final String path) throws Exception {
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						File file = new File(path);

						try {
							// put throws FileNotFoundException when no file exists at path. The
							// stack trace is printed and execution goes on to the upload call.
							params.put("file", file);
						} catch (FileNotFoundException e) {

							e.printStackTrace();
						}
						myApplication.capi.upload(params,
								new JsonHttpResponseHandler(mContext) {

									@Override
									public void onProgress(int bytesWritten,
											int totalSize) {
										// Progress becomes a whole percentage. For example, 512 of
										// 2048 bytes gives 0.25 * 100 = 25. The cast drops the
										// fraction, so 1023 of 2048 bytes (49.95) reports 49.
										int count = (int) ((bytesWritten * 1.0 / totalSize * 1.0) * 100);
										Message message = new Message();
										// Each progress callback posts a separate 555811088
										// message with the percentage boxed as an Integer. The
										// handler may therefore receive many of them before the
										// final success or failure code.
										message.what = 555811088;
										message.obj = count;
										myHandler
												.sendMessage(message);

										super.onProgress(bytesWritten,
												totalSize);
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											// obj is read as a string and sent with 555876352.
											// optString turns a missing obj into an empty string,
											// so the handler gets "" rather than null.
											String obj = response
													.optString("obj");
											Message message = new Message();
											message.what = 555876352;
											message.obj = obj;
											myHandler
													.sendMessage(message);
										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);
											Message message = new Message();
											message.what = 555876624;
											message.obj = error;
											myHandler
													.sendMessage(message);
											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * app端音量调节上传文件信息
	 */
	public void appVolumeUploadInfo(
			final IntelligencePlayAudioDetailInfo did, final String ipcsid) {
		// Registers the metadata of an uploaded audio file under the ipc_sid group. The title,
		// length, creator and url come from the IntelligencePlayAudioDetailInfo, and a successful
		// reply is parsed into storage figures.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("ipc_sid", ipcsid);
						params.add("ipct_title", did.getIpct_title());
						params.add("ipct_length", did.getIpct_length());
						params.add("ipct_creator", did.getIpct_creator());
						params.add("ipct_url", did.getIpct_url());

						myApplication.capi.appVolumeUploadInfo(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {

											// Uses the same FileLimitSize mapping as removeipct
											// but sends it with code 571605008. The caller can
											// thus tell an upload's figures from a deletion's
											// 17825792.
											FileLimitSize fileLimitSize = new FileLimitSize();
											JSONObject obj = response
													.optJSONObject("obj");
											fileLimitSize.setAll_size(obj
													.optLong("all_size"));
											fileLimitSize.setDevice_sid(obj
													.optString("device_sid"));
											fileLimitSize.setEnglish_size(obj
													.optLong("english_size"));
											fileLimitSize.setMusic_size(obj
													.optLong("music_size"));
											fileLimitSize.setOdd_size(obj
													.optLong("odd_size"));
											fileLimitSize.setPoetry_size(obj
													.optLong("poetry_size"));
											fileLimitSize.setSong_size(obj
													.optLong("song_size"));
											fileLimitSize.setStd_english_size(obj
													.optLong("std_english_size"));
											fileLimitSize.setStd_music_size(obj
													.optLong("std_music_size"));
											fileLimitSize.setStd_poetry_size(obj
													.optLong("std_poetry_size"));
											fileLimitSize.setStd_song_size(obj
													.optLong("std_song_size"));
											fileLimitSize.setStd_story_size(obj
													.optLong("std_story_size"));
											fileLimitSize.setStory_size(obj
													.optLong("story_size"));

											Message message = new Message();
											message.what = 571605008;
											message.obj = fileLimitSize;
											myHandler
													.sendMessage(message);

										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											// The description is logged before HandleErrorCode
											// runs. The errorcode then goes to the handler with
											// 554828032, and the toast follows if the description
											// is not blank.
											Log.e("上传文件信息", description);
											HandleErrorCode(error);
											Message message = new Message();
											message.obj = error;
											message.what = 554828032;
											myHandler
													.sendMessage(message);
											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 上传到共享广场的请求
	 */
	public void shareToPlaza(final String DocumentID, final String did)
			throws Exception {
		// Shares the document by DocumentID and did. Success sends 554828048 before the success
		// toast; a rejection sends no handler message.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.put("documentID", DocumentID);
						params.put("did", did);
						myApplication.capi.shareToPlaza(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											Message message = new Message();
											message.what = 554828048;
											myHandler
													.sendMessage(message);

											mActivity.showToast("分享成功!");

										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);
											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 从共享广场添加内容
	 */
	public void plazaToShare(final String DocumentID, final String did)
			throws Exception {
		// Counterpart of shareToPlaza with the same two parameters. Success shows a toast first
		// and then sends 33685504; a rejection sends no handler message.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.put("documentID", DocumentID);
						params.put("did", did);
						myApplication.capi.plazaToShare(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											mActivity.showToast("添加成功");
											Message message = new Message();
											message.what = 33685504;
											myHandler
													.sendMessage(message);
										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);
											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 添加兴趣学习
	 */
	public void saveinc(final InterestStudyAudioDetailInfo interestStudyAudioDetailInfo,
			final String ipc_sid) {
		// Creates an interest-study entry from the fields of interestStudyAudioDetailInfo under
		// ipc_sid. Each getter's value goes through put with whatever type that getter returns.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();

						params.put("inc_content", interestStudyAudioDetailInfo.getInc_content());
						params.put("inc_creator", interestStudyAudioDetailInfo.getInc_creator());
						params.put("inc_title", interestStudyAudioDetailInfo.getInc_title());
						params.put("inc_isapprove", interestStudyAudioDetailInfo
								.getInc_isapprove());
						params.put("inc_sourcetype", interestStudyAudioDetailInfo
								.getInc_sourcetype());
						params.put("inc_status", interestStudyAudioDetailInfo.getInc_status());
						params.put("ipc_sid", ipc_sid);

						myApplication.capi.saveinc(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										// Success shows a toast and sends 553779200 with no
										// payload; nothing from the reply body is read.
										if (success) {
											mActivity.showToast("新增成功");
											Message message = new Message();
											message.what = 553779200;

											myHandler
													.sendMessage(message);
										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);
											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 下载的请求
	 */
	public void download(final String url, final String name,
			final String filename, final int type) throws Exception {
		// Fetches binary content by url and writes it below the external storage directory, in a
		// folder that depends on type. Type 0 goes under audio with the url's suffix, 1 is written
		// as an .apk and reports progress, and 2 goes under video as .mp4. The url is passed as a
		// request parameter, not as the target address.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						// title and flname are copies of the parameters used inside the nested
						// handler. title becomes the base file name and flname the subfolder for
						// types 0 and 1.
						final String title = name;

						final String flname = filename;

						RequestParams params = getRequestParams();
						params.put("url", url);

						String[] allowedContentTypes = new String[] { ".*" };
						myApplication.capi.download(params,
								new BinaryHttpResponseHandler(
										allowedContentTypes) {

									@Override
									public void onProgress(int bytesWritten,
											int totalSize) {
										// Only type 1 reports progress, as code 555815184 with an
										// Integer percentage computed the same way as in upload.
										// For example, 3 MB of 12 MB gives 25.
										if (1 == type) {
											int count = (int) ((bytesWritten * 1.0 / totalSize * 1.0) * 100);
											Message message = new Message();
											message.what = 555815184;
											message.obj = count;
											myHandler
													.sendMessage(message);
										}
										super.onProgress(bytesWritten,
												totalSize);
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] binaryData) {

										String audioPath = null;
										String postfix = null;
										// The suffix is taken from the url's last dot and is used
										// only for type 0. For a url ending in "/song.mp3", sit
										// points at ".mp3", so the file becomes title + ".mp3". A
										// dot at index 0, or no dot, leaves postfix null.
										int sit = url.lastIndexOf(".");
										if (sit > 0) {
											postfix = url.substring(sit);
										}
										// Path layout by type, with flname "kids" and title "abc".
										// Type 0 gives <external>/Robot/audio/kids/abc.mp3 and
										// type 1 gives <external>/Robot/kids/abc.apk. Type 2 gives
										// <external>/Robot/video/abc.mp4 and ignores flname.
										if (type == 0) {
											audioPath = Environment
													.getExternalStorageDirectory()
													.getPath()
													+ "/Robot/audio/"
													+ flname
													+ "/" + title + postfix;
										} else if (1 == type) {
											audioPath = Environment
													.getExternalStorageDirectory()
													.getPath()
													+ "/Robot/"
													+ flname
													+ "/" + title + ".apk";
										} else if (2 == type) {
											audioPath = Environment
													.getExternalStorageDirectory()
													.getPath()
													+ "/Robot/video/"
													+ title + ".mp4";
										}
										// file is the target, and robotDir is the root every
										// download has to stay under. Both go through
										// isInsideFolder before any folder is created.
										File file = new File(audioPath);
										File robotDir = new File(Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/Robot");
										// title, flname and the url suffix come from the caller
										// and the url, so the final path is checked before
										// anything is written. For type 2, a title of "../../x"
										// resolves to <external>/x.mp4, outside Robot. In that
										// case 287441440 is sent and the method returns.
										if (!isInsideFolder(robotDir, file)) {
											Message message = new Message();
											message.what = 287441440;
											myHandler
													.sendMessage(message);
											return;
										}
										File fileParent = file.getParentFile();
										// mkdirs creates every missing level, for example both
										// Robot/audio and Robot/audio/kids on first use. Its
										// result is not checked; a missing folder then shows up as
										// an IOException from createNewFile in the catch below.
										if (!fileParent.exists()) {
											fileParent.mkdirs();
										}
										OutputStream stream = null;
										try {
											// An installer file is rewritten on each download: any
											// existing file is deleted and the new bytes are
											// written. The handler then gets 287440896 with just
											// the path as obj.
											if (type == 1) {
												if (file.exists()) {
													file.delete();
												}
												// createNewFile needs the parent folder, which
												// mkdirs has just made. If the folder is missing, it
												// throws IOException, which lands in the catch
												// below.
												file.createNewFile();
												stream = new FileOutputStream(
														file);
												stream.write(binaryData);
												stream.close();
												Message message = new Message();
												message.what = 287440896;
												message.obj = audioPath;
												myHandler
														.sendMessage(message);
											} else {

												// Audio and video are reused: when the file already
												// exists, the downloaded bytes are discarded and the
												// existing file is reported. In both branches obj is
												// the path and the title joined by a carriage return
												// and line feed, so the receiver has to split on
												// that pair.
												if (file.exists()) {
													Message message = new Message();
													message.what = 287440896;
													message.obj = audioPath
															+ "\r\n" + title;
													myHandler
															.sendMessage(message);
												} else {
													file.createNewFile();
													stream = new FileOutputStream(
															file);
													stream.write(binaryData);
													stream.close();
													Message message = new Message();
													message.what = 287440896;
													message.obj = audioPath
															+ "\r\n" + title;
													myHandler
															.sendMessage(message);
												}

											}

										} catch (IOException e) {
											// Closing here covers a write that failed after the
											// stream was opened. The close's own IOException is
											// ignored, so the failure code 287441440 is still
											// sent.
											try {
												if (stream != null) stream.close();
											} catch (IOException e1) {
											}
											Message message = new Message();
											message.what = 287441440;
											myHandler
													.sendMessage(message);
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] binaryData, Throwable error) {
										// A failed download shows the network toast and reports
										// 16851456. Unlike the JSON handlers, this override does
										// not call super.onFailure.
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;

										myHandler
												.sendMessage(message);
									}

								});

					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);

						// The local mActivity shadows the field and is the context cast to
						// Activity. Offline, only LoadingActivity and AboutActivity screens get
						// 287441440, the same code as a rejected path or failed write; other
						// screens get only the toast and the dialog call.
						try {
							Activity mActivity = (Activity) mContext;
							if (mActivity instanceof LoadingActivity
									|| mActivity instanceof AboutActivity) {
								Message message = new Message();
								message.what = 287441440;

								myHandler
										.sendMessage(message);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 修改宝贝信息
	 * 
	 * 
	 */
	public void updateBabyInfo(final String deviceSN, final String name,
			final int age, final int sex, final String face_picture_url)
			throws Exception {
		// Updates the child profile tied to deviceSN. age and sex are added as ints through put,
		// and a null or empty deviceSN skips the request without any message.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("deviceSN", deviceSN);
							params.put("name", name);
							params.put("age", age);
							params.put("sex", sex);
							params.put("face_picture_url", face_picture_url);

							myApplication.capi.updateBabyInfo(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											// success is read outside the try, and both branches
											// send a code without payload: 303169536 on success
											// and 303169792 on rejection. Exceptions inside are
											// only printed.
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {

													Message message = new Message();

													message.what = 303169536;

													myHandler
															.sendMessage(message);
												} else {
													String description = response
															.optString("description");
													String error = response
															.optString("errorcode");
													HandleErrorCode(error);
													if (description != null
															&& description
																	.trim()
																	.compareTo(
																			"") != 0) {
														mActivity
																.showToast(description);
													}

													Message message = new Message();
													message.what = 303169792;
													myHandler
															.sendMessage(message);

												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					// Offline, the handler gets 16851456 here as well as the toast and the dialog
					// call.
					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851456;
						
						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 修改机器人设备信息
	 * 
	 * 
	 */
	public void updateRobotDeviceInfo(final String deviceSN,
			final String name, final String voice_type, final String step_type)
			throws Exception {
		// Sends the robot's name, voice_type and step_type for deviceSN. A rejection sends
		// 303108113 but, unlike most methods, shows no description toast.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("deviceSN", deviceSN);
							params.put("name", name);
							params.put("voice_type", voice_type);
							params.put("step_type", step_type);

							myApplication.capi.updateRobotDeviceInfo(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {

													Message message = new Message();

													message.what = 303169553;

													myHandler
															.sendMessage(message);
												} else {

													String error = response
															.optString("errorcode");
													HandleErrorCode(error);

													Message message = new Message();
													message.what = 303108113;
													myHandler
															.sendMessage(message);

												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					// Offline, only the toast and the dialog call happen; the handler is not told.
					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 修改机器人名字
	 * 
	 * 
	 */
	public void updateRobotName(final String deviceSN, final String name)
			throws Exception {
		// Renames the robot for deviceSN. Success sends 303170065 and a rejection sends 303108625,
		// both without payload; offline, the handler gets 16851456.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("deviceSN", deviceSN);
							params.put("name", name);

							myApplication.capi.updateRobotName(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {

													Message message = new Message();

													message.what = 303170065;

													myHandler
															.sendMessage(message);
												} else {
													String description = response
															.optString("description");
													String error = response
															.optString("errorcode");

													HandleErrorCode(error);

													Message message = new Message();
													message.what = 303108625;
													myHandler
															.sendMessage(message);
													if (description != null
															&& description
																	.trim()
																	.compareTo(
																			"") != 0) {
														mActivity
																.showToast(description);
													}
												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851456;
						
						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 修改机器与用户之间的关系
	 * 
	 * 
	 */
	public void changeRelationName(final String deviceSN, final String name)
			throws Exception {
		// Sends name under the key call for deviceSN, not under name as updateRobotName does.
		// Success sends 303178240. A rejection sends no handler message, only the error handling
		// and the optional toast.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("deviceSN", deviceSN);
							params.put("call", name);

							myApplication.capi.changeRelationName(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {

													Message message = new Message();

													message.what = 303178240;

													myHandler
															.sendMessage(message);
												} else {
													String description = response
															.optString("description");
													String error = response
															.optString("errorcode");

													HandleErrorCode(error);

													if (description != null
															&& description
																	.trim()
																	.compareTo(
																			"") != 0) {
														mActivity
																.showToast(description);
													}
												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);

						Message message = new Message();
						message.what = 16851456;
						
						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 获取宝贝的信息
	 * 
	 * 
	 */
	public void getBabyInfo(final String deviceSN) throws Exception {
		// Reads the child profile for deviceSN into a BabyInfo sent with 303177745. Through the
		// opt* reads, missing numeric fields become 0 and missing strings become empty.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("deviceSN", deviceSN);

							myApplication.capi.getBabyInfo(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {
													BabyInfo babyInfo = new BabyInfo();
													// If obj is absent, optJSONObject gives null and the
													// next read throws. The catch at the end only
													// prints, and the handler gets no message.
													JSONObject obj = response
															.optJSONObject("obj");

													int index_id = obj
															.optInt("index_id");
													int sex = obj
															.optInt("sex");
													String face_picture_url = obj
															.optString("face_picture_url");
													int age = obj
															.optInt("age");
													String user_sid = obj
															.optString("user_sid");
													String name = obj
															.optString("name");
													String device_sid = obj
															.optString("device_sid");

													babyInfo.setAge(age);
													babyInfo.setDevice_sid(device_sid);
													babyInfo.setFace_picture_url(face_picture_url);
													babyInfo.setIndex_id(index_id);
													babyInfo.setName(name);
													babyInfo.setSex(sex);
													babyInfo.setUser_sid(user_sid);

													Message message = new Message();

													message.what = 303177745;
													message.obj = babyInfo;
													myHandler
															.sendMessage(message);
												} else {
													String description = response
															.optString("description");
													String error = response
															.optString("errorcode");
													HandleErrorCode(error);
													Message message = new Message();
													message.what = 303173649;
													message.obj = error;
													myHandler
															.sendMessage(message);
													if (description != null
															&& description
																	.trim()
																	.compareTo(
																			"") != 0) {
														mActivity
																.showToast(description);
													}
												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 获取机器人设备的信息
	 * 
	 * 
	 */
	public void getRobotDeviceInfo(final String deviceSN) throws Exception {
		// Passes obj as a raw JSONObject with 303178241, leaving field parsing to the handler. A
		// rejection sends 303174161 with the errorcode, and offline no message is sent.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("deviceSN", deviceSN);

							myApplication.capi.getRobotDeviceInfo(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {

													JSONObject obj = response
															.optJSONObject("obj");

													Message message = new Message();

													message.what = 303178241;
													message.obj = obj;
													myHandler
															.sendMessage(message);
												} else {

													String description = response
															.optString("description");
													String error = response
															.optString("errorcode");
													HandleErrorCode(error);
													Message message = new Message();
													message.what = 303174161;
													message.obj = error;
													myHandler
															.sendMessage(message);
													if (description != null
															&& description
																	.trim()
																	.compareTo(
																			"") != 0) {
														mActivity
																.showToast(description);
													}

												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 获取家庭用户列表
	 * 
	 * 
	 */
	public void getRobotUserList(final String deviceSN) throws Exception {
		// Lists the users bound to deviceSN and passes the raw JSONArray, possibly null, with
		// 303178273. A rejection sends 303173633 with the errorcode.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("deviceSN", deviceSN);

							myApplication.capi.getRobotUserList(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {

													JSONArray obj = response
															.optJSONArray("obj");

													Message message = new Message();

													message.what = 303178273;
													message.obj = obj;
													myHandler
															.sendMessage(message);
												} else {

													String description = response
															.optString("description");
													String error = response
															.optString("errorcode");
													HandleErrorCode(error);
													Message message = new Message();
													message.what = 303173633;
													message.obj = error;
													myHandler
															.sendMessage(message);
													if (description != null
															&& description
																	.trim()
																	.compareTo(
																			"") != 0) {
														mActivity
																.showToast(description);
													}

												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 家庭中添加新成员
	 * 
	 * 
	 */
	public void addFamilyMember(final String call, final String userid,
			final String deviceSN) throws Exception {
		// Adds userid to deviceSN under the name given in call. Success passes obj as a JSONArray,
		// or null if the reply holds anything else, with 269623841. A rejection sends 303169537
		// with the errorcode.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("call", call);
							params.put("userid", userid);
							params.put("deviceSN", deviceSN);

							myApplication.capi.addFamilyMember(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {

													JSONArray obj = response
															.optJSONArray("obj");

													Message message = new Message();

													message.what = 269623841;
													message.obj = obj;
													myHandler
															.sendMessage(message);
												} else {

													String description = response
															.optString("description");
													String error = response
															.optString("errorcode");
													HandleErrorCode(error);
													Message message = new Message();
													message.what = 303169537;
													message.obj = error;
													myHandler
															.sendMessage(message);
													if (description != null
															&& description
																	.trim()
																	.compareTo(
																			"") != 0) {
														mActivity
																.showToast(description);
													}

												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});
						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851456;
						
						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 管理员解除用户与该机器人的绑定
	 * 
	 * 
	 */
	public void forceDisBindingDevice(final String deviceSN,
			final String userid) throws Exception {
		// Removes userid's binding from deviceSN; success sends 269619745. Its rejection code
		// 303169536 equals updateBabyInfo's success code. A handler receiving both can tell them
		// apart by obj: here it is the errorcode string, there it is null.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("deviceSN", deviceSN);
							params.put("userid", userid);

							myApplication.capi.forceDisBindingDevice(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {
													Message message = new Message();

													message.what = 269619745;
													myHandler
															.sendMessage(message);

												} else {

													String description = response
															.optString("description");
													String error = response
															.optString("errorcode");
													HandleErrorCode(error);
													Message message = new Message();
													message.what = 303169536;
													message.obj = error;
													myHandler
															.sendMessage(message);
													if (description != null
															&& description
																	.trim()
																	.compareTo(
																			"") != 0) {
														mActivity
																.showToast(description);
													}

												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851456;
						
						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 获取回忆拍照列表
	 * 
	 * 
	 */
	public void getPictureList(final String deviceSN, final String beginTime,
			final String finishTime, final int pageNo, final int pageRows)
			throws Exception {
		// Pages through the photos of deviceSN between beginTime and finishTime. pageNo and
		// pageRows are added as ints via put, unlike getAudioList, which sends them as strings via
		// add.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("deviceSN", deviceSN);
							params.put("beginTime", beginTime);
							params.put("finishTime", finishTime);
							params.put("pageNo", pageNo);
							params.put("pageRows", pageRows);

							myApplication.capi.getPictureList(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {

													// getJSONObject throws when obj is missing. The
													// catch only prints, so a successful reply without
													// obj produces no handler message.
													JSONObject obj = response
															.getJSONObject("obj");

													Message message = new Message();

													message.what = 268436001;
													message.obj = obj;
													myHandler
															.sendMessage(message);
												} else {

													String error = response
															.optString("errorcode");
													HandleErrorCode(error);
													Message message = new Message();
													// A rejection sends 268435456 with the errorcode; no
													// description toast is shown.
													message.what = 268435456;
													message.obj = error;
													myHandler
															.sendMessage(message);
												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						// Offline, the handler gets 16851473, the same code the other list loaders
						// use.
						Message message = new Message();
						message.what = 16851473;

						myHandler
								.sendMessage(message);
					}
				});

	}

	/**
	 * 获取友友记列表
	 * 
	 * 
	 */
	public void getVideoList(final String deviceSN, final String beginTime,
			final String finishTime, final int pageNo, final int pageRows)
			throws Exception {
		// Runs the same query as getPictureList, for videos. Success sends 268575265 with the obj
		// JSONObject, and a rejection sends 270668032 with the errorcode.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (deviceSN != null && !"".equals(deviceSN)) {

							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.put("deviceSN", deviceSN);
							params.put("beginTime", beginTime);
							params.put("finishTime", finishTime);
							params.put("pageNo", pageNo);
							params.put("pageRows", pageRows);

							myApplication.capi.getVideoList(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");

											try {
												if (success) {

													JSONObject obj = response
															.getJSONObject("obj");

													Message message = new Message();

													message.what = 268575265;
													message.obj = obj;
													myHandler
															.sendMessage(message);
												} else {

													String error = response
															.optString("errorcode");
													HandleErrorCode(error);
													Message message = new Message();
													message.what = 270668032;
													message.obj = error;
													myHandler
															.sendMessage(message);
												}

											} catch (Exception e) {

												e.printStackTrace();
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});

						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851473;

						myHandler
								.sendMessage(message);
					}
				});

	}

	/**
	 * 删除回忆 照片列表
	 * 
	 * @param did
	 */
	public void removePictures(final String did) throws Exception {
		// Sends a single did value. Success sends 302121505 without payload, and a rejection sends
		// 268566530 with the errorcode, followed by the optional toast.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.put("did", did);

						myApplication.capi.removePictures(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");

										try {
											if (success) {

												Message message = new Message();

												message.what = 302121505;

												myHandler
														.sendMessage(message);
											} else {

												String description = response
														.optString("description");
												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												Message message = new Message();
												message.what = 268566530;
												message.obj = error;
												myHandler
														.sendMessage(message);
												if (description != null
														&& description.trim()
																.compareTo("") != 0) {
													mActivity
															.showToast(description);
												}

											}

										} catch (Exception e) {

											e.printStackTrace();
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});

					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});
	}

	/**
	 * 删除友友记列表
	 * 
	 * @param did
	 */
	public void removeVideos(final String did) throws Exception {
		// Counterpart of removePictures for videos, with codes 303170081 on success and 268566546
		// on rejection.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.put("did", did);

						myApplication.capi.removeVideos(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");

										try {
											if (success) {
												Message message = new Message();

												message.what = 303170081;
												myHandler
														.sendMessage(message);
											} else {

												String description = response
														.optString("description");
												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												Message message = new Message();
												message.what = 268566546;
												message.obj = error;
												myHandler
														.sendMessage(message);
												if (description != null
														&& description.trim()
																.compareTo("") != 0) {
													mActivity
															.showToast(description);
												}
											}

										} catch (Exception e) {

											e.printStackTrace();
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});

					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});
	}

	/**
	 * 获取最新版本信息
	 */
	public void getLastVersions() {
		// Asks for the latest version of type "1" and compares its version_code with the installed
		// one read by Utils.getVersionCode.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("type", "1");
						myApplication.capi.getLastVersions(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											JSONObject obj = response
													.optJSONObject("obj");
											int latestVersionCode = obj
													.optInt("version_code");
											int currentVersionCode = Utils
													.getVersionCode(mContext);

											Message message = new Message();
											// Only a strictly greater server code counts as an
											// update. With 12 from the server and 10 installed,
											// 268435473 is sent with obj. With 10 and 10, or a
											// missing version_code that optInt reads as 0,
											// 268505105 is sent without payload.
											if (latestVersionCode > currentVersionCode) {
												message.what = 268435473;
												message.obj = obj;

												myHandler
														.sendMessage(message);
											} else {
												message.what = 268505105;

												myHandler
														.sendMessage(message);
											}

										} else {

											String error = response
													.optString("errorcode");
											// A rejection sends 286330897 with the errorcode.
											// Offline, the handler gets 16851456 as well as the
											// toast.
											HandleErrorCode(error);

											Message message = new Message();
											message.what = 286330897;
											message.obj = error;
											myHandler
													.sendMessage(message);

										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851456;
						
						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 判断账号是否被注册
	 * 
	 * @param userid
	 */
	public void isRegister(final String userid) {
		// Looks up userid. A success reply is parsed the same way as getUserInfo into a
		// UserDetailInfo sent with 269553681, while a rejection sends 17895441 with the errorcode.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("userid", userid);
						myApplication.capi.isRegister(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											UserDetailInfo userDetailInfo = new UserDetailInfo();
											JSONObject obj = response
													.optJSONObject("obj");
											String userId = obj
													.optString("user_sid");
											String name = obj
													.optString("user_name");
											int sex = obj
													.optInt("sex");
											String facePictureUrl = obj
													.optString("face_picture_url");
											String phoneNo = obj
													.optString("user_id");

											userDetailInfo.setUser_sid(userId);
											userDetailInfo.setUser_name(name);
											userDetailInfo.setSex(sex);
											userDetailInfo
													.setFace_picture_url(facePictureUrl);
											userDetailInfo.setUser_id(phoneNo);

											Message message = new Message();
											message.what = 269553681;
											message.obj = userDetailInfo;
											myHandler
													.sendMessage(message);

										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);

											Message message = new Message();
											message.what = 17895441;
											message.obj = error;
											
											myHandler.sendMessage(message);

											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
						Message message = new Message();
						message.what = 16851456;
						
						myHandler.sendMessage(message);
					}
				});

	}

	/**
	 * 检查设备是否已被绑定
	 * 
	 * @param findcode
	 */
	public void checkIsBinding(final String findcode) {
		// Sends findcode under the key findCode and passes obj as a string with 286392592. A
		// rejection sends 2232593 with the errorcode and shows no toast.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("findCode", findcode);
						myApplication.capi.checkIsBinding(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											String obj = response
													.optString("obj");

											Message message = new Message();
											message.what = 286392592;
											message.obj = obj;
											
											myHandler.sendMessage(message);

										} else {

											String error = response
													.optString("errorcode");

											HandleErrorCode(error);

											Message message = new Message();
											message.what = 2232593;
											message.obj = error;
											
											myHandler.sendMessage(message);

										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 获取指定类型的参数列表
	 * 
	 * @param type
	 */
	public void getParamList(final String type) {
		// Fetches the parameter list of one param_type and passes it as a JSONArray with
		// 286396688. A rejection sends 1184017 with the errorcode, followed by the optional
		// description toast.
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("param_type", type);
						myApplication.capi.getParamList(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											JSONArray obj = response
													.optJSONArray("obj");

											Message message = new Message();
											message.what = 286396688;
											message.obj = obj;
											myHandler
													.sendMessage(message);

										} else {
											String description = response
													.optString("description");
											String error = response
													.optString("errorcode");
											HandleErrorCode(error);

											Message message = new Message();
											message.what = 1184017;
											message.obj = error;
											myHandler
													.sendMessage(message);

											if (description != null
													&& description.trim()
															.compareTo("") != 0) {
												mActivity
														.showToast(description);
											}
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * Records a photo from the PictureDetailInfo: url, taker id and name, take time and
	 * device_sid. Success sends 538054928 and a rejection sends 303173905, neither with a payload.
	 */
	public void uploadPictureInfo(final PictureDetailInfo did) {
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("url", did.getUrl());
						params.add("takerid", did.getTakerid());
						params.add("takername", did.getTakername());
						params.add("taketime", did.getTaketime());
						params.add("device_sid", did.getDevice_sid());

						myApplication.capi.uploadPictureInfo(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											Message message = new Message();
											message.what = 538054928;
											myHandler
													.sendMessage(message);
										} else {

											String error = response
													.optString("errorcode");

											HandleErrorCode(error);

											Message message = new Message();
											message.what = 303173905;
											myHandler
													.sendMessage(message);
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * Sends the same five fields as uploadPictureInfo, read from a VedioDetailInfo. Success sends
	 * 554832144 and a rejection sends 303178001.
	 */
	public void uploadVideoInfo(final VedioDetailInfo did) {
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("url", did.getUrl());
						params.add("takerid", did.getTakerid());
						params.add("takername", did.getTakername());
						params.add("taketime", did.getTaketime());
						params.add("device_sid", did.getDevice_sid());
						myApplication.capi.uploadVideoInfo(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											Message message = new Message();
											message.what = 554832144;
											myHandler
													.sendMessage(message);
										} else {

											String error = response
													.optString("errorcode");

											HandleErrorCode(error);

											Message message = new Message();
											message.what = 303178001;
											myHandler
													.sendMessage(message);
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * Reports an audio entry by documentID and ipct_sid with a caller-chosen warn_type. Success
	 * sends 554832145 and a rejection sends 571613457, with no payload or toast.
	 */
	public void warningAudioOutOfLine(final String documentID,
			final String ipct_sid, final String warn_type) {
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (myApplication.capi == null) {
							myApplication.capi = new ConfigurationApi(mContext);
						}
						RequestParams params = getRequestParams();
						params.add("documentID", documentID);
						params.add("ipct_sid", ipct_sid);
						params.add("warn_type", warn_type);
						myApplication.capi.warningAudioOutOfLine(params,
								new JsonHttpResponseHandler(mContext) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										boolean success = response
												.optBoolean("success");
										if (success) {
											Message message = new Message();
											message.what = 554832145;
											myHandler
													.sendMessage(message);
										} else {

											String error = response
													.optString("errorcode");
											HandleErrorCode(error);
											Message message = new Message();
											message.what = 571613457;
											myHandler
													.sendMessage(message);
										}
										super.onSuccess(statusCode, headers,
												response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										mActivity.showToast("无法连接到网络，请检查网络连接");

										Message message = new Message();
										message.what = 16851456;
										
										myHandler.sendMessage(message);
										if (responseString != null)
											Log.e(TAG,
													"onFailure"
															+ responseString
																	.toString());
										super.onFailure(statusCode, headers,
												responseString, throwable);
									}

								});
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * Looks up a value for deviceSN and passes obj as a string with 554832417; a rejection sends
	 * 571613729. A null or empty devicesn skips the request.
	 */
	public void findIpByDeviceSn(final String devicesn) {
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (devicesn != null && !"".equals(devicesn)) {
							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.add("deviceSN", devicesn);
							myApplication.capi.findIpByDeviceSn(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");
											if (success) {
												String obj = response
														.optString("obj");
												Message message = new Message();
												message.what = 554832417;
												message.obj = obj;
												myHandler
														.sendMessage(message);

											} else {

												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												Message message = new Message();
												message.what = 571613729;
												myHandler
														.sendMessage(message);
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});
						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");

						// Offline, only VideoPlayerActivity and HomepageActivity contexts get
						// 16851456, and both branches send the same code. No showDialog call is
						// made here, unlike in most other methods.
						if (mContext != null
								&& mContext instanceof VideoPlayerActivity) {
							Message message = new Message();
							message.what = 16851456;
							
							myHandler.sendMessage(message);
						} else if (mContext != null
								&& mContext instanceof HomepageActivity) {
							Message message = new Message();
							message.what = 16851456;
							
							myHandler.sendMessage(message);
						}
					}
				});

	}

	/**
	 * Reads the device's storage figures into the same FileLimitSize shape as removeipct and sends
	 * it with 554836513. A rejection sends 538059297; a null or empty devicesn skips the request.
	 */
	public void getRobotSizeInfo(final String devicesn) {
		DecideNetWork.getInstance(mContext).isHaveNetwork(
				new NetWorkInterface() {

					@Override
					public void haveNetWork() {
						if (devicesn != null && !"".equals(devicesn)) {
							if (myApplication.capi == null) {
								myApplication.capi = new ConfigurationApi(
										mContext);
							}
							RequestParams params = getRequestParams();
							params.add("deviceSN", devicesn);
							myApplication.capi.getRobotSizeInfo(params,
									new JsonHttpResponseHandler(mContext) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											boolean success = response
													.optBoolean("success");
											if (success) {
												FileLimitSize fileLimitSize = new FileLimitSize();
												JSONObject obj = response
														.optJSONObject("obj");

												fileLimitSize.setAll_size(obj
														.optLong("all_size"));
												fileLimitSize.setDevice_sid(obj
														.optString("device_sid"));
												fileLimitSize
														.setEnglish_size(obj
																.optLong("english_size"));
												fileLimitSize
														.setMusic_size(obj
																.optLong("music_size"));
												fileLimitSize.setOdd_size(obj
														.optLong("odd_size"));
												fileLimitSize
														.setPoetry_size(obj
																.optLong("poetry_size"));
												fileLimitSize.setSong_size(obj
														.optLong("song_size"));
												fileLimitSize
														.setStd_english_size(obj
																.optLong("std_english_size"));
												fileLimitSize
														.setStd_music_size(obj
																.optLong("std_music_size"));
												fileLimitSize
														.setStd_poetry_size(obj
																.optLong("std_poetry_size"));
												fileLimitSize
														.setStd_song_size(obj
																.optLong("std_song_size"));
												fileLimitSize
														.setStd_story_size(obj
																.optLong("std_story_size"));
												fileLimitSize.setStory_size(obj
														.optLong("story_size"));

												Message message = new Message();
												message.what = 554836513;
												message.obj = fileLimitSize;
												myHandler
														.sendMessage(message);

											} else {

												String error = response
														.optString("errorcode");
												HandleErrorCode(error);
												Message message = new Message();
												message.what = 538059297;
												myHandler
														.sendMessage(message);
											}
											super.onSuccess(statusCode,
													headers, response);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											mActivity
													.showToast("无法连接到网络，请检查网络连接");

											Message message = new Message();
											message.what = 16851456;
											
											myHandler.sendMessage(message);
											if (responseString != null)
												Log.e(TAG,
														"onFailure"
																+ responseString
																		.toString());
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
										}

									});
						}
					}

					@Override
					public void noNetWork() {
						mActivity.showToast("无法连接到网络，请检查网络连接");
						mActivity.showDialog(false, "", false);
					}
				});

	}

	/**
	 * 自动登陆
	 */
	private void AutoLog() {
		// Logs in again without user input. It reads the userName and password saved in shared
		// preferences, replaces capi with a new ConfigurationApi and calls login. Nothing is sent
		// to the handler: success only refreshes myApplication.user, and the request that met the
		// expired session is not repeated.
		Log.e("cookie失效，自动登录", "开始自动登录 ");
		myApplication.capi = new ConfigurationApi(mContext);
		// The stored values are sent as read, without checks.
		final String userName = SharedPreferencesTools.getInstance(mContext)
				.readSharedPreferences("userName");
		final String userPassword = SharedPreferencesTools.getInstance(mContext)
				.readSharedPreferences("password");

		RequestParams params = getRequestParams();
		params.add("userid", userName);
		params.add("password", userPassword);
		myApplication.capi.login(params, new JsonHttpResponseHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					boolean success = response.optBoolean("success");
					if (success) {
						User user = new User();
						JSONObject obj = response.getJSONObject("obj");
						String userSid = obj.optString("user_sid");
						String userName = obj.optString("user_name");
						String userId = obj.optString("user_id");
						String userPassword = obj.optString("user_passwd");
						int userStatus = obj.optInt("user_status");
						String userRegionid = obj.optString("user_regionid");
						String userLevel = obj.optString("user_level");

						user.setUserId(userId);
						user.setUserLevel(userLevel);
						user.setUserName(userName);
						user.setUserPassword(userPassword);
						user.setUserRegionid(userRegionid);
						user.setUserSid(userSid);
						user.setUserStatus(userStatus);

						myApplication.user = user;
						Log.e("cookie失效，自动登录", "自动登录成功");
					} else {
						String description = response.optString("description");
						String error = response.optString("errorcode");
						// A failed auto-login still goes through HandleErrorCode. A logout or
						// unbinding code therefore reaches the screen the same way it would from
						// any other request.
						HandleErrorCode(error);
						if (description != null
								&& description.trim().compareTo("") != 0) {
							mActivity.showToast(description);
						}
						Log.e("cookie失效，自动登录", "自动登录失败");
					}
				} catch (JSONException e) {

					Log.e("cookie失效，自动登录", "自动登录失败");
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e("cookie失效，自动登录", "自动登录失败");
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});

	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links, and requires file
	 * to lie strictly below base. With base /s/Robot, /s/Robot/video/a.mp4 passes, while
	 * /s/Robot/video/../../a.mp4 resolves to /s/a.mp4 and fails. /s/RobotX/a fails because the
	 * separator is appended, and base itself fails too. An IOException while resolving counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Handles server error codes and is called from most rejection branches, usually before the
	 * handler message is sent. "30100002" calls errorLog, "30500007" shows the unbinding toast and
	 * calls BondingError, and "30100001" starts AutoLog. Any other value does nothing, including
	 * the empty string optString gives for a missing errorcode. The first two cases need
	 * mActivity.
	 */
	public void HandleErrorCode(String error) {
		if (("30100002").equals(error)) {
			Log.e(TAG, "30100002");
			mActivity.errorLog();
		} else if ("30500007".equals(error)) {
			Log.e(TAG, "30500007");
			mActivity.showToast("当前所连机器人已被管理员解绑");
			mActivity.BondingError();
		} else if ("30100001".equals(error)) {
			AutoLog();
		}
	}
}
