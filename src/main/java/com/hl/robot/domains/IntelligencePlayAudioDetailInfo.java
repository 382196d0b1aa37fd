/*
 * Mutable record for one audio item: title, length, creator, creation time, url, status, id and
 * two int flags, each with a plain getter and setter and no validation.
 */
package com.hl.robot.domains;

/**
 * 智能陪伴 音 详细信息
 */
public class IntelligencePlayAudioDetailInfo {

    // 标题
    private String ipct_title;
    // 音频时长
    private String ipct_length;
    // 音频作者
    private String ipct_creator;
    // 创建时间
    private String ipct_creattime;
    // 订阅音频地址
    private String ipct_url;
    // 状态
    private int ipct_status;
    // ipct_sid
    private String ipct_sid;
    /**
     * Source type and approval flag are raw ints with no range check; both read 0 until set.
     */
    private int ipct_sourcetype;
    private int ipct_isapprove;

    public int getIpct_sourcetype() {
        return ipct_sourcetype;
    }

    public void setIpct_sourcetype(int ipct_sourcetype) {
        this.ipct_sourcetype = ipct_sourcetype;
    }

    public int getIpct_isapprove() {
        return ipct_isapprove;
    }

    public void setIpct_isapprove(int ipct_isapprove) {
        this.ipct_isapprove = ipct_isapprove;
    }

    public String getIpct_sid() {
        return ipct_sid;
    }

    public void setIpct_sid(String ipct_sid) {
        this.ipct_sid = ipct_sid;
    }

    public String getIpct_title() {
        return ipct_title;
    }

    public void setIpct_title(String ipct_title) {
        this.ipct_title = ipct_title;
    }

    /**
     * Length is kept as a String exactly as set, so any arithmetic on it needs parsing first.
     */
    public String getIpct_length() {
        return ipct_length;
    }

    public void setIpct_length(String ipct_length) {
        this.ipct_length = ipct_length;
    }

    public String getIpct_creator() {
        return ipct_creator;
    }

    public void setIpct_creator(String ipct_creator) {
        this.ipct_creator = ipct_creator;
    }

    /**
     * Creation time is stored as text and not parsed into a date here.
     */
    public String getIpct_creattime() {
        return ipct_creattime;
    }

    public void setIpct_creattime(String ipct_creattime) {
        this.ipct_creattime = ipct_creattime;
    }

    public String getIpct_url() {
        return ipct_url;
    }

    public void setIpct_url(String ipct_url) {
        this.ipct_url = ipct_url;
    }

    /**
     * Status is an int code that reads 0 until set.
     */
    public int getIpct_status() {
        return ipct_status;
    }

    public void setIpct_status(int ipct_status) {
        this.ipct_status = ipct_status;
    }

}
