package com.hl.robot.data;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID, so changing the fields can make objects saved earlier
 * unreadable.
 */
public class VedioDetailInfo implements Serializable{

	private String video_sid;
	private String device_sid;
	private String owner_sid;
	private String takerid;
	private String takername;
	private String file_name;
	private String url;
	/**
	 * status, isapprove and state are separate ints, each 0 until set; no rule ties them together.
	 */
	private int status;
	private int isapprove;
	private String update_time;
	private String taketime;
	/**
	 * PictureDetailInfo has no matching field, so code shared between pictures and videos cannot
	 * rely on it.
	 */
	private int state;
	/**
	 * small_url and big_url are independent addresses; nothing keeps either one in step with url.
	 */
	private String small_url;
	/**
	 * @return the small_url
	 */
	public String getSmall_url() {
		return small_url;
	}
	/**
	 * @param small_url the small_url to set
	 */
	public void setSmall_url(String small_url) {
		this.small_url = small_url;
	}
	/**
	 * @return the taketime
	 */
	public String getTaketime() {
		return taketime;
	}
	/**
	 * @param taketime the taketime to set
	 */
	public void setTaketime(String taketime) {
		this.taketime = taketime;
	}
	/**
	 * @return the video_sid
	 */
	public String getVideo_sid() {
		return video_sid;
	}
	/**
	 * @param video_sid the video_sid to set
	 */
	public void setVideo_sid(String video_sid) {
		this.video_sid = video_sid;
	}
	/**
	 * @return the file_name
	 */
	public String getFile_name() {
		return file_name;
	}
	/**
	 * @param file_name the file_name to set
	 */
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return the device_sid
	 */
	public String getDevice_sid() {
		return device_sid;
	}
	/**
	 * @param device_sid the device_sid to set
	 */
	public void setDevice_sid(String device_sid) {
		this.device_sid = device_sid;
	}
	/**
	 * @return the owner_sid
	 */
	public String getOwner_sid() {
		return owner_sid;
	}
	/**
	 * @param owner_sid the owner_sid to set
	 */
	public void setOwner_sid(String owner_sid) {
		this.owner_sid = owner_sid;
	}
	/**
	 * @return the takerid
	 */
	public String getTakerid() {
		return takerid;
	}
	/**
	 * @param takerid the takerid to set
	 */
	public void setTakerid(String takerid) {
		this.takerid = takerid;
	}
	/**
	 * @return the takername
	 */
	public String getTakername() {
		return takername;
	}
	/**
	 * @param takername the takername to set
	 */
	public void setTakername(String takername) {
		this.takername = takername;
	}
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @return the isapprove
	 */
	public int getIsapprove() {
		return isapprove;
	}
	/**
	 * @param isapprove the isapprove to set
	 */
	public void setIsapprove(int isapprove) {
		this.isapprove = isapprove;
	}
	/**
	 * @return the update_time
	 */
	public String getUpdate_time() {
		return update_time;
	}
	/**
	 * @param update_time the update_time to set
	 */
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Fields declared after methods are still ordinary instance fields and are serialized with the
	 * rest.
	 */
	private String local_path;
	private String big_url;
	/**
	 * A duration held as a String; callers must parse it.
	 */
	private String videotime;
	/**
	 * @return the local_path
	 */
	public String getLocal_path() {
		return local_path;
	}
	/**
	 * @param local_path the local_path to set
	 */
	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}
	/**
	 * @return the big_url
	 */
	public String getBig_url() {
		return big_url;
	}
	/**
	 * @param big_url the big_url to set
	 */
	public void setBig_url(String big_url) {
		this.big_url = big_url;
	}
	/**
	 * @return the videotime
	 */
	public String getVideotime() {
		return videotime;
	}
	/**
	 * @param videotime the videotime to set
	 */
	public void setVideotime(String videotime) {
		this.videotime = videotime;
	}
	/**
	 * Selection flag only, false when never set; it is still serialized because it is not
	 * transient.
	 */
	private boolean isselect;
	/**
	 * @return the isselect
	 */
	public boolean isIsselect() {
		return isselect;
	}
	/**
	 * @param isselect the isselect to set
	 */
	public void setIsselect(boolean isselect) {
		this.isselect = isselect;
	}
	
}
