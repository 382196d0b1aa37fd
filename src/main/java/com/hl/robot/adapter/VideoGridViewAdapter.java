/*
 * Fills a GridView with one thumbnail cell per path or URL string and keeps those images in an
 * ACache store keyed by the same string. getView sizes each cell from the screen size passed in.
 * It shows a selection mark for positions present in the shared isVisible map, then calls
 * setImageForImageView, which serves a cached bitmap, builds a video thumbnail for an existing
 * local file, or falls back to a placeholder. A scroll listener installed by the constructor
 * records the visible range and, when scrolling stops, calls loadBitmaps, which starts a
 * DownloadBitmapAsyncTask for each visible string missing from the cache. Each task finds its
 * ImageView again through the tag getView set to the string, so a recycled cell now showing
 * another item is not overwritten.
 */
package com.hl.robot.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.hl.robot.utils.ACache;
import com.hl.robotapp.activity.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 显示视频的GridView适配器
 */
@SuppressLint("NewApi")
public class VideoGridViewAdapter extends ArrayAdapter<String> {
    private GridView mGridView;
    /**
     * Same list the superclass was given; loadBitmaps indexes it directly by grid position.
     */
    private List<String> photolist = null;
    /**
     * Visible range recorded by onScroll and reused by onScrollStateChanged, which receives no
     * range of its own.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Starts true, which lets onScroll start loading before any scroll-state change has happened.
     */
    private boolean isFirstEnterThisActivity = true;
    private ACache mCache;
    /**
     * Keyed by position; only the presence of a key decides whether the select mark shows, and the
     * Boolean value is not read here.
     */
    private HashMap<Integer, Boolean> isVisible;
    /**
     * Screen size in pixels from the caller, used only to size each cell in getView.
     */
    private int mScreenHeight;
    private int mScreenWidth;

    /*
     * 任务集合
     */
    private HashSet<DownloadBitmapAsyncTask> mDownloadBitmapAsyncTaskHashSet;
    private Context mContext;

    public VideoGridViewAdapter(Context context, int textViewResourceId,
                                List<String> lists, GridView gridView, HashMap<Integer, Boolean> isvisible
            , int mHeight, int mWidth) {
        super(context, textViewResourceId, lists);
        this.mGridView = gridView;
        this.photolist = lists;
        this.isVisible = isvisible;
        this.mScreenHeight = mHeight;
        this.mScreenWidth = mWidth;
        this.mContext = context;
        // 获取ACache实例
        mCache = ACache.get(mContext);
        // A GridView holds a single scroll listener, so this replaces any listener already set on
        // the grid.
        this.mGridView.setOnScrollListener(new ScrollListenerImpl());
        // Holds started tasks so cancelAllTasks can reach them; each task removes itself in
        // onPostExecute.
        mDownloadBitmapAsyncTaskHashSet = new HashSet<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // get the item of listView from the photolist
        String url = getItem(position);
        View view;
        // A recycled convertView keeps whatever the previous item set, so every size, visibility
        // and tag below is reset on each call, not only when inflating.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.vedio_gridview_item, null);
        } else {
            view = convertView;
        }
        // imageView
        holder.imageView = (ImageView) view.findViewById(R.id.video_img);
        holder.id_item_select = (ImageView) view
                .findViewById(R.id.id_item_select);
        ViewGroup.LayoutParams para;
        // Height is 3/16 of the screen height and width a third of the screen width; multiplying
        // before dividing keeps precision, e.g. 1920 * 3 / 16 = 360 and 1080 / 3 = 360, giving a
        // 360 x 360 cell.
        para = holder.imageView.getLayoutParams();
        // 计算控件的高宽
        para.height = mScreenHeight * 3 / 16;
        //图片大小调整
        para.width = mScreenWidth / 3;
        holder.imageView.setLayoutParams(para);
        // checkBox
        if (isVisible != null && (isVisible.containsKey(position))) {
            holder.id_item_select.setVisibility(View.VISIBLE);
        } else {
            holder.id_item_select.setVisibility(View.INVISIBLE);
        }

        holder.id_item_select.setTag(position);
        // The tag always names the item currently bound, which findViewWithTag in loadBitmaps and
        // DownloadBitmapAsyncTask relies on to reach the right cell.
        holder.imageView.setTag(url);
        setImageForImageView(url, holder.imageView);
        return view;
    }

    /**
     * 返回HashMap<Integer, Boolean> isVisible
     */
    public HashMap<Integer, Boolean> getMap() {
        // Returns the same map instance given to the constructor, so changes made through it show
        // on the next getView.
        return isVisible;
    }

    /**
     * 给ImageView设置图片。本地视频文件存在时优先从缓存中取缩略图，没有则生成缩略图并存入缓存；
     * 文件不存在时从缓存中取图片，缓存中为空的话就给这个ImageView设置一个默认图片。
     */
    private void setImageForImageView(String imageUrl, ImageView imageView) {
        // A string naming an existing file is treated as a local video; otherwise only the cache
        // can supply an image, and no download starts from here.
        File file = new File(imageUrl);
        if (file.exists()) {
            Bitmap bitmap = getBitmapFromLruCache(imageUrl);
            if (bitmap == null) {
                // Decodes synchronously on the UI thread inside getView, scaling a MINI_KIND frame
                // to 120 x 120, then caches it under the path so later binds skip decoding.
                Bitmap bitmaps = getVideoThumbnail(imageUrl, 120, 120, MediaStore.Images.Thumbnails.MINI_KIND);
                addBitmapToLruCache(imageUrl, bitmaps);
                imageView.setImageBitmap(bitmaps);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            Bitmap bitmap = getBitmapFromLruCache(imageUrl);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.pictures_no);
            }
        }
    }

    /*
     *
     * 将一张图片存储到ACahce中
     */
    public void addBitmapToLruCache(String key, Bitmap bitmap) {
        // Stores only when the key is missing, so the first bitmap cached for a key is kept and
        // later puts for that key are ignored.
        if (getBitmapFromLruCache(key) == null) {
            mCache.put(key, bitmap);
        }
    }

    /*
     * 从ACache中获取图片
     */
    public Bitmap getBitmapFromLruCache(String key) {

        // Every caller in this class treats a null result as a cache miss.
        return mCache.getAsBitmap(key);
    }


    /**
     * 异步下载图片的任务。
     */
    class DownloadBitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            // Kept in a field because onPostExecute receives only the bitmap and needs the string
            // to find the view.
            imageUrl = params[0];
            // Checked again because the cache may have been filled for this string after
            // loadBitmaps looked.
            Bitmap bitmap = getBitmapFromLruCache(imageUrl);
            if (bitmap == null) {
                // Runs off the UI thread; a failed download returns null, which is neither cached
                // nor shown.
                bitmap = downloadBitmap(params[0]);
                if (bitmap != null) {
                    addBitmapToLruCache(imageUrl, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Looked up at completion time, so if the cell was rebound or scrolled away no view
            // matches and the bitmap stays only in the cache.
            ImageView imageView = (ImageView) mGridView.findViewWithTag(imageUrl);
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            mDownloadBitmapAsyncTaskHashSet.remove(this);
        }
    }

    private class ScrollListenerImpl implements AbsListView.OnScrollListener {
        /*
         * 记录当前可见的第一项及可见项数
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Called repeatedly while scrolling, so it mostly records the range; loading waits for
            // the idle state apart from the first-entry case below.
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            // 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
            // 因此在这里为首次进入程序开启下载任务。
            if (isFirstEnterThisActivity && visibleItemCount > 0) {
                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
            }
        }

        /*
         * 滚动状态改变时被调用
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 仅当GridView静止时才去下载图片
            if (scrollState == SCROLL_STATE_IDLE) {
                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
            }
        }
    }

    /**
     * 加载Bitmap对象。此方法会在缓存中检查所有屏幕中可见的ImageView的Bitmap对象，
     * 如果发现任何一个ImageView的Bitmap对象不在缓存中，就会开启异步线程去下载图片。
     *
     * @param firstVisibleItem
     * @param visibleItemCount
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {

        // Any exception, such as an index past the end of photolist, is printed and ends the loop,
        // so the remaining visible items are skipped in this pass.
        try {
            // Covers positions from firstVisibleItem up to but excluding firstVisibleItem +
            // visibleItemCount, e.g. 6 and 9 cover 6 through 14.
            for (int i = firstVisibleItem; i < firstVisibleItem
                    + visibleItemCount; i++) {
                String imageUrl = photolist.get(i);
                Bitmap bitmap = getBitmapFromLruCache(imageUrl);
                if (bitmap == null) {
                    // Each miss gets its own task, added to the set before execute so
                    // cancelAllTasks can reach it.
                    DownloadBitmapAsyncTask downloadBitmapAsyncTask = new DownloadBitmapAsyncTask();
                    mDownloadBitmapAsyncTaskHashSet.add(downloadBitmapAsyncTask);
                    downloadBitmapAsyncTask.execute(imageUrl);
                } else {
                    // On a cache hit the bitmap is applied at once to the bound cell, if it is on
                    // screen, without starting a task.
                    ImageView imageView = (ImageView) mGridView
                            .findViewWithTag(imageUrl);
                    if (imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消所有正在下载或等待下载的任务。
     */
    public void cancelAllTasks() {
        if (mDownloadBitmapAsyncTaskHashSet != null) {
            for (DownloadBitmapAsyncTask task : mDownloadBitmapAsyncTaskHashSet) {
                // cancel(false) lets a running doInBackground finish, but AsyncTask then skips
                // onPostExecute, so a cancelled task never sets an image.
                task.cancel(false);
            }
        }
    }

    /**
     * 根据传入的URL，从网络上下载图片。
     *
     * @param imageUrl 图片的URL地址
     * @return 下载得到的bitmap对象
     */
    private Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(imageUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Allows 5 seconds to connect and 10 to read; any exception, such as a malformed URL
            // or a timeout, leaves bitmap null, and decodeStream also gives null for data it
            // cannot decode.
            httpURLConnection.setConnectTimeout(5 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000);
            httpURLConnection.setDoInput(true);
            // No request body, so the image is asked for with GET.
            httpURLConnection.setDoOutput(false);
            bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths, after the stream was read or after a failure.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * 获取视频的缩略图
     * 先通过ThumbnailUtils来创建一个视频的缩略图，然后再利用ThumbnailUtils来生成指定大小的缩略图。
     * 如果想要的缩略图的宽和高都小于MICRO_KIND，则类型要使用MICRO_KIND作为kind的值，这样会节省内存。
     *
     * @param videoPath 视频的路径
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @param kind      参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     *                  其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
     * @return 指定大小的视频缩略图
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);

        // OPTIONS_RECYCLE_INPUT recycles the full frame after it is scaled and center-cropped, so
        // only the width x height result, 120 x 120 from setImageForImageView, stays in memory.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    // 列表项中的控件
    class Holder {
        /**
         * Filled again from the bound view on every getView call.
         */
        private ImageView imageView;
        private ImageView id_item_select;
    }

}
