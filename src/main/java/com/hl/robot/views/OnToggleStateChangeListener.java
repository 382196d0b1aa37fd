/*
 * Declares a single callback that receives a boolean checked state.
 */
package com.hl.robot.views;

public interface OnToggleStateChangeListener {
    void onToggleStateChange(boolean isChecked);
}
