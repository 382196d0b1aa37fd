/*
 * Gives the pager a newly built ImageView for each page, filled asynchronously from that page's
 * url, and removes the view when the pager drops the page.
 */
package com.hl.robot.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hl.robot.data.PictureDetailInfo;
import com.hl.robot.utils.BitmapUtils;

import java.util.List;

/**
 * Pages of photos for the big-picture pager; each page loads its photo's url through the image
 * loader.
 */
public class ImageAdapter extends PagerAdapter {

	private Context context;
	private List<PictureDetailInfo> array;

	public ImageAdapter(Context context, List<PictureDetailInfo> array) {
		this.context = context;
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// Null options use the loader's defaults, and a url starting with "/" is shown as a local
		// file.
		BitmapUtils.getInstance().LoadNetPicture(array.get(position).getUrl(), imageView, null);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed; the list entry stays, so getCount is unchanged.
		container.removeView((View) object);
	}
}
