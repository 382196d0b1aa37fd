package com.hl.robot.data;

/**
 * The logged-in user as the login reply describes it; Request fills it and keeps it in
 * HLApplication.user.
 */
public class User {

	/**
	 * Setters only: the whole reply is stored, but no field can be read back through this class.
	 */
	private String userId;
	private String userLevel;
	private String userName;
	private String userPassword;
	private String userRegionid;
	private String userSid;
	private int userStatus;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setUserRegionid(String userRegionid) {
		this.userRegionid = userRegionid;
	}

	public void setUserSid(String userSid) {
		this.userSid = userSid;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
}
