/*
 * Lazily shared helper that connects the shared socket to a host and port with a 5-second timeout.
 */
package com.hl.robot.socket;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;

/*Socket通信*/
public class SocketUtil {

	/*获取SocketUtil实例*/
	private static SocketUtil su=null;
	public static SocketUtil getInstance(){
		if(su==null){
			su = new SocketUtil();
		}
		return su;
	}
	
	/*连接Socket,超时5秒*/
	public void ConnectSocket(String ip,int port) {
		Log.e("连接IP", ip);
		InetSocketAddress isa = new InetSocketAddress(ip, port);
		// An IOException is logged and swallowed, so callers cannot learn here that the connect
		// failed.
		try {
			SocketInstance.getInstance().connect(isa, 5000);
		} catch (IOException e1) {
			Log.e("连接IP", "异常");
			e1.printStackTrace();
		}
	}
}
