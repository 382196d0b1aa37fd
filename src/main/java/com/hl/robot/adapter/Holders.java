/*
 * Keeps a FragmentAdapter row's four views, stored as the row's tag.
 */
package com.hl.robot.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class Holders {

	TextView name;
	TextView number;
	TextView totalnumber;
	ImageView classify_picture;

}
