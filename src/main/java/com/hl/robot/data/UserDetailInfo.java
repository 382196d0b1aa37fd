package com.hl.robot.data;

/**
 * 功能说明: 用户详细信息实体<br>
 */
public class UserDetailInfo {

	//用户标识
	private String user_sid;
	//昵称
	private String user_name;
	//账号
	private String user_id;
	//用户级别
	private String user_level;
	//用户所属区域，关联服务器
	private String user_regionid;
	//被引导密码
	private String user_passwd;
	//状态
	private int user_status;
	//类型 
	private int device_type;
	/**
	 * Undocumented fields; going by their names, they hold zone, picture, birthday and local path
	 * data.
	 */
	private String mobile_zoneid;
	private String face_picture_url;
	/**
	 * Held as a String and parsed nowhere here.
	 */
	private String birthday;
	//1:男  2：女
	private int sex;
	/**
	 * Named localpath_url; the other classes use local_path or local_picture_url.
	 */
	private String localpath_url;
	
	/**
	 * @return the mobile_zoneid
	 */
	public String getMobile_zoneid() {
		return mobile_zoneid;
	}
	/**
	 * @param mobile_zoneid the mobile_zoneid to set
	 */
	public void setMobile_zoneid(String mobile_zoneid) {
		this.mobile_zoneid = mobile_zoneid;
	}
	/**
	 * device_type and sex are ints that default to 0, which is neither listed sex value.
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
	 * @return the face_picture_url
	 */
	public String getFace_picture_url() {
		return face_picture_url;
	}
	/**
	 * @param face_picture_url the face_picture_url to set
	 */
	public void setFace_picture_url(String face_picture_url) {
		this.face_picture_url = face_picture_url;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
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
	/**
	 * @return the user_name
	 */
	public String getUser_name() {
		return user_name;
	}
	/**
	 * @param user_name the user_name to set
	 */
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	/**
	 * @return the user_id
	 */
	public String getUser_id() {
		return user_id;
	}
	/**
	 * @param user_id the user_id to set
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	/**
	 * @return the user_passwd
	 */
	public String getUser_passwd() {
		return user_passwd;
	}
	/**
	 * @param user_passwd the user_passwd to set
	 */
	public void setUser_passwd(String user_passwd) {
		this.user_passwd = user_passwd;
	}
	/**
	 * @return the user_status
	 */
	public int getUser_status() {
		return user_status;
	}
	/**
	 * @param user_status the user_status to set
	 */
	public void setUser_status(int user_status) {
		this.user_status = user_status;
	}
	/**
	 * @return the user_sid
	 */
	public String getUser_sid() {
		return user_sid;
	}
	/**
	 * @param user_sid the user_sid to set
	 */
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
