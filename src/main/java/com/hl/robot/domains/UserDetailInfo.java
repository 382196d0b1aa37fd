/*
 * Mutable record for one user account: zone id, device type, sex, avatar URL and local avatar
 * path, birthday, level, region, name, id, password, status and encrypted id, each with a getter
 * and setter and no logic.
 */
package com.hl.robot.domains;

public class UserDetailInfo {

    /**
     * mobile_zoneid is a String stored as given.
     */
    private String mobile_zoneid;
    // 设备类型
    private int device_type;
    // 性别
    private int sex;
    //用户头像图片的网络地址
    private String face_picture_url;
    //用户头像图片在本地的保存地址
    private String localpath_url;
    // 生日
    private String birthday;
    // 等级
    private String user_level;
    // 地区Id
    private String user_regionid;
    /**
     * user_name, user_id and user_passwd are plain Strings, null until set, and held in whatever
     * form the caller supplies.
     */
    private String user_name;
    private String user_id;
    private String user_passwd;
    // 状态
    private int user_status;
    // 用户加密ID
    private String user_sid;


    public String getMobile_zoneid() {
        return mobile_zoneid;
    }

    public void setMobile_zoneid(String mobile_zoneid) {
        this.mobile_zoneid = mobile_zoneid;
    }

    /**
     * int fields such as device_type, sex and user_status read 0 until set, so 0 also stands for
     * unset.
     */
    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * face_picture_url and localpath_url are set independently, and this class does not keep them
     * in step.
     */
    public String getFace_picture_url() {
        return face_picture_url;
    }

    public void setFace_picture_url(String face_picture_url) {
        this.face_picture_url = face_picture_url;
    }

    /**
     * birthday is text as set and is not parsed into a date.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * user_level is a String while user_status and device_type are ints, so they are compared in
     * different ways.
     */
    public String getUser_level() {
        return user_level;
    }

    public void setUser_level(String user_level) {
        this.user_level = user_level;
    }

    public String getUser_regionid() {
        return user_regionid;
    }

    public void setUser_regionid(String user_regionid) {
        this.user_regionid = user_regionid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_passwd() {
        return user_passwd;
    }

    public void setUser_passwd(String user_passwd) {
        this.user_passwd = user_passwd;
    }

    public int getUser_status() {
        return user_status;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
    }

    public String getUser_sid() {
        return user_sid;
    }

    public void setUser_sid(String user_sid) {
        this.user_sid = user_sid;
    }

    public String getLocalpath_url() {
        return localpath_url;
    }

    public void setLocalpath_url(String localpath_url) {
        this.localpath_url = localpath_url;
    }


}
