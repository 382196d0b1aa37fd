/*
 * Mutable record linking a user id to a robot: name, device serial, role name, robot address and
 * state, all Strings with plain accessors and no checks.
 */
package com.hl.robot.domains;

public class UserBondingRobotInfo {
	private String user_sid;
	private String name;
	private String devicesn;
	private String role_name;
	private String robotip;
	private String state;
	public String getUser_sid() {
		return user_sid;
	}
	public void setUser_sid(String user_sid) {
		this.user_sid = user_sid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public String getRole_name() {
		return role_name;
	}
	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}
	/**
	 * robotip is stored as given, with no format check.
	 */
	public String getRobotip() {
		return robotip;
	}
	public void setRobotip(String robotip) {
		this.robotip = robotip;
	}
	/**
	 * state is free text; this class defines no allowed values.
	 */
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
