package com.hl.robot.data;

/**
 * One audio category (getDocumentList) or one record count (getRecordUIInfo): id, name, how
 * many items it holds and its type.
 */
public class DocumentInfo {

	private String id;
	private String name;
	/**
	 * Item count of the category, or the record count, depending on which call filled this object.
	 */
	private int number;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
