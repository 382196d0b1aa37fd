/*
 * Stores one family member's fields, filled from a server reply or from a local table row. It only
 * holds values and does no checks or conversions.
 */
package com.hl.robot.data;

/**
 * One family member of a robot (getRobotUserList reply or the local FamilyListTable row).
 */
public class UserList {

	private String call;
	private String user_name;
	private int sex;
	private String user_id;
	private String role_name;
	private String face_picture_url;
	/**
	 * Kept separate from face_picture_url, so a row can hold a remote address and a path on the
	 * device independently.
	 */
	private String local_picture_path;
	private String device_sid;

	public String getCall() {
		return call;
	}

	public void setCall(String call) {
		this.call = call;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getRole_name() {
		return role_name;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public String getFace_picture_url() {
		return face_picture_url;
	}

	public void setFace_picture_url(String face_picture_url) {
		this.face_picture_url = face_picture_url;
	}

	public String getLocal_picture_path() {
		return local_picture_path;
	}

	public void setLocal_picture_path(String local_picture_path) {
		this.local_picture_path = local_picture_path;
	}

	/**
	 * device_sid can be set but has no getter, so it cannot be read back through this class.
	 */
	public void setDevice_sid(String device_sid) {
		this.device_sid = device_sid;
	}
}
