/*
 * Lays out family members as a two-column grid, each cell a quarter of the screen high and half of
 * it wide, with a square picture sized to fit. The constructor takes parallel lists: strings backs
 * the ArrayAdapter and supplies what LoadNetHead loads, name gives the shown name and call the
 * relation label, all read at the same position. The first cell carries the administrator badge. A
 * relation equal to 添加 turns a cell into an add entry with a fixed icon instead of a member
 * picture.
 */
package com.hl.robot.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.ScreenUtils;
import com.hl.robotapp.activity.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyfamilyGridViewAdapter extends ArrayAdapter<String> {

	/**
	 * Indexed by grid position alongside the adapter's own list; each must hold at least
	 * getCount() entries or getView throws.
	 */
	private List<String> namelist = new ArrayList<String>();
	private List<String> calllist = new ArrayList<String>();
	private String Babyname;

	private Context context;

	public MyfamilyGridViewAdapter(Context context,
			int textViewResourceId, List<String> strings,
			List<String> name, String babyname, List<String> call,
			GridView gridView) {
		super(context, textViewResourceId, strings);

		this.namelist = name;
		this.calllist = call;
		this.Babyname = babyname;
		this.context = context;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.myfamily_gridview_item, null);
		}
		// Views are looked up on every call because no holder is kept on the recycled view.
		LinearLayout item = (LinearLayout) convertView.findViewById(R.id.item);
		ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView identity = (TextView) convertView.findViewById(R.id.identity);
		ImageView guanliyuan = (ImageView) convertView.findViewById(R.id.guanliyuan);
		//每行显示两个
		int mScreenHeight = ScreenUtils.getScreenHeight(context);	//获取屏幕宽高
		int mScreenWidth = ScreenUtils.getScreenWidth(context);
		ViewGroup.LayoutParams para;
		para = item.getLayoutParams();
		// On a 1920x1080 screen each cell becomes 480 high by 540 wide.
		para.height = mScreenHeight/4;
		para.width = mScreenWidth/2;
		item.setLayoutParams(para);
		int root;
		// The image side is the smaller of two bounds. For 1920x1080, 1920/4*2/3.5 is about 274
		// and 1080/2*2/2.5 is 432, so root is 274 and the image is 264 px.
		if(mScreenHeight/4*2/3.5 > mScreenWidth/2*2/2.5){
			root = (int)(mScreenWidth/2*2/2.5);
		}else{
			root = (int)(mScreenHeight/4*2/3.5);
		}
		para = imageview.getLayoutParams();
		// The picture is 10 px smaller than root on each side.
		para.height = root-10;
		para.width = root-10;
		imageview.setLayoutParams(para);

		// Position 0 is the administrator and gets the badge; other positions hide it, so a
		// recycled view does not keep it.
		if (position == 0) {	//管理员
			guanliyuan.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(context,R.drawable.guan_li_yuan));
			guanliyuan.setVisibility(View.VISIBLE);
		} else {
			guanliyuan.setVisibility(View.GONE);
		}

		name.setText(namelist.get(position));
		if ("添加".equals(calllist.get(position))) {
			identity.setText("");
			try {
				// Removes the view's background resource so only the add icon is shown.
				imageview.setBackgroundResource(0);
				imageview.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(context,R.drawable.tian_jia));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else {
			// With baby name A and relation B the label reads A的B.
			identity.setText(Babyname + "的" + calllist.get(position));
			BitmapUtils.getInstance().LoadNetHead(getItem(position), imageview);
		}

		return convertView;
	}
}
