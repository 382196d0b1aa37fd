/*
 * Lazily creates one shared 8-second SocketTimeCount that posts its code to Socketdata's handler.
 */
package com.hl.robot.socket;

public class ConnectCount {
	private static SocketTimeCount connectcount = null;
	public static SocketTimeCount getInstance(){
		if(connectcount == null){
			connectcount = new SocketTimeCount(8000, 1000,554701072);
		}
		return connectcount;
	}
}
