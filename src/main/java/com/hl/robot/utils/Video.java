package com.hl.robot.utils;

/**
 * Element type of the list AbstructProvider supplies; nothing reads or fills it.
 */
public class Video {
}
