/*
 * Mutable record for one audio or pushed item: title, creation time, creator, content text,
 * status, id and two int flags, with one getter and setter per field and no checks.
 */
package com.hl.robot.domains;

public class InterestStudyAudioDetailInfo {

    // 推送标题ro音频标题
    private String inc_title;
    // 创建时间
    private String inc_creattime;
    // 创建者
    private String inc_creator;
    // 内容
    private String inc_content;
    // 状态
    private int inc_status;
    /**
     * The id is a String, unlike the int status and flags.
     */
    private String inc_sid;
    /**
     * Approval flag and source type are raw ints, 0 until set, with no range checks.
     */
    private int inc_isapprove;
    private int inc_sourcetype;

    public int getInc_sourcetype() {
        return inc_sourcetype;
    }

    public void setInc_sourcetype(int inc_sourcetype) {
        this.inc_sourcetype = inc_sourcetype;
    }

    public int getInc_isapprove() {
        return inc_isapprove;
    }

    public void setInc_isapprove(int inc_isapprove) {
        this.inc_isapprove = inc_isapprove;
    }

    public String getInc_sid() {
        return inc_sid;
    }

    public void setInc_sid(String inc_sid) {
        this.inc_sid = inc_sid;
    }

    public String getInc_title() {
        return inc_title;
    }

    public void setInc_title(String inc_title) {
        this.inc_title = inc_title;
    }

    public String getInc_content() {
        return inc_content;
    }

    public void setInc_content(String inc_content) {
        this.inc_content = inc_content;
    }

    public String getInc_creator() {
        return inc_creator;
    }

    public void setInc_creator(String inc_creator) {
        this.inc_creator = inc_creator;
    }

    /**
     * Creation time is kept as text as given and not parsed here.
     */
    public String getInc_creattime() {
        return inc_creattime;
    }

    public void setInc_creattime(String inc_creattime) {
        this.inc_creattime = inc_creattime;
    }

    public int getInc_status() {
        return inc_status;
    }

    public void setInc_status(int inc_status) {
        this.inc_status = inc_status;
    }

}
