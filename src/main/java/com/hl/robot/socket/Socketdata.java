/*
 * Holds state shared by the socket classes: the robot address, the attempt count, the outgoing
 * string queue, the device string, the status handler and two flags. The receive flag is volatile
 * because the reader and writer threads poll it while other threads clear it.
 */
package com.hl.robot.socket;

import android.os.Handler;

import java.util.concurrent.LinkedBlockingQueue;

public class Socketdata {
	private static Socketdata data = null;
	private volatile boolean isrevice = true;
	private String robotip=null;
	/**
	 * Starts at 0; SocketClientControl adds one per failed connect and resets it to 1 when giving
	 * up.
	 */
	private int CountConnectSocket = 0;
	private LinkedBlockingQueue<String> blockingQueue = null;
	/**
	 * Sent first after each connect and again after a FAILED reply.
	 */
	private String devices=null;
	/**
	 * Receives status and timer codes; it may be null until set.
	 */
	private Handler handler=null;
	private boolean isconnecting=false;
	public static Socketdata getInstance(){
		if(data==null){
			data = new Socketdata();
		}
		return data;
	}
	
	public boolean isIsrevice() {
		return isrevice;
	}
	public void setIsrevice(boolean isrevice) {
		this.isrevice = isrevice;
	}
	public String getRobotip() {
		return robotip;
	}
	public void setRobotip(String robotip) {
		this.robotip = robotip;
	}
	public int getCountConnectSocket() {
		return CountConnectSocket;
	}
	public void setCountConnectSocket(int countConnectSocket) {
		CountConnectSocket = countConnectSocket;
	}
	
	/**
	 * Created on first access and reused across connections, so strings left unsent stay queued
	 * for the next one.
	 */
	public LinkedBlockingQueue<String> getBlockingQueue() {
		if(blockingQueue==null){
			blockingQueue=new LinkedBlockingQueue<String>();
		}
		return blockingQueue;
	}

	public String getDevices() {
		return devices;
	}

	public void setDevices(String devices) {
		this.devices = devices;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isIsconnecting() {
		return isconnecting;
	}

	public void setIsconnecting(boolean isconnecting) {
		this.isconnecting = isconnecting;
	}
	
	
	
	
}
