/*
 * Mutable record for one robot's profile in which every field is a String, even height, weight and
 * the type code, and voice and step settings are each split into a display name and a code.
 */
package com.hl.robot.domains;

public class RobotInfo {

	private String device_sid;
	private String name;//机器人名字
	private String birthplace;//出生地
	private String nature;//类型  0机器人1是宝宝
	private String tag;//标签
	private String height;//高度
	private String weight;
	private String voice_type_name;
	private String voice_type_code;
	private String step_type_name;
	private String step_type_code;
	public String getDevice_sid() {
		return device_sid;
	}
	public void setDevice_sid(String device_sid) {
		this.device_sid = device_sid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBirthplace() {
		return birthplace;
	}
	public void setBirthplace(String birthplace) {
		this.birthplace = birthplace;
	}
	/**
	 * nature is a String, so its codes must be compared as text such as "0", not as ints.
	 */
	public String getNature() {
		return nature;
	}
	public void setNature(String nature) {
		this.nature = nature;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	/**
	 * Height and weight are kept as text with no unit and are not parsed here.
	 */
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * The voice name and code are set separately, so updating one does not update the other; the
	 * step pair works the same way.
	 */
	public String getVoice_type_name() {
		return voice_type_name;
	}
	public void setVoice_type_name(String voice_type_name) {
		this.voice_type_name = voice_type_name;
	}
	public String getVoice_type_code() {
		return voice_type_code;
	}
	public void setVoice_type_code(String voice_type_code) {
		this.voice_type_code = voice_type_code;
	}
	public String getStep_type_name() {
		return step_type_name;
	}
	public void setStep_type_name(String step_type_name) {
		this.step_type_name = step_type_name;
	}
	public String getStep_type_code() {
		return step_type_code;
	}
	public void setStep_type_code(String step_type_code) {
		this.step_type_code = step_type_code;
	}

}
