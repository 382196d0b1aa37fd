package com.hl.robot.data;

/**
 * Plain data holder: every field is set and read only through the accessors below, and none of
 * them checks or converts its value.
 */
public class BabyInfo {

	/**
	 * Primitive fields default to 0 when never set, so 0 cannot be told apart from a missing
	 * value.
	 */
	private int index_id;
	private int sex;
	private String face_picture_url;
	private String user_sid;
	/**
	 * Held as an int, unlike the String birthday in UserDetailInfo.
	 */
	private int age;
	private String name;
	private String device_sid;
	/**
	 * Kept beside face_picture_url; nothing here keeps the two in step.
	 */
	private String local_picture_url;
	/**
	 * @return the index_id
	 */
	public int getIndex_id() {
		return index_id;
	}
	/**
	 * @param index_id the index_id to set
	 */
	public void setIndex_id(int index_id) {
		this.index_id = index_id;
	}
	/**
	 * @return the sex
	 */
	public int getSex() {
		return sex;
	}
	/**
	 * @param sex the sex to set
	 */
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
	/**
	 * @return the age
	 */
	public int getAge() {
		return age;
	}
	/**
	 * @param age the age to set
	 */
	public void setAge(int age) {
		this.age = age;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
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
	 * @return the local_picture_url
	 */
	public String getLocal_picture_url() {
		return local_picture_url;
	}
	/**
	 * @param local_picture_url the local_picture_url to set
	 */
	public void setLocal_picture_url(String local_picture_url) {
		this.local_picture_url = local_picture_url;
	}



}
