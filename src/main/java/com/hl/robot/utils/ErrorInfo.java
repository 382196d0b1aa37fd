package com.hl.robot.utils;

import com.hl.robot.data.Errorcode;

/**
 * 
 * Error code and meaning
 *
 */
public class ErrorInfo {
	/**
	 * Holds an Errorcode instance for this class.
	 */
	Errorcode errorcode=new Errorcode();

	public ErrorInfo() {
		super();
	}
}
