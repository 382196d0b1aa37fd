/*
 * Shows PictureDetailInfo items as thumbnails in a three-across grid, each cell sized from the
 * screen dimensions. getView reuses a recycled photo_gridview_item view when given one, sizes the
 * thumbnail and toggles the selection marker from the item's isselect flag. It then asks
 * BitmapUtils to load the item's small_url image into the thumbnail.
 */
package com.hl.robot.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.hl.robot.data.PictureDetailInfo;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robot.utils.ScreenUtils;
import com.hl.robotapp.activity.R;

import java.util.List;

public class PhotoListImgItemAdaper extends ArrayAdapter<PictureDetailInfo> {

	private Context context;



	public PhotoListImgItemAdaper(Context context, int textViewResourceId,
								  List<PictureDetailInfo> strings) {
		// The passed resource id is not used; 0 goes to ArrayAdapter because getView inflates its
		// own layout.
		super(context,0,strings);
		this.context=context;
		Log.e("TAG", "ListImgItemAdaper");

	}

	private class Holder {
		ImageView imageView;
		ImageView id_item_select;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new Holder each call, never stored as a tag, so both findViewById lookups run on every
		// bind.
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_gridview_item, null);
		}
		// 图片。
		holder.imageView= (ImageView) convertView.findViewById(R.id.imageView);
		holder.id_item_select=(ImageView)convertView.findViewById(R.id.id_item_select);

		//每行显示3个
		int mScreenHeight = ScreenUtils.getScreenHeight(context);	//获取屏幕宽高
		int mScreenWidth = ScreenUtils.getScreenWidth(context);
		ViewGroup.LayoutParams para;
		para = holder.imageView.getLayoutParams();
		// For a 1920x1080 screen the thumbnail is 274 by 360 px.
		para.height = mScreenHeight/7;
		para.width = mScreenWidth/3;
		holder.imageView.setLayoutParams(para);
		if(getItem(position).isIsselect()){
			holder.id_item_select.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space, so selected and unselected
			// cells lay out alike.
			holder.id_item_select.setVisibility(View.INVISIBLE);
		}
		//加载背景图片
		BitmapUtils.getInstance().LoadNetPicture(getItem(position).getSmall_url(), holder.imageView, null);

		return convertView;
	}
}
