package com.hl.robot.general;

import android.app.Application;

import com.hl.robot.data.User;
import com.hl.robot.network.httpinterface.ConfigurationApi;
import com.hl.robot.socket.SocketClientControl;
import com.hl.robot.thread.RequestThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: holds the shared HTTP api and the logged-in user, and starts the
 * background upload thread, the robot socket thread and the image loader.
 */
public class HLApplication extends Application {
	/**
	 * Built lazily by Request on the first call.
	 */
	public ConfigurationApi capi;
	/**
	 * Null until the login reply fills it.
	 */
	public User user;
	/**
	 * Whether a "logged in elsewhere" error should send the user back to the login page
	 * (set by HomepageActivity, cleared by BaseActivity.errorLog).
	 */
	private boolean isexitToLog;

	@Override
	public void onCreate() {
		super.onCreate();
		startOnce(RequestThread.getInstance(this));
		startOnce(SocketClientControl.getInstance());
		// createDefault gives an LRU memory cache
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * The threads are process-wide singletons; a second Application in the same process (as in
	 * tests) must not start them again.
	 */
	private static void startOnce(Thread thread) {
		// start() throws when called a second time, so a thread already running or finished is
		// left alone rather than restarted.
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		}
	}

	public boolean isIsexitToLog() {
		return isexitToLog;
	}

	public void setIsexitToLog(boolean isexitToLog) {
		this.isexitToLog = isexitToLog;
	}
}
