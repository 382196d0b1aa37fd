package com.hl.robot.data;

/**
 * Plain holder for one audio resource's detail; values are stored as given, with no range checks.
 */
public class IntelligencePlayAudioDetailInfo {

	private String ipct_sid;    //	string	知早教资源标识
	private String ipct_title;	// string	知早教文件标题
	/**
	 * Held as a String even though the existing comment gives it in seconds, so callers must parse
	 * it before doing arithmetic.
	 */
	private String ipct_length;	//	string	播放时间，单位为秒
	private String ipct_creator;	//	string	知早教创建者
	private String ipct_creattime;	//	string	创建时间
	private String ipct_url;	//	string	音频播放地址
	/**
	 * An unset int reads as 0, which matches none of the listed values.
	 */
	private int ipct_status;	//	int	返回文件的状态，1：文件正常，2：文件损坏为无效文件
	/**
	 * Only the values 1, 2 and 3 are listed; nothing here enforces them.
	 */
	private int ipct_isapprove;	// 审批：1,2,3
	/**
	 * The same 1/2 coding is stored as a String in IntelligencePlayAudioInfo.source, so compare
	 * with care when moving values across.
	 */
	private int ipct_sourcetype;  // 1,表示本地， 2，表示系统自带
	/**
	 * @return the ipct_sourcetype
	 */
	public int getIpct_sourcetype() {
		return ipct_sourcetype;
	}
	/**
	 * @param ipct_sourcetype the ipct_sourcetype to set
	 */
	public void setIpct_sourcetype(int ipct_sourcetype) {
		this.ipct_sourcetype = ipct_sourcetype;
	}
	/**
	 * @return the ipct_isapprove
	 */
	public int getIpct_isapprove() {
		return ipct_isapprove;
	}
	/**
	 * @param ipct_isapprove the ipct_isapprove to set
	 */
	public void setIpct_isapprove(int ipct_isapprove) {
		this.ipct_isapprove = ipct_isapprove;
	}
	/**
	 * @return the ipct_sid
	 */
	public String getIpct_sid() {
		return ipct_sid;
	}
	/**
	 * @param ipct_sid the ipct_sid to set
	 */
	public void setIpct_sid(String ipct_sid) {
		this.ipct_sid = ipct_sid;
	}
	/**
	 * @return the ipct_title
	 */
	public String getIpct_title() {
		return ipct_title;
	}
	/**
	 * @param ipct_title the ipct_title to set
	 */
	public void setIpct_title(String ipct_title) {
		this.ipct_title = ipct_title;
	}
	/**
	 * @return the ipct_length
	 */
	public String getIpct_length() {
		return ipct_length;
	}
	/**
	 * @param ipct_length the ipct_length to set
	 */
	public void setIpct_length(String ipct_length) {
		this.ipct_length = ipct_length;
	}
	/**
	 * @return the ipct_creator
	 */
	public String getIpct_creator() {
		return ipct_creator;
	}
	/**
	 * @param ipct_creator the ipct_creator to set
	 */
	public void setIpct_creator(String ipct_creator) {
		this.ipct_creator = ipct_creator;
	}
	/**
	 * @return the ipct_creattime
	 */
	public String getIpct_creattime() {
		return ipct_creattime;
	}
	/**
	 * @param ipct_creattime the ipct_creattime to set
	 */
	public void setIpct_creattime(String ipct_creattime) {
		this.ipct_creattime = ipct_creattime;
	}
	/**
	 * @return the ipct_url
	 */
	public String getIpct_url() {
		return ipct_url;
	}
	/**
	 * @param ipct_url the ipct_url to set
	 */
	public void setIpct_url(String ipct_url) {
		this.ipct_url = ipct_url;
	}
	/**
	 * @return the ipct_status
	 */
	public int getIpct_status() {
		return ipct_status;
	}
	/**
	 * @param ipct_status the ipct_status to set
	 */
	public void setIpct_status(int ipct_status) {
		this.ipct_status = ipct_status;
	}

}
