package com.hl.robot.data;

/**
 * Plain holder linking a user to a robot; every field is a String.
 */
public class UserBondingRobotInfo {

	private  String user_sid;
	private String name;
	/**
	 * Named devicesn here, while the other classes use device_sid.
	 */
	private String devicesn;
	private String role_name;
	private String robotip;
	/**
	 * Held as a String, unlike the int status fields in the other classes.
	 */
	private String state;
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
	 * @return the devicesn
	 */
	public String getDevicesn() {
		return devicesn;
	}
	/**
	 * @param devicesn the devicesn to set
	 */
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	/**
	 * @return the role_name
	 */
	public String getRole_name() {
		return role_name;
	}
	/**
	 * @param role_name the role_name to set
	 */
	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}
	/**
	 * @return the robotip
	 */
	public String getRobotip() {
		return robotip;
	}
	/**
	 * @param robotip the robotip to set
	 */
	public void setRobotip(String robotip) {
		this.robotip = robotip;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	
}
