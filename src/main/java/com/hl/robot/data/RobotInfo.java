package com.hl.robot.data;

/**
 * Plain holder for one robot's profile; every field is a String, including height and weight.
 */
public class RobotInfo {

	private String device_sid;
	private String name;
	private String birthplace;
	private String nature;
	private String tag;
	/**
	 * Stored as text, so callers must parse it before doing any numeric comparison.
	 */
	private String height;
	private String weight;
	/**
	 * Each setting comes as a name and a code pair; nothing keeps the two in agreement.
	 */
	private String voice_type_name;
	private String voice_type_code;
	/**
	 * The same name and code pairing as the voice type fields.
	 */
	private String step_type_name;
	private String step_type_code;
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
	 * @return the birthplace
	 */
	public String getBirthplace() {
		return birthplace;
	}
	/**
	 * @param birthplace the birthplace to set
	 */
	public void setBirthplace(String birthplace) {
		this.birthplace = birthplace;
	}
	/**
	 * @return the nature
	 */
	public String getNature() {
		return nature;
	}
	/**
	 * @param nature the nature to set
	 */
	public void setNature(String nature) {
		this.nature = nature;
	}
	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}
	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}
	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}
	/**
	 * @return the weight
	 */
	public String getWeight() {
		return weight;
	}
	/**
	 * @param weight the weight to set
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * @return the voice_type_name
	 */
	public String getVoice_type_name() {
		return voice_type_name;
	}
	/**
	 * @param voice_type_name the voice_type_name to set
	 */
	public void setVoice_type_name(String voice_type_name) {
		this.voice_type_name = voice_type_name;
	}
	/**
	 * @return the voice_type_code
	 */
	public String getVoice_type_code() {
		return voice_type_code;
	}
	/**
	 * @param voice_type_code the voice_type_code to set
	 */
	public void setVoice_type_code(String voice_type_code) {
		this.voice_type_code = voice_type_code;
	}
	/**
	 * @return the step_type_name
	 */
	public String getStep_type_name() {
		return step_type_name;
	}
	/**
	 * @param step_type_name the step_type_name to set
	 */
	public void setStep_type_name(String step_type_name) {
		this.step_type_name = step_type_name;
	}
	/**
	 * @return the step_type_code
	 */
	public String getStep_type_code() {
		return step_type_code;
	}
	/**
	 * @param step_type_code the step_type_code to set
	 */
	public void setStep_type_code(String step_type_code) {
		this.step_type_code = step_type_code;
	}

}
