package com.hl.robot.data;

/**
 * Plain holder for one interest-study item's detail; it stores values as given and enforces none
 * of the listed codes.
 */
public class InterestStudyAudioDetailInfo {

	private String inc_sid; // string	兴趣科普资源标识
	private String inc_title;	// string	兴趣科普标题
	/**
	 * Carries the item's content as text, unlike the audio detail class, which carries a URL.
	 */
	private String inc_content;	//	string	兴趣科普内容
	private String inc_creator;	//	string	兴趣科普创建者
	private String inc_creattime;	//	string	创建时间
	/**
	 * An unset value reads as 0, which is neither 1 nor 2.
	 */
	private int inc_status;	// 文件状态（1：文件正常  2：文件损坏为无效文件）
	private int inc_isapprove;	// 审批（1， 2， 3）
	/**
	 * Same 1/2 coding as ipct_sourcetype in IntelligencePlayAudioDetailInfo.
	 */
	private int inc_sourcetype;  // 1,表示本地， 2，表示系统自带
	
	/**
	 * @return the inc_sourcetype
	 */
	public int getInc_sourcetype() {
		return inc_sourcetype;
	}
	/**
	 * @param inc_sourcetype the inc_sourcetype to set
	 */
	public void setInc_sourcetype(int inc_sourcetype) {
		this.inc_sourcetype = inc_sourcetype;
	}
	/**
	 * @return the inc_isapprove
	 */
	public int getInc_isapprove() {
		return inc_isapprove;
	}
	/**
	 * @param inc_isapprove the inc_isapprove to set
	 */
	public void setInc_isapprove(int inc_isapprove) {
		this.inc_isapprove = inc_isapprove;
	}
	/**
	 * @return the inc_sid
	 */
	public String getInc_sid() {
		return inc_sid;
	}
	/**
	 * @param inc_sid the inc_sid to set
	 */
	public void setInc_sid(String inc_sid) {
		this.inc_sid = inc_sid;
	}
	/**
	 * @return the inc_title
	 */
	public String getInc_title() {
		return inc_title;
	}
	/**
	 * @param inc_title the inc_title to set
	 */
	public void setInc_title(String inc_title) {
		this.inc_title = inc_title;
	}
	/**
	 * @return the inc_content
	 */
	public String getInc_content() {
		return inc_content;
	}
	/**
	 * @param inc_content the inc_content to set
	 */
	public void setInc_content(String inc_content) {
		this.inc_content = inc_content;
	}
	/**
	 * @return the inc_creator
	 */
	public String getInc_creator() {
		return inc_creator;
	}
	/**
	 * @param inc_creator the inc_creator to set
	 */
	public void setInc_creator(String inc_creator) {
		this.inc_creator = inc_creator;
	}
	/**
	 * @return the inc_creattime
	 */
	public String getInc_creattime() {
		return inc_creattime;
	}
	/**
	 * @param inc_creattime the inc_creattime to set
	 */
	public void setInc_creattime(String inc_creattime) {
		this.inc_creattime = inc_creattime;
	}
	/**
	 * @return the inc_status
	 */
	public int getInc_status() {
		return inc_status;
	}
	/**
	 * @param inc_status the inc_status to set
	 */
	public void setInc_status(int inc_status) {
		this.inc_status = inc_status;
	}
	
	

	
}
