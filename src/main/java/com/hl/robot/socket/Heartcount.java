/*
 * Lazily creates one shared 5-second SocketTimeCount whose finish posts its code to Socketdata's
 * handler.
 */
package com.hl.robot.socket;

public class Heartcount {
	private static SocketTimeCount heartcount = null;
	public static SocketTimeCount getInstance(){
		if(heartcount == null){
			heartcount = new SocketTimeCount(5000, 1000,554701344);
		}
		return heartcount;
	}
}
