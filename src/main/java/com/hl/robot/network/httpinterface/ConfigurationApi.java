/*
 * Reads a base address and one relative path per endpoint from the configure.properties asset,
 * then sends POST requests to the addresses built from them on behalf of callers. The constructor
 * does all the setup. It creates one HTTP client, attaches a cookie store to it, and fills every
 * address field. Each public endpoint method joins the base with its own path through getAbsolute,
 * then hands the caller's params and response handler to the client's post. These methods return
 * nothing, so results reach the caller only through the handler. The fields are written only in
 * the constructor.
 */
package com.hl.robot.network.httpinterface;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.hl.robot.network.httpapi.AsyncHttpClient;
import com.hl.robot.network.httpapi.BinaryHttpResponseHandler;
import com.hl.robot.network.httpapi.JsonHttpResponseHandler;
import com.hl.robot.network.httpapi.PersistentCookieStore;
import com.hl.robot.network.httpapi.RequestParams;
import com.hl.robot.utils.ReadAssets;

/**
 * 配置文件的IP地址
 */
public class ConfigurationApi {
    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Used only by the property reads in the constructor; no endpoint method touches it
     * afterwards.
     */
    private AssetManager assetManager = null;
    /**
     * One client per instance, and every endpoint method below goes through this same object.
     * cancleRequest also goes through it, so a cancel reaches requests sent by any of these
     * methods.
     */
    AsyncHttpClient client = null; // 网络请求客户端
    /**
     * Attached to the client in the constructor, so all requests from one instance share this
     * single cookie store, built from the constructor's context.
     */
    PersistentCookieStore cookieStore = null; // 请求cookies
    /**
     * 地址上下文
     */
    private String baseUrl;

    /**
     * Each field from here down holds only a relative path read from configure.properties;
     * getAbsolute adds baseUrl before use. A few field names are spelled differently from their
     * property keys, so match a field to the file by the key string in the constructor, not by the
     * field name.
     */
    private String LOGIN;
    private String LOGOUT;
    private String GETAUTHORCODE;

    private String REGISTERACCOUNT; //注册
    private String SENDSNCODE;
    private String UPDATEPASSWORD;
    private String FORGETPASSWORD;
    private String GETUSERINFO;
    private String GETDOCUMENTLIST;
    private String GETAUDIOLIST;
    private String UPLOAD;
    private String DOWNLOAD;
    private String REMOVEIPCT;
    private String REMOVEINE;
    private String SAVEINC;
    private String GETFXGCAUDIOLIST;
    private String SHARETOPLAZA;
    private String PLAZATOSHARE;

    private String GETUSERBINDINGROBOTLIST;

    private String GETAUTHORCODETOFORGET;

    private String UPDATEBABYINFO;
    private String UPDATEROBOTDEVICEINFO;
    private String GETBABYINFO;
    private String CONNECTIONROBOT;
    private String GETROBOTUSERLIST;
    private String ADDFAMILYMENBER;

    private String FORCEDISBINDINGDEVICE;

    private String GETROBOTDEVICEINFO;

    private String UPDATEUSERINFO;

    private String GETPICTURELIST;
    private String GETLATESTVERSION;
    private String CHANGERELATIONNAME;
    private String REMOVEPICTURES;
    private String ISREGISTER;
    private String APPVOLUMEUPLOADINFO;
    private String GETRECORDUIINFO;
    private String CHECKISBINDING;
    private String GETPARAMLIST;
    private String UPDATEROBOTNAME;
    private String UPLOADPICTUREINFO;
    private String UPLOADVIDEOINFO;
    private String GETVIDEOLIST;
    private String REMOVEVIDEO;
    private String WARNINGAUDIOOUTOFLINE;
    private String FINDIDBYDEVICESN;

    private String GETROBOTSIZEINFO;

    /**
     * Builds the full address by plain string concatenation with no separator added, so any slash
     * between base and path must already be in the property values. For example, a base of "A/"
     * and a path of "login" give "A/login", while "A" and "login" give "Alogin". If either field
     * is null, Java concatenation puts the text "null" in its place instead of throwing. The
     * method is package-private, so other classes in this package can use it too.
     */
    String getAbsolute(String url) {
        return this.baseUrl + url;
    }

    /**
     * Needs a Context for both the cookie store and the asset manager. Every address field is
     * assigned before the constructor returns, so any endpoint method can be called as soon as the
     * object exists.
     */
    public ConfigurationApi(Context context) {
        this.client = new AsyncHttpClient();
        this.cookieStore = new PersistentCookieStore(context);
        // The store is attached before any field is read or any request can be made, so no request
        // from this instance goes out without it.
        this.client.setCookieStore(cookieStore);
        Log.e(TAG, "创建网络对象...");

        // Fetched once and reused for every readAssets call below, together with the same context
        // and the same file name.
        assetManager = context.getAssets();
        // Every value below comes from the same asset file, looked up by the key in the last
        // argument. That key string is the only link between a field and its line in the file, so
        // renaming a key in the file means changing it here as well.
        baseUrl = ReadAssets.readAssets(context, assetManager, "configure.properties", "baseUrl");
        // The remaining lines follow this same pattern, one field per endpoint method.
        LOGIN = ReadAssets.readAssets(context, assetManager, "configure.properties", "login");
        LOGOUT = ReadAssets.readAssets(context, assetManager, "configure.properties", "logout");
        GETAUTHORCODE = ReadAssets.readAssets(context, assetManager, "configure.properties", "getAuthorCode");
        REGISTERACCOUNT = ReadAssets.readAssets(context, assetManager, "configure.properties", "registerAccount");
        SENDSNCODE = ReadAssets.readAssets(context, assetManager, "configure.properties", "sendSncode");
        UPDATEPASSWORD = ReadAssets.readAssets(context, assetManager, "configure.properties", "updatePassword");
        FORGETPASSWORD = ReadAssets.readAssets(context, assetManager, "configure.properties", "forgetPassword");
        GETUSERINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "getUserInfo");
        GETDOCUMENTLIST = ReadAssets.readAssets(context, assetManager, "configure.properties", "getDocumentList");
        GETAUDIOLIST = ReadAssets.readAssets(context, assetManager, "configure.properties", "getAudioList");
        UPLOAD = ReadAssets.readAssets(context, assetManager, "configure.properties", "upload");
        DOWNLOAD = ReadAssets.readAssets(context, assetManager, "configure.properties", "download");
        REMOVEIPCT = ReadAssets.readAssets(context, assetManager, "configure.properties", "removeipct");
        // REMOVEINE is filled from the key "removeinc", and removeinc() posts to it.
        REMOVEINE = ReadAssets.readAssets(context, assetManager, "configure.properties", "removeinc");
        SAVEINC = ReadAssets.readAssets(context, assetManager, "configure.properties", "saveinc");
        GETFXGCAUDIOLIST = ReadAssets.readAssets(context, assetManager, "configure.properties", "getfxgcAudioList");
        SHARETOPLAZA = ReadAssets.readAssets(context, assetManager, "configure.properties", "shareToPlaza");
        PLAZATOSHARE = ReadAssets.readAssets(context, assetManager, "configure.properties", "plazaToShare");
        GETUSERBINDINGROBOTLIST = ReadAssets.readAssets(context, assetManager, "configure.properties", "getUserBindingRobotList");
        GETAUTHORCODETOFORGET = ReadAssets.readAssets(context, assetManager, "configure.properties", "getAuthorCodeToForget");

        UPDATEBABYINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "updateBabyInfo");
        UPDATEROBOTDEVICEINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "updateRobotDeviceInfo");
        GETBABYINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "getBabyInfo");
        CONNECTIONROBOT = ReadAssets.readAssets(context, assetManager, "configure.properties", "connectionRobot");
        GETROBOTUSERLIST = ReadAssets.readAssets(context, assetManager, "configure.properties", "getRobotUserList");
        // ADDFAMILYMENBER is filled from the key "addFamilyMember" and used by addFamilyMember().
        ADDFAMILYMENBER = ReadAssets.readAssets(context, assetManager, "configure.properties", "addFamilyMember");


        FORCEDISBINDINGDEVICE = ReadAssets.readAssets(context, assetManager, "configure.properties", "forceDisBindingDevice");

        GETROBOTDEVICEINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "getRobotDeviceInfo");

        UPDATEUSERINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "updateUserInfo");

        GETPICTURELIST = ReadAssets.readAssets(context, assetManager, "configure.properties", "getPictureList");
        // GETLATESTVERSION is filled from the key "getLastVersions" and used by getLastVersions().
        GETLATESTVERSION = ReadAssets.readAssets(context, assetManager, "configure.properties", "getLastVersions");
        CHANGERELATIONNAME = ReadAssets.readAssets(context, assetManager, "configure.properties", "changeRelationName");
        REMOVEPICTURES = ReadAssets.readAssets(context, assetManager, "configure.properties", "removePictures");
        ISREGISTER = ReadAssets.readAssets(context, assetManager, "configure.properties", "isRegister");
        APPVOLUMEUPLOADINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "appVolumeUploadInfo");
        GETRECORDUIINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "getRecordUIInfo");
        CHECKISBINDING = ReadAssets.readAssets(context, assetManager, "configure.properties", "checkIsBinding");
        GETPARAMLIST = ReadAssets.readAssets(context, assetManager, "configure.properties", "getParamList");
        UPDATEROBOTNAME = ReadAssets.readAssets(context, assetManager, "configure.properties", "updateRobotName");
        UPLOADPICTUREINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "uploadPictureInfo");
        UPLOADVIDEOINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "uploadVideoInfo");
        GETVIDEOLIST = ReadAssets.readAssets(context, assetManager, "configure.properties", "getVideoList");
        // REMOVEVIDEO is filled from the key "removeVideos" and used by removeVideos().
        REMOVEVIDEO = ReadAssets.readAssets(context, assetManager, "configure.properties", "removeVideos");
        WARNINGAUDIOOUTOFLINE = ReadAssets.readAssets(context, assetManager, "configure.properties", "warningAudioOutOfLine");
        // FINDIDBYDEVICESN is filled from the key "findIpByDeviceSn" and used by
        // findIpByDeviceSn().
        FINDIDBYDEVICESN = ReadAssets.readAssets(context, assetManager, "configure.properties", "findIpByDeviceSn");
        GETROBOTSIZEINFO = ReadAssets.readAssets(context, assetManager, "configure.properties", "getRobotSizeInfo");
    }

    /**
     * Forwards to the shared client's cancelRequests with the given context and flag, both passed
     * through unchanged. The context here is whatever the caller supplies and need not be the one
     * given to the constructor.
     */
    public void cancleRequest(Context context, Boolean mayInterruptIfRunning) {
        client.cancelRequests(context, mayInterruptIfRunning);
        // Written right after cancelRequests returns, whatever that call did.
        Log.e("取消请求", "成功");
    }

    /**
     * 登录
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void login(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // Every endpoint method below follows this shape: resolve the full address from the stored
        // path, then post the caller's params. The server's answer comes back only through
        // jsonHttpResponseHandler, since the method returns nothing.
        client.post(this.getAbsolute(LOGIN), params, jsonHttpResponseHandler);
    }

    /**
     * 退出登录
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void logout(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // Goes through the same client, and so the same cookie store, as login.
        client.post(this.getAbsolute(LOGOUT), params, jsonHttpResponseHandler);
    }

    /**
     * 获得授权码
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getAuthorCode(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // Posts to the path from the key "getAuthorCode"; getAuthorCodeToForget below uses a
        // separately configured path.
        client.post(this.getAbsolute(GETAUTHORCODE), params, jsonHttpResponseHandler);
    }

    /**
     * Same shape as getAuthorCode, but posts to the path read from the key
     * "getAuthorCodeToForget".
     */
    public void getAuthorCodeToForget(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETAUTHORCODETOFORGET), params, jsonHttpResponseHandler);
    }

    /**
     * 注册
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void registerAccount(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(REGISTERACCOUNT), params, jsonHttpResponseHandler);
    }

    /**
     * 注册页发送授权码
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void sendSncode(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // The path comes from the key "sendSncode", which is separate from registerAccount's path.
        client.post(this.getAbsolute(SENDSNCODE), params, jsonHttpResponseHandler);
    }

    /**
     * 修改密码
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void updatePassword(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(UPDATEPASSWORD), params, jsonHttpResponseHandler);
    }

    /**
     * 忘记密码
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void forgetPassword(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // forgetPassword and updatePassword post to different addresses, taken from the keys
        // "forgetPassword" and "updatePassword".
        client.post(this.getAbsolute(FORGETPASSWORD), params, jsonHttpResponseHandler);
    }

    /**
     * 修改用户信息
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void updateUserInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(UPDATEUSERINFO), params, jsonHttpResponseHandler);
    }

    /**
     * 查询用户信息
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getUserInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETUSERINFO), params, jsonHttpResponseHandler);
    }

    /**
     * 获取用户绑定的机器人列表
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getUserBindingRobotList(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // The path comes from the key "getUserBindingRobotList".
        client.post(this.getAbsolute(GETUSERBINDINGROBOTLIST), params, jsonHttpResponseHandler);
    }

    /**
     * 获取文档列表
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getDocumentList(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETDOCUMENTLIST), params, jsonHttpResponseHandler);
    }

    /**
     * 获取互动点UI信息列表
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getRecordUIInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETRECORDUIINFO), params, jsonHttpResponseHandler);
    }

    /**
     * 获取录音列表
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getAudioList(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETAUDIOLIST), params, jsonHttpResponseHandler);
    }

    /**
     * Posts to the path from the key "getfxgcAudioList", which is separate from getAudioList's
     * path.
     */
    public void getfxgcAudioList(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETFXGCAUDIOLIST), params, jsonHttpResponseHandler);
    }

    /**
     * 删除互动点UI文件信息
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void removeipct(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(REMOVEIPCT), params, jsonHttpResponseHandler);
    }

    /**
     * 删除音频文件
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void removeinc(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // Uses REMOVEINE, the field set from the key "removeinc".
        client.post(this.getAbsolute(REMOVEINE), params, jsonHttpResponseHandler);
    }

    /**
     * 上传
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void upload(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // Takes only params and a JSON handler, so any content to upload has to travel inside
        // params.
        client.post(this.getAbsolute(UPLOAD), params, jsonHttpResponseHandler);
    }

    /**
     * 音量相关信息
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void appVolumeUploadInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(APPVOLUMEUPLOADINFO), params, jsonHttpResponseHandler);
    }

    /**
     * 录音分享到广场
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void shareToPlaza(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(SHARETOPLAZA), params, jsonHttpResponseHandler);
    }

    /**
     * 取消分享
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void plazaToShare(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(PLAZATOSHARE), params, jsonHttpResponseHandler);
    }

    /**
     * 录音文件另存为
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void saveinc(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(SAVEINC), params, jsonHttpResponseHandler);
    }

    /**
     * The only method here that takes a BinaryHttpResponseHandler instead of a JSON one. It is
     * still sent as a POST with params, like every other endpoint.
     */
    public void download(RequestParams params, BinaryHttpResponseHandler binaryHttpResponseHandler) {
        client.post(this.getAbsolute(DOWNLOAD), params, binaryHttpResponseHandler);
    }

    /**
     * 修改孩子信息
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void updateBabyInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(UPDATEBABYINFO), params, jsonHttpResponseHandler);
    }

    /**
     * 修改机器人
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void updateRobotDeviceInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(UPDATEROBOTDEVICEINFO), params, jsonHttpResponseHandler);
    }

    /**
     * 修改机器人昵称
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void updateRobotName(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // updateRobotName and updateRobotDeviceInfo post to separate paths, from the keys
        // "updateRobotName" and "updateRobotDeviceInfo".
        client.post(this.getAbsolute(UPDATEROBOTNAME), params, jsonHttpResponseHandler);
    }

    /**
     * 用户修改关系名称
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void changeRelationName(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(CHANGERELATIONNAME), params, jsonHttpResponseHandler);
    }

    /**
     * The path comes from the key "getBabyInfo"; updateBabyInfo posts to its own, separately
     * configured path.
     */
    public void getBabyInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETBABYINFO), params, jsonHttpResponseHandler);
    }

    /**
     * 绑定机器人
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void connectionRobot(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(CONNECTIONROBOT), params, jsonHttpResponseHandler);
    }

    /**
     * 获取机器人用户列表
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getRobotUserList(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETROBOTUSERLIST), params, jsonHttpResponseHandler);
    }

    /**
     * 添加家庭成员
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void addFamilyMember(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(ADDFAMILYMENBER), params, jsonHttpResponseHandler);
    }

    /**
     * 解绑机器人
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void forceDisBindingDevice(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // The path comes from the key "forceDisBindingDevice".
        client.post(this.getAbsolute(FORCEDISBINDINGDEVICE), params, jsonHttpResponseHandler);
    }

    /**
     * 查询机器人信息
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getRobotDeviceInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETROBOTDEVICEINFO), params, jsonHttpResponseHandler);
    }

    /**
     * 查询图片列表
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getPictureList(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETPICTURELIST), params, jsonHttpResponseHandler);
    }

    /**
     * 查询视频列表
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getVideoList(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETVIDEOLIST), params, jsonHttpResponseHandler);
    }

    /**
     * 删除选择的图片
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void removePictures(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(REMOVEPICTURES), params, jsonHttpResponseHandler);
    }

    /**
     * 删除选择的视频
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void removeVideos(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // Uses REMOVEVIDEO, the field set from the key "removeVideos".
        client.post(this.getAbsolute(REMOVEVIDEO), params, jsonHttpResponseHandler);
    }

    /**
     * Uses GETLATESTVERSION, the field set from the key "getLastVersions".
     */
    public void getLastVersions(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETLATESTVERSION), params, jsonHttpResponseHandler);
    }

    /**
     * 查询手机号是否已存在
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void isRegister(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // The path comes from the key "isRegister". It is posted through the same client as
        // registerAccount, but to a different address.
        client.post(this.getAbsolute(ISREGISTER), params, jsonHttpResponseHandler);
    }

    /**
     * 判断机器人是否已绑定
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void checkIsBinding(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // The path comes from the key "checkIsBinding", which is separate from connectionRobot's
        // path.
        client.post(this.getAbsolute(CHECKISBINDING), params, jsonHttpResponseHandler);
    }

    /**
     * 查询按钮控制类
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getParamList(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(GETPARAMLIST), params, jsonHttpResponseHandler);
    }

    /**
     * 上传拍照信息
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void uploadPictureInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(UPLOADPICTUREINFO), params, jsonHttpResponseHandler);
    }

    /**
     * 上传录像信息
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void uploadVideoInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(UPLOADVIDEOINFO), params, jsonHttpResponseHandler);
    }

    /**
     * 提示互动次数离线
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void warningAudioOutOfLine(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        client.post(this.getAbsolute(WARNINGAUDIOOUTOFLINE), params, jsonHttpResponseHandler);
    }

    /**
     * 根据设备序列号获取ip
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void findIpByDeviceSn(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // Uses FINDIDBYDEVICESN, the field set from the key "findIpByDeviceSn".
        client.post(this.getAbsolute(FINDIDBYDEVICESN), params, jsonHttpResponseHandler);
    }

    /**
     * 获取存储空间的上限和使用量
     *
     * @param params
     * @param jsonHttpResponseHandler
     */
    public void getRobotSizeInfo(RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // The path comes from the key "getRobotSizeInfo", the last field the constructor fills.
        client.post(this.getAbsolute(GETROBOTSIZEINFO), params, jsonHttpResponseHandler);
    }
}
