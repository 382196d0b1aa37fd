/*
 * Mutable record for one child's profile: ids, sex, age, name, device id and both a remote and a
 * local avatar location, with one getter and setter per field and no other logic.
 */
package com.hl.robot.domains;

//宝宝信息
public class BabyInfo {

    // 宝宝uid
    private int index_id;
    // 宝宝性别
    private int sex;
    // 宝宝头像地址
    private String face_picture_url;
    // 用户sid
    private String user_sid;
    // 年龄
    private int age;
    // 宝宝名字
    private String name;
    // 宝宝设备号
    private String device_sid;
    //宝宝头像本地坐标
    private String local_picture_url;

    /**
     * index_id is an int while user_sid and device_sid are Strings, so these ids are compared in
     * different ways.
     */
    public int getIndex_id() {
        return index_id;
    }

    public void setIndex_id(int index_id) {
        this.index_id = index_id;
    }

    /**
     * sex and age read 0 until set, so 0 cannot be told apart from an unset value.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * The remote and local avatar fields are independent; setting one leaves the other unchanged.
     */
    public String getFace_picture_url() {
        return face_picture_url;
    }

    public void setFace_picture_url(String face_picture_url) {
        this.face_picture_url = face_picture_url;
    }

    public String getUser_sid() {
        return user_sid;
    }

    public void setUser_sid(String user_sid) {
        this.user_sid = user_sid;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDevice_sid() {
        return device_sid;
    }

    public void setDevice_sid(String device_sid) {
        this.device_sid = device_sid;
    }

    public String getLocal_picture_url() {
        return local_picture_url;
    }

    public void setLocal_picture_url(String local_picture_url) {
        this.local_picture_url = local_picture_url;
    }

}
