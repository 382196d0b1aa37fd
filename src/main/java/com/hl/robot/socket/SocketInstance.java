package com.hl.robot.socket;

import java.io.IOException;
import java.net.Socket;

/**
 * The one socket to the robot, shared by SocketUtil (connect) and SocketClientControl (streams).
 */
public class SocketInstance {

	private static Socket socket;

	/** The current socket; a new, unconnected one after disInstance(). */
	public static synchronized Socket getInstance() {
		// Never returns null; a closed socket cannot connect again, so a fresh one replaces it
		// after disInstance.
		if (socket == null) socket = new Socket();
		return socket;
	}

	/** Closes the socket (which also ends a blocked read) and forgets it. */
	public static synchronized void disInstance() {
		if (socket == null) return;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		socket = null;
	}
}
