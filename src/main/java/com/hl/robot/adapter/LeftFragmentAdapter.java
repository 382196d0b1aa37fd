/*
 * Builds the rows of a ListView of bound robots, reusing row views through a Holder kept in each
 * view's tag. Each name is coloured by comparing its serial with the serial saved in preferences.
 */
package com.hl.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hl.robot.data.UserBondingRobotInfo;
import com.hl.robot.utils.SharedPreferencesTools;
import com.hl.robotapp.activity.R;

import java.util.List;

/**
 * The side menu's list of bound robots; the current robot (stored "devicesn") is shown in orange.
 */
public class LeftFragmentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<UserBondingRobotInfo> array;
	private String devicesn;

	public LeftFragmentAdapter(Context context, List<UserBondingRobotInfo> array) {
		this.context = context;
		this.array = array;
		inflater = LayoutInflater.from(context);
		// The serial is read once, here; a later change in preferences does not recolour rows
		// until a new adapter is built.
		devicesn = SharedPreferencesTools.getInstance(context).readSharedPreferences("devicesn");
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row already carries its Holder, so inflating and findViewById run only for
		// new rows.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.eqtment_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UserBondingRobotInfo robot = array.get(position);
		holder.name.setText(robot.getName());
		// The colour is set on every call because a recycled row may still be orange from another
		// robot.
		holder.name.setTextColor(context.getResources().getColorStateList(devicesn.equals(robot.getDevicesn())
				? R.drawable.font_selector_orange : R.drawable.font_selector_black));
		return convertView;
	}
}
