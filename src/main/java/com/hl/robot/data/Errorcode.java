package com.hl.robot.data;

/**
 * Placeholder for the server's error codes; ErrorInfo only creates one, so it holds nothing.
 */
public class Errorcode {
}
