/*
 * Sends strings from Socketdata's queue to the socket output stream until the receive flag clears
 * or the thread is interrupted.
 */
package com.hl.robot.socket;

import android.util.Log;

import java.io.OutputStream;

public class SocketWriteThread extends Thread{
	private OutputStream out = null;
	public SocketWriteThread(OutputStream out) {
		this.out = out;
	}

	public void run() {
		try {
			while(Socketdata.getInstance().isIsrevice() && !isInterrupted()) {
				// poll returns null at once on an empty queue, so the loop keeps checking without
				// waiting.
				String sendstirng = Socketdata.getInstance().getBlockingQueue().poll();
				if(sendstirng!=null&&!"".equals(sendstirng)){
					try {
						// Encodes with the platform default charset; null and empty strings are
						// skipped.
						out.write(sendstirng.getBytes());
						out.flush();
						Log.e("socket发送数据", sendstirng);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
