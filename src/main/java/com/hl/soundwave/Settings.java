/*
 * Holds shared compile-time constants for the soundwave package, including a debug flag.
 */
package com.hl.soundwave;

public interface Settings
{

	public final static boolean kDebug = false;

	public static final int kMaxDeg = 8;

	public static final int kParityBytes = 4;
}
