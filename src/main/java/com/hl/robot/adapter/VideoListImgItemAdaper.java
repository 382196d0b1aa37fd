/*
 * Shows VedioDetailInfo items as video thumbnails in a three-across grid, each with a duration
 * label and a selection marker. getView reuses a recycled vedio_gridview_item view when given one
 * and sizes the thumbnail and the time label from the screen dimensions. It shows the marker when
 * the item's isselect flag is set and writes the item's video time text. BitmapUtils then loads
 * the small_url image into the thumbnail.
 */
package com.hl.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.data.VedioDetailInfo;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.ScreenUtils;
import com.hl.robotapp.activity.R;

import java.util.List;

public class VideoListImgItemAdaper extends ArrayAdapter<VedioDetailInfo> {

	private Context context;



	public VideoListImgItemAdaper(Context context, int textViewResourceId,
								  List<VedioDetailInfo> strings) {
		// textViewResourceId is not used; getView inflates vedio_gridview_item itself, so 0 goes
		// to ArrayAdapter.
		super(context,0,strings);
		this.context=context;
	}

	private class Holder {
		ImageView imageView;
		TextView timetextView;
		ImageView id_item_select;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are found anew on each call because the Holder is not kept on the view.
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.vedio_gridview_item, null);
		}
		// 图片。
		holder.imageView= (ImageView) convertView.findViewById(R.id.video_img);
		holder.timetextView=(TextView)convertView.findViewById(R.id.video_time);
		holder.id_item_select=(ImageView)convertView.findViewById(R.id.id_item_select);
		//每行显示3个
		int mScreenHeight = ScreenUtils.getScreenHeight(context);	//获取屏幕宽高
		int mScreenWidth = ScreenUtils.getScreenWidth(context);
		ViewGroup.LayoutParams para;
		para = holder.imageView.getLayoutParams();
		para.height = mScreenHeight/7;
		para.width = mScreenWidth/3;
		holder.imageView.setLayoutParams(para);
		ViewGroup.LayoutParams tiemepara;
		tiemepara = holder.timetextView.getLayoutParams();
		// Integer steps from the screen height: 1920 gives 1920*3 = 5760, /16 = 360, /4 = 90 px;
		// the width is the full screen width.
		tiemepara.height = mScreenHeight*3/16/4;
		tiemepara.width = mScreenWidth;
		holder.timetextView.setLayoutParams(tiemepara);
		// INVISIBLE keeps the marker's space when the item is not selected, so every cell lays out
		// the same.
		if(getItem(position).isIsselect()){
			holder.id_item_select.setVisibility(View.VISIBLE);
		}else{
			holder.id_item_select.setVisibility(View.INVISIBLE);
		}
		//时间显示
		holder.timetextView.setText(getItem(position).getVideotime());
		//加载背景图片
		BitmapUtils.getInstance().LoadNetPicture(getItem(position).getSmall_url(), holder.imageView, null);

		return convertView;
	}
}
