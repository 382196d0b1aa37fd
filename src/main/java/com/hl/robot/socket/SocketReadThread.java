/*
 * Reads text replies from the socket on its own thread and reacts to three exact replies. OK ends
 * the connecting phase, restarts the heartbeat timer and cancels the connect timer; FAILED resends
 * the device string until a retry limit, then reports refusal to Socketdata's handler; heartbeat
 * restarts the heartbeat timer. Each read is treated as one whole message.
 */
package com.hl.robot.socket;

import android.os.Message;
import android.util.Log;

import java.io.InputStream;

public class SocketReadThread extends Thread {

	private InputStream in;
	/**
	 * Counts FAILED replies since the last reset, starting at 1.
	 */
	private int TestSnCount=1;
	public SocketReadThread(InputStream in) {
		this.in = in;
		TestSnCount=1;
	}

	public void run() {

		// Runs until Socketdata's receive flag is cleared, this thread is interrupted or the stream
		// ends; interrupt alone does not stop a blocking read.
		while (Socketdata.getInstance().isIsrevice() && !isInterrupted()) {
			try {
				String readbuffer = readCMDFromSocket(in);
				if (readbuffer == null) {
					break;
				} else {
					// Matching is exact, so a read holding two messages, or only part of one,
					// matches no branch and is dropped.
					if ("OK".equals(readbuffer)) {
						Log.e("socket", "SN校验OK");
						if(Socketdata.getInstance().getHandler()!=null){
							Socketdata.getInstance().getHandler().sendEmptyMessage(554832416);
						}
						SocketClientControl.getInstance().getHandler().sendEmptyMessage(286396961);
						SocketClientControl.getInstance().getHandler().sendEmptyMessage(0);
						Socketdata.getInstance().setIsconnecting(false);
					} else if ("FAILED".equals(readbuffer)) {
						Log.e("socket", "SN校验FAILED，第"+TestSnCount+"次");
						TestSnCount++;
						// Starting at 1, the first FAILED makes it 2 and resends; the second makes
						// it 3 and gives up, so the device string is sent twice in all.
						if(TestSnCount<3){
							Socketdata.getInstance().getBlockingQueue().add(Socketdata.getInstance().getDevices());
						}else{
							Socketdata.getInstance().setIsconnecting(false);
							SocketClientControl.getInstance().getHandler().sendEmptyMessage(0);
							// The attempt count and TestSnCount both go back to 1, so a later
							// connection starts from scratch.
							Socketdata.getInstance().setCountConnectSocket(1);
							TestSnCount=1;
							Message message = new Message();
							message.what=538055200;
							message.obj="您无权操作该机器人";
							if(Socketdata.getInstance().getHandler()!=null){
								Socketdata.getInstance().getHandler().sendMessage(message);
							}
						}
					} else if ("heartbeat".equals(readbuffer)) {
						Log.e("socket", "收到心跳包" + readbuffer);
						SocketClientControl.getInstance().getHandler().sendEmptyMessage(286396961);
						if(Socketdata.getInstance().getHandler()!=null){
							Socketdata.getInstance().getHandler().sendEmptyMessage(537006625);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns at most 2048 bytes from one read, decoded as UTF-8, or null at end of stream or on
	 * an exception, which ends the run loop.
	 */
	private String readCMDFromSocket(InputStream in) {
		int MAX_BUFFER_BYTES = 2048;
		String msg = null;
		byte[] tempbuffer = new byte[MAX_BUFFER_BYTES];
		try {
			int numReadedBytes = in
					.read(tempbuffer, 0, tempbuffer.length);
			if(numReadedBytes!=-1){
				msg = new String(tempbuffer, 0, numReadedBytes, "utf-8");
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
}
