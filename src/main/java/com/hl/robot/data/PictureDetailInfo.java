package com.hl.robot.data;

import java.io.Serializable;

/**
 * Serializable, but declares no serialVersionUID, so adding or removing fields can break reading
 * previously serialized objects.
 */
public class PictureDetailInfo implements Serializable{

	private String picture_sid; 
	private String device_sid; 
	private String owner_sid; 
	/**
	 * takerid and takername are set separately; nothing keeps them consistent.
	 */
	private String takerid; 
	private String takername;
	private String file_name; 
	private String url; 
	/**
	 * A second address beside url; both are plain Strings with no checks.
	 */
	private String small_url;
	private int status; 
	/**
	 * Int with default 0 when never set; the code assigns it no meaning.
	 */
	private int isapprove;
	private String update_time; 
	/**
	 * A time held as a String; no format is parsed or checked here.
	 */
	private String taketime;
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
	 * @return the picture_sid
	 */
	public String getPicture_sid() {
		return picture_sid;
	}
	/**
	 * @param picture_sid the picture_sid to set
	 */
	public void setPicture_sid(String picture_sid) {
		this.picture_sid = picture_sid;
	}
	/**
	 * These fields are declared after the methods but belong to the object all the same, and they
	 * take part in serialization.
	 */
	private String local_path;
	/**
	 * Selection flag, false when never set.
	 */
	private boolean isselect;
	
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
