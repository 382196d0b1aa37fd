/*
 * Feeds a list or grid with one row per DocumentInfo, in one of two styles picked by the type
 * passed at construction. getView inflates audio_classifitem only when no recycled view is given
 * and keeps its views in a Holders tag. It then fills the picture, name and count from the item at
 * that position. With type 1 a row shows an audio category icon and a target count; with any other
 * type it shows a photo or video label. getCount and getItem read straight from the given list, so
 * its current contents decide what is shown.
 */
package com.hl.robot.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.robot.data.DocumentInfo;
import com.hl.robot.utils.BitmapUtils;
import com.hl.robotapp.activity.R;

import java.util.List;

public class FragmentAdapter extends BaseAdapter {
	// 上下文
	Context context;

	private LayoutInflater inflater = null;
	private List<DocumentInfo> array = null;

	/**
	 * Selects the row style in getView: 1 means audio categories, any other value means photo or
	 * video entries.
	 */
	private int type = 0;

	@SuppressLint("UseSparseArrays")
	public FragmentAdapter(Context context,List<DocumentInfo> array,int type) {

		this.context = context;
		this.array = array;
		this.type = type;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}
	/**
	 * Shared field, reassigned at the start of each getView call from a new Holders or the
	 * recycled view's tag before any use.
	 */
	Holders holder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			holder = new Holders();
			convertView = inflater.inflate(R.layout.audio_classifitem, null );
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.number=(TextView)convertView.findViewById(R.id.number);
			holder.totalnumber=(TextView)convertView.findViewById(R.id.totalnumber);
			holder.classify_picture=(ImageView)convertView.findViewById(R.id.classify_picture);
			convertView.setTag(holder);
		}else{
			holder = (Holders)convertView.getTag();
		}

		if(type == 1){
			try {
				if(array.get(position).getType() == 1){	//趣学
					holder.classify_picture.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(context, R.drawable.qu_xue1));
				}else if(array.get(position).getType() == 0){	//音乐
					holder.classify_picture.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(context, R.drawable.yin_yue1));
				}else if(array.get(position).getType() == 3){	//儿歌
					holder.classify_picture.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(context, R.drawable.er_ge1));
				}else if(array.get(position).getType() == 2){	//故事
					holder.classify_picture.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(context, R.drawable.gu_shi1));
				}else if(array.get(position).getType() == 4){	//阅读（点读机）
					holder.classify_picture.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(context, R.drawable.read1));
				}else if(array.get(position).getType() == 5){	//英语
					holder.classify_picture.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(context, R.drawable.english1));
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			// Only the entry named 趣学 gets a total of /10; with number 4 the row shows 4 next to
			// /10, and any other name shows 4 next to /30.
			if("趣学".equals(array.get(position).getName())){
				holder.totalnumber.setText("/10");
			}else{
				holder.totalnumber.setText("/30");
			}
			holder.name.setText(array.get(position).getName());
		}else{
			// In this style the name comes from fixed labels by type, and totalnumber is left as
			// the layout or recycled row had it.
			try {
				if(array.get(position).getType() == 1){	//照片
					holder.classify_picture.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(context, R.drawable.zhao_pian1));
					holder.name.setText("照片");
				}else if(array.get(position).getType() == 2){	//视频
					holder.classify_picture.setImageBitmap(BitmapUtils.getInstance().readBitmapResource(context, R.drawable.shi_pin1));
					holder.name.setText("视频");
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		// Runs for both row styles; concatenating with the empty string turns the int count into
		// text, so 7 shows as "7".
		holder.number.setText(""+array.get(position).getNumber());

		return convertView;
	}

}
