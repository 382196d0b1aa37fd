package com.hl.robot.data;

/**
 * Plain list-row holder for an audio resource; beside the resource data it keeps a display flag
 * and the file size in two forms.
 */
public class IntelligencePlayAudioInfo {

	private String id;    // string	资源id
	private String name;//	string	资源名称
	private String url;
	/**
	 * A String here, while the matching sourcetype fields elsewhere are int.
	 */
	private String source;	// 1,表示本地， 2，表示系统自带
	private String fileid;	//	string	远程库文件id
	private String length;	//	string	音频时间长度
	private String audioid;	//	string	音频文件id
	private String creattime;	//	string	创建时间
	/**
	 * Display state only; it defaults to false when never set.
	 */
	private boolean isshowcheckbox;//是否显示checkbox
	/**
	 * Kept apart from sizeLong; nothing here keeps the two in agreement.
	 */
	private String sizeString; //文件大小
	private long sizeLong; //文件大小
	
	
	
	/**
	 * @return the sizeString
	 */
	public String getSizeString() {
		return sizeString;
	}
	/**
	 * @param sizeString the sizeString to set
	 */
	public void setSizeString(String sizeString) {
		this.sizeString = sizeString;
	}
	/**
	 * @return the sizeLong
	 */
	public long getSizeLong() {
		return sizeLong;
	}
	/**
	 * @param sizeLong the sizeLong to set
	 */
	public void setSizeLong(long sizeLong) {
		this.sizeLong = sizeLong;
	}
	/**
	 * The accessor name repeats "is" because the field itself starts with "is".
	 */
	public boolean isIsshowcheckbox() {
		return isshowcheckbox;
	}
	public void setIsshowcheckbox(boolean isshowcheckbox) {
		this.isshowcheckbox = isshowcheckbox;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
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
	 * @return the source
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}
	/**
	 * @return the fileid
	 */
	public String getFileid() {
		return fileid;
	}
	/**
	 * @param fileid the fileid to set
	 */
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	/**
	 * @return the length
	 */
	public String getLength() {
		return length;
	}
	/**
	 * @param length the length to set
	 */
	public void setLength(String length) {
		this.length = length;
	}
	/**
	 * @return the audioid
	 */
	public String getAudioid() {
		return audioid;
	}
	/**
	 * @param audioid the audioid to set
	 */
	public void setAudioid(String audioid) {
		this.audioid = audioid;
	}
	/**
	 * @return the creattime
	 */
	public String getCreattime() {
		return creattime;
	}
	/**
	 * @param creattime the creattime to set
	 */
	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}
	

}
