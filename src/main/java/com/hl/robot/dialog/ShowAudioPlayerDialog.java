/*
 * Empty class with no fields or methods, so it has no behaviour.
 */
package com.hl.robot.dialog;

public class ShowAudioPlayerDialog {
}
