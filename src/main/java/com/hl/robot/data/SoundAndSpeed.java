/*
 * Holds one parameter entry with four string fields. Only the code and value can be read back; the
 * type and name can be set but have no getter.
 */
package com.hl.robot.data;

/**
 * One robot voice or walking-speed choice, as getParamList returns it ("sound" / "speed").
 */
public class SoundAndSpeed {

	private String param_type;
	private String param_name;
	private String param_code;
	private String param_value;

	public void setParam_type(String param_type) {
		this.param_type = param_type;
	}

	public void setParam_name(String param_name) {
		this.param_name = param_name;
	}

	public String getParam_code() {
		return param_code;
	}

	public void setParam_code(String param_code) {
		this.param_code = param_code;
	}

	public String getParam_value() {
		return param_value;
	}

	public void setParam_value(String param_value) {
		this.param_value = param_value;
	}
}
