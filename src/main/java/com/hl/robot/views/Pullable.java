/*
 * Declares two boolean queries on whether content may be pulled down or up.
 */
package com.hl.robot.views;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
