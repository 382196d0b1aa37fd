/*
 * Holds one TextView reference for a row's name.
 */
package com.hl.robot.adapter;

import android.widget.TextView;

class Holder {

	TextView name;

}
