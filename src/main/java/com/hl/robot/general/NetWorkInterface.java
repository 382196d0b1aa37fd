package com.hl.robot.general;

/**
 * Callback of DecideNetWork.isHaveNetwork: exactly one of the two runs.
 */
public interface NetWorkInterface {
	void haveNetWork();

	/**
	 * Also called when a network exists but is still connecting.
	 */
	void noNetWork();
}
