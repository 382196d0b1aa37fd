package com.hl.robot.utils;

import java.util.List;

/**
 * Supplies the Video list to be loaded.
 */
public interface AbstructProvider {
	// the list data to be loaded
	public List<Video> getList();
}
