/*
 * Serializable record for one photo: full and small image addresses, device, taker and owner ids,
 * times, file name, status codes, a local path and a selection flag, each behind a getter and
 * setter.
 */
package com.hl.robot.domains;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure and adding
 * or removing a field changes it.
 */
public class PictureDetailInfo implements Serializable {

    /**
     * small_url is a separate address from url and is set independently of it.
     */
    private String small_url;
    // 设备号
    private String device_sid;
    // 拍摄时间
    private String taketime;
    // 拍摄人
    private String takername;
    /**
     * isapprove and status are int codes that read 0 until set.
     */
    private int isapprove;
    // 相片URL
    private String url;
    // 相片拍照ID
    private String takerid;
    // picture_sid
    private String picture_sid;
    // 状态?
    private int status;
    // file_name
    private String file_name;
    // 拥有者
    private String owner_sid;
    // 更新时间
    private String update_time;
    /**
     * local_path is independent of the url fields; nothing in this class keeps them consistent.
     */
    private String local_path;

    /**
     * Selection state kept alongside the server fields; it is not transient, so it is serialized
     * with them, and it starts false.
     */
    private boolean isselect;


    public String getSmall_url() {
        return small_url;
    }

    public void setSmall_url(String small_url) {
        this.small_url = small_url;
    }

    public String getTaketime() {
        return taketime;
    }

    public void setTaketime(String taketime) {
        this.taketime = taketime;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDevice_sid() {
        return device_sid;
    }

    public void setDevice_sid(String device_sid) {
        this.device_sid = device_sid;
    }

    public String getOwner_sid() {
        return owner_sid;
    }

    public void setOwner_sid(String owner_sid) {
        this.owner_sid = owner_sid;
    }

    public String getTakerid() {
        return takerid;
    }

    public void setTakerid(String takerid) {
        this.takerid = takerid;
    }

    public String getTakername() {
        return takername;
    }

    public void setTakername(String takername) {
        this.takername = takername;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsapprove() {
        return isapprove;
    }

    public void setIsapprove(int isapprove) {
        this.isapprove = isapprove;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getPicture_sid() {
        return picture_sid;
    }

    public void setPicture_sid(String picture_sid) {
        this.picture_sid = picture_sid;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    /**
     * isIsselect follows the JavaBean is-prefix for boolean accessors on a field already named
     * isselect.
     */
    public boolean isIsselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }


}
