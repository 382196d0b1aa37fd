/*
 * Runs its own Looper thread and turns message codes sent to its handler into connect, reconnect,
 * close and timer actions, so socket setup runs on this thread. Connecting opens the shared socket
 * through SocketUtil, starts one reader and one writer thread on its streams and queues the device
 * string for sending. A failed connect raises Socketdata's attempt count, and the manager path
 * uses that count to retry at once, send a code to Socketdata's handler, or give up. Closing
 * clears Socketdata's receive flag, which both worker threads poll, cancels both timers and drops
 * the threads.
 */
package com.hl.robot.socket;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Socket管理
 * 
 */
public class SocketClientControl extends Thread{
	private static SocketClientControl scc = null;
	private SocketWriteThread WriteThread = null;
	private SocketReadThread ReadThread = null;
	private Handler myhandler = null;
	
	public static SocketClientControl getInstance(){
		if(scc == null){
			scc = new SocketClientControl();
		}
		return scc;
	}
	
	
	@SuppressLint("HandlerLeak") 
	@Override
	public void run() {
		// Looper.prepare must come before creating the Handler, which binds to this thread's
		// looper; loop() then blocks and dispatches messages, so the lines after it run only once
		// the looper quits.
		Looper.prepare();
		myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					DispachMessage(msg);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			
		};
		Looper.loop();
		super.run();
	}
	
	private void DispachMessage(Message msg) {
		switch(msg.what){
		case 17961504:	//断开Socket
			closeSocket();
			break;
		case 286396961:	//读取到心跳包后，对心跳计数器重新计时
			Heartcount.getInstance().cancel();
			Heartcount.getInstance().start();
			break;
		case 286330881:	//取消心跳计数器
			Heartcount.getInstance().cancel();
			break;
		case 1:			//重新计时连接计数器，随后继续执行 case 0
			ConnectCount.getInstance().cancel();
			ConnectCount.getInstance().start();
		case 0:			//取消连接计数器
			ConnectCount.getInstance().cancel();
			break;
		case 538055184:	//连接管理，按失败次数重连、获取新IP或放弃连接
			SocketConnectManager();
			break;
		case 269619728:	//尝试连接
			SocketConnect();
			break;
		}
	}
	/**
	 * Null until run() has created the handler, so this thread must be started and given time to
	 * reach that point before anyone sends codes.
	 */
	public Handler getHandler(){
		return myhandler;
	}
	
	private void SocketConnectManager(){
		try{
			// Counts up to 3 reconnect directly; 4 to 6 restart the connect timer and send a code
			// to Socketdata's handler; above 6 the count resets to 1, the connecting flag clears
			// and the give-up code is sent.
			if (Socketdata.getInstance().getCountConnectSocket() <= 3) {
				closeSocket();
				ConnectCount.getInstance().cancel();
				ConnectCount.getInstance().start();
				SocketConnect();
			} else if (Socketdata.getInstance().getCountConnectSocket() > 3
					&& Socketdata.getInstance().getCountConnectSocket() <= 6) {
				closeSocket();
				ConnectCount.getInstance().cancel();
				ConnectCount.getInstance().start();
				Log.e("获取Ip", "第"
						+ Socketdata.getInstance().getCountConnectSocket()
						+ "次获取Ip");
				Socketdata.getInstance().getHandler()
						.sendEmptyMessage(17895424);
			} else if (Socketdata.getInstance().getCountConnectSocket() > 6) {
				Socketdata.getInstance().setCountConnectSocket(1);
				Socketdata.getInstance().setIsconnecting(false);
				Socketdata.getInstance().getHandler().sendEmptyMessage(17960960);
				closeSocket();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void SocketConnect(){
		try {
			Log.e("SocketClientControl","第"+Socketdata.getInstance().getCountConnectSocket()+"次连接");
			Socketdata.getInstance().setIsconnecting(true);
			// SocketUtil catches its own connect IOException, so this catch sees only failures
			// from the steps that follow.
			SocketUtil.getInstance().ConnectSocket(
					Socketdata.getInstance().getRobotip(), 12345);

			InputStream in = SocketInstance.getInstance().getInputStream();
			OutputStream out = SocketInstance.getInstance().getOutputStream();
			// The receive flag must be true before the worker threads start, because both of their
			// loops end as soon as it reads false.
			Socketdata.getInstance().setIsrevice(true);
			// Threads are made only when absent; closeSocket nulls them, so the next connect
			// creates fresh ones bound to the new streams.
			if (WriteThread == null) {
				WriteThread = new SocketWriteThread(out);
				WriteThread.start();
			}
			if (ReadThread == null) {
				ReadThread = new SocketReadThread(in);
				ReadThread.start();
			}
			// The device string is the first message sent; the reader then expects OK or FAILED in
			// reply.
			Socketdata.getInstance().getBlockingQueue()
					.add(Socketdata.getInstance().getDevices());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SocketClientControl", "socket连接失败，第"
					+ Socketdata.getInstance().getCountConnectSocket() + "次");
			// For example, a failure at count 2 stores 3, so the next manager pass still retries
			// directly.
			int Count=Socketdata.getInstance().getCountConnectSocket();
			Count++;
			Socketdata.getInstance().setCountConnectSocket(Count);
			if(Socketdata.getInstance().getHandler()!=null){
				Socketdata.getInstance().getHandler()
				.sendEmptyMessage(17961232);
			}
			ConnectCount.getInstance().cancel();
			closeSocket();
		}
	}
	
	private void closeSocket(){
		try{
			// Clearing the flag lets both worker loops end; an interrupt by itself does not
			// unblock the reader's pending read.
			Socketdata.getInstance().setIsrevice(false);
			Heartcount.getInstance().cancel();
			SocketInstance.disInstance();
			ConnectCount.getInstance().cancel();
			if (ReadThread != null) {
				ReadThread.interrupt();
				ReadThread = null;
			}
			if (WriteThread != null) {
				WriteThread.interrupt();
				WriteThread = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
