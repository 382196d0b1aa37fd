/*
 * Shows a paged grid of pictures for the device serial and user read from shared preferences. It
 * first fills the grid from the local SQLite cache, then replaces it with the server's first page
 * of 21 items. Every network reply arrives on one Handler, which merges JSON pages into the shared
 * list `array`, mirrors them into the cache, re-marks ids kept in `selectid`, and ends the
 * pull-to-refresh animations. The flags `isfirst` and `isrefuse` decide whether a reply replaces
 * the list or is appended, and `PageNo` holds the next page to fetch. An edit mode, switched by
 * `flag`, lets the user pick pictures, confirm in a dialog and delete them on the server, after
 * which the list is trimmed and may be reloaded.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hl.robot.adapter.PhotoListImgItemAdaper;
import com.hl.robot.data.PictureDetailInfo;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MsgDialog;
import com.hl.robot.views.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTestActivity extends BaseActivity implements OnClickListener  {

	private Button edit = null;
	private TextView photonumber = null;
	private TextView selsectnumber = null;
	private Button selectall = null;
	private LinearLayout title = null,selecttitle = null;
	private PullToRefreshLayout ptrl = null;
	private PopupWindow deletepopupWindow = null;
	
	private GridView mGridView = null;
	
	/**
	 * When true the grid is in edit mode, so a tap toggles selection instead of opening the
	 * big-picture screen.
	 */
	private Boolean flag = false;
	/**
	 * isrefuse marks the pending list request as a pull-down refresh; isfirst stays true until the
	 * first list reply is handled. Either one makes that reply clear `array` and the cached rows
	 * before adding the new page.
	 */
	private Boolean isrefuse = false,isfirst = true;
	private List<PictureDetailInfo> array = null;
	/**
	 * Ids picked in edit mode; they outlive list reloads, and the handler marks matching items
	 * selected again after each page.
	 */
	private List<String> selectid = null;
	
	private String devicesn = null;
	private String userid = null;
	
	/**
	 * totalCount feeds the header text and is lowered locally after deletions; totalPage comes
	 * from the server and bounds load-more.
	 */
	private int totalCount = 0,totalPage;
	/**
	 * PageNo starts at 2 because page 1 is fetched by the first load and by every refresh;
	 * lastposition keeps the grid's first visible position so scrolling can be restored after
	 * rebinding.
	 */
	private int PageNo = 2,lastposition = 0;
	private static final int CODE_REQUEST = 161;
	/**
	 * Request code for the big-picture screen, matched in onActivityResult.
	 */
	private static final int CODE_GIGPICTURE =162;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// These three codes only end the refresh and load-more animations with state 1,
				// leaving the list as it is.
				case 16851456:
					ptrl.refreshFinish(1);
					ptrl.loadmoreFinish(1);
					break;
				case 16851473:
					ptrl.refreshFinish(1);
					ptrl.loadmoreFinish(1);
					break;
				case 268435456:
					ptrl.refreshFinish(1);
					ptrl.loadmoreFinish(1);
					ptrl.loadmoreFinish(1);
					break;
				case 268436001:
					// On the first load or a pull-down refresh the cached list shown by
					// getPictureList is dropped, so server rows replace it rather than duplicate
					// it; on load-more the page is appended.
					if (isrefuse || isfirst) {
						array.clear();
						SQLiteUtils.getInstance().deletePicture(userid, devicesn);
					}
					JSONObject obj = (JSONObject) msg.obj;
					try {
						totalCount = obj.optInt("totalCount");
						// With no pictures on the server there is nothing to select, so edit mode
						// cannot be entered.
						if (totalCount == 0) {
							edit.setEnabled(false);
						} else {
							edit.setEnabled(true);
						}
						totalPage = obj.optInt("totalPage");
						JSONArray photolist = obj.getJSONArray("pictureListdata");
						if (photolist != null) {
							for (int index = 0; index < photolist.length(); index++) {
								PictureDetailInfo picturedata = new PictureDetailInfo();
								JSONObject job = photolist.optJSONObject(index);
								String id = job.optString("id");
								String takername = job.optString("takername");
								String takerid = job.optString("takerid");
								String taketime = job.optString("taketime");
								// The server sends relative paths; full and thumbnail URLs are
								// built by prefixing the base URL and "/robot/".
								String url = getBaseUrl() + "/robot/"+ job.optString("url");
								String small_url = getBaseUrl() + "/robot/"+ job.optString("small_url");
								// 去掉时间中的小数秒部分
								int dotIndex = taketime.indexOf(".");
								// For example "12:30:05.0" becomes "12:30:05"; a time without a
								// dot is kept as is.
								if (dotIndex >= 0) {
									taketime = taketime.substring(0, dotIndex);
								}
								// A JSON null comes back from optString as the text "null", so it
								// is blanked for display.
								if ("null".equals(takername)) {
									takername = "";
								}
								picturedata.setPicture_sid(id);
								picturedata.setTakername(takername);
								picturedata.setTakerid(takerid);
								picturedata.setTaketime(taketime);
								picturedata.setUrl(url);
								picturedata.setSmall_url(small_url);
								picturedata.setIsselect(false);
								array.add(picturedata);
								// Each row is also written to the cache, so the next open can show
								// it before the network replies.
								SQLiteUtils.getInstance().insertPictureInfotable(userid, takername,
										devicesn, id, null, url, null,taketime, null, small_url);
							}
						}
						// Every stored id is compared with every loaded item, so a selection made
						// before a refresh or load-more stays checked.
						if (selectid.size() > 0) {
							for (int index = 0; index < selectid.size(); index++) {
								for (int j = 0; j < array.size(); j++) {
									if (selectid.get(index) != null&& array.get(j).getPicture_sid() != null) {
										if (selectid.get(index).equals(array.get(j).getPicture_sid())) {
											array.get(j).setIsselect(true);
										}
									}
								}
							}
						}
						setUpAdapter();
						// Clearing isfirst here makes later setUpAdapter calls only notify the
						// adapter. The refresh ends with state 0, and load-more advances PageNo
						// only after a page parsed, so a page that failed is asked for again.
						if (isfirst) {
							isfirst = false;
						} else if (isrefuse) {
							ptrl.refreshFinish(0);
						} else {
							ptrl.loadmoreFinish(0);
							PageNo += 1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 302121505://删除成功
					showdeleteDialog(false);
					// Lowered by the number of selected ids before exitEdit clears them.
					totalCount = totalCount - selectid.size();
					for (int index = 0; index < selectid.size(); index++) {
						for (int j = 0; j < array.size(); j++) {
							if (selectid.get(index) != null&& array.get(j).getPicture_sid() != null) {
								if (selectid.get(index).equals(array.get(j).getPicture_sid())) {
									array.remove(j);
								}
							}
						}
					}
					// Must run after the removal loop, because exitEdit empties selectid.
					exitEdit();
					// With fewer items than one page of 21 left, page 1 is fetched again as a
					// refresh so the grid refills from the server.
					if(array.size()<21){
						isrefuse = true;
						PageNo = 2;
						Request request = new Request(PhotoTestActivity.this, handler);
						try {
							String finishTime = Utils.getTimeByLong(System.currentTimeMillis());
							request.getPictureList(devicesn, null,finishTime, 1, 21);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 268566530://删除失败
					showToast("删除失败");
					break;
				default:
					// Any other code ends both animations with state 1 and reports a server error.
					ptrl.refreshFinish(1);
					ptrl.loadmoreFinish(1);
					showToast("服务器异常");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	
	
	  @Override  
	    public void onCreate(Bundle savedInstanceState) {  
	    		super.onCreate(savedInstanceState);
	    		setOverRideKeyDown(false);
	    		setContentView(R.layout.photo);
				// Registered here and removed in onDestroy.
				ActivityManager.getInstance().addActivity(this);
				// Reset so the first list reply replaces the cached rows instead of appending to
				// them.
				isfirst = true;
				isrefuse = false;
				array = new ArrayList<PictureDetailInfo>();
				selectid = new ArrayList<String>();
				devicesn = spt.readSharedPreferences("devicesn");
				userid = spt.readSharedPreferences("userName");
	        try {
				init();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }


	@Override
	public void onStart() {
		// isfirst is cleared only by the first list reply, so coming back from the big-picture
		// screen does not reload; a start before that reply arrives requests again.
		if(isfirst){
			getPictureList();
		}
		super.onStart();
	}

	/**
	 * 初始化控件及业务逻辑
	 */
	private void init() {
		
		ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);
		edit =  (Button)findViewById(R.id.edit);
		Button cancel = (Button) findViewById(R.id.cancel);
		selectall  = (Button)findViewById(R.id.selectall);
		photonumber  = (TextView)findViewById(R.id.photonumber);
		selsectnumber  = (TextView)findViewById(R.id.selsectnumber);
		
		title = (LinearLayout)findViewById(R.id.title);
		selecttitle = (LinearLayout)findViewById(R.id.selecttitle);
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		
		View deleteView = getLayoutInflater().inflate(R.layout.record_delete_popwindow, null);
		Button delete = (Button) deleteView.findViewById(R.id.delete);
		deletepopupWindow = new PopupWindow(deleteView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// The popup shown is full width and one twelfth of getheight() tall, and touches outside
		// it are not handled by it.
		deletepopupWindow = new PopupWindow(deleteView, LayoutParams.MATCH_PARENT,getheight()/12);
		deletepopupWindow.setOutsideTouchable(false);
		
		
		reback_btn.setOnClickListener(this);
		edit.setOnClickListener(this);
		delete.setOnClickListener(this);
		cancel.setOnClickListener(this);
		selectall.setOnClickListener(this);
		ptrl.setOnRefreshListener(new MyListener());

		mGridView = (GridView) findViewById(R.id.photo_gridView);
		
		// Both flags false, so image loading is not paused during scroll or fling.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false, false));

		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// In edit mode the visibility of the item's check mark decides whether the tap
				// selects or deselects; the counter is hidden once no id is selected.
				ImageView id_item_select = (ImageView) view.findViewById(R.id.id_item_select);
				 String Id = array.get(position).getPicture_sid();
				if (flag) {
					if (id_item_select.getVisibility() == View.INVISIBLE) {
						selectid.add(Id);
						array.get(position).setIsselect(true);
						id_item_select.setVisibility(View.VISIBLE);
						selsectnumber.setVisibility(View.VISIBLE);
						selsectnumber.setText("已选择" + selectid.size() + "项");
						if(selectid.size()<1){
							selsectnumber.setVisibility(View.INVISIBLE);
						}
					} else if (id_item_select.getVisibility() == View.VISIBLE) {
						selectid.remove(Id);
						array.get(position).setIsselect(false);
						selsectnumber.setVisibility(View.VISIBLE);
						id_item_select.setVisibility(View.INVISIBLE);
						selsectnumber.setText("已选择" + selectid.size() + "项");
						if(selectid.size()<1){
							selsectnumber.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					String url = array.get(position).getUrl();
					if (url == null || url.trim().compareTo("null")==0) {
						url = array.get(position).getSmall_url();
					}
					// Passes the whole loaded list and the tapped position; a picture deleted
					// there comes back through onActivityResult.
					Intent intent = new Intent(PhotoTestActivity.this,PhotoBigActivity.class); 
					 Bundle bundle = new Bundle(); 
					  bundle.putInt("position",position);				 
					  intent.putExtras(bundle);
					  intent.putExtra("photolist", (Serializable) array); 
					  startActivityForResult(intent, CODE_GIGPICTURE);
					  PhotoTestActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The big-picture screen returns the id of a picture it deleted; that item is dropped from
		// the list and the total before rebinding.
		switch (requestCode) {
			case CODE_GIGPICTURE:
				if(intent != null){
					try {
							String photoid = intent.getExtras().getString("photoid");
							for (int i = 0; i <array.size(); i++) {
								if (photoid.equals(array.get(i).getPicture_sid())) {
									array.remove(i);
								}
							}
							totalCount -=1;
							setUpAdapter();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.reback_btn:// 返回
				Intent intent = new Intent();
				intent.putExtra("name", "1");
				setResult(CODE_REQUEST, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);// 倒数第二个Activity的下边界,动画滚动方式关闭Activity
				break;
			case R.id.delete:
				// 删除图片
				if(selectid.size()<1){
					showToast("请先选择要删除的照片");
				}else{
					showdeleteDialog(true);
				}
				break;
			case R.id.cancel:
				// 取消
				flag = false;
				selectall.setEnabled(true);;
				 for (int i = 0; i < array.size(); i++) {
					 array .get(i).setIsselect(false);
				 }
				  setUpAdapter();
				  selectid.clear();
				 title.setVisibility(View.VISIBLE);
				 selecttitle.setVisibility(View.GONE); 
				 deletepopupWindow.dismiss();
				 selsectnumber.setVisibility(View.INVISIBLE);
				break;
			// Enters selection mode: swaps the title bars and shows the delete popup at the bottom
			// of the main view.
			case R.id.edit:
				flag = true;
				title.setVisibility(View.GONE);
				selecttitle.setVisibility(View.VISIBLE);
				deletepopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
				deletepopupWindow.setAnimationStyle(R.style.dialogAnimationstyle);
				deletepopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			// Selects only the pages loaded so far, not totalCount, and rebuilds selectid from
			// them so no id is stored twice.
			case R.id.selectall:
				
				for (int i = 0; i < array.size(); i++) {
					array.get(i).setIsselect(true);
				}
				setUpAdapter();
				selectid.clear();
				for (int i = 0; i < array.size(); i++) {
					 selectid.add(array.get(i).getPicture_sid());
				 }
				selsectnumber.setVisibility(View.VISIBLE);
				selsectnumber.setText("已选择" + selectid.size() + "项");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves edit mode like the cancel button, but clears selectid before rebinding the grid.
	 */
	private void exitEdit(){
		try {
			flag = false;
			selectall.setEnabled(true);;
			 for (int i = 0; i < array.size(); i++) {
				 array .get(i).setIsselect(false);
			 }
			 selectid.clear();
			 title.setVisibility(View.VISIBLE);
			 selecttitle.setVisibility(View.GONE); 
			 deletepopupWindow.dismiss();
			 selsectnumber.setVisibility(View.INVISIBLE);
			 setUpAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 显示或关闭删除确认对话框
	 * @param isShow
	 */
	private void showdeleteDialog(boolean isShow) {
		try {
			if (isShow) {
				if (deleteDialogview == null) {
					deleteDialogview = LayoutInflater.from(this).inflate(R.layout.delete_dialog, null);
				}
				TextView note = (TextView) deleteDialogview.findViewById(R.id.note);
				Button cancel = (Button) deleteDialogview.findViewById(R.id.cancel);
				Button sure = (Button) deleteDialogview.findViewById(R.id.sure);
				   
				note.setText("确认删除已选择的"+selectid.size()+"个图片？");
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deletedialog.dismiss();
					}
				});

				sure.setOnClickListener(new OnClickListener() {
					// Collects the selected ids into a comma-separated list, e.g. ids "a", "b",
					// "c" give "a,b,c". The server answer comes back to the handler as the
					// delete-success or delete-failure code.
					String did="" ;
					@Override
					public void onClick(View v) {
						if (selectid.size() > 0) {
							deletedialog.dismiss();
							for (int i = 0; i < selectid.size(); i++) {
								String id = selectid.get(i);
								if (i > 0) {
									did += ",";
								}
								this.did += id;
							}
							Request request = new Request(PhotoTestActivity.this, handler);
							try {
								request.removePictures(did);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							exitEdit();
							deletedialog.dismiss();
						}
					}
				});

				if (deletedialog == null) {
					deletedialog = new MsgDialog(this,deleteDialogview);
				}
				deletedialog.show();
				setMsgDialogSize(deletedialog,3, 3, 2);
			} else {
				if (deletedialog != null) {
					deletedialog.dismiss();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
		 	
	@Override
	public void onBackPressed() {
		// Same exit as the back button: returns CODE_REQUEST with "name" set to "1" and plays the
		// closing animation.
		Intent intent = new Intent();
		intent.putExtra("name", "1");
		setResult(CODE_REQUEST, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);// 倒数第二个Activity的下边界,动画滚动方式关闭Activity
	}
	
	/**
	 * 加载本地缓存的图片并请求第一页图片列表
	 */
	public void getPictureList() {
		try {
			// Shows cached pictures at once, with totalCount equal to the cached count until the
			// server reply sets the real total; then page 1 of 21 ending at the current time is
			// requested.
			array.clear();
			selectid.clear();
			array.addAll(SQLiteUtils.getInstance().getPictureInfoList(userid,devicesn));
			if(array!=null){
				totalCount = array.size();
				setUpAdapter();
			}
			Request request = new Request(PhotoTestActivity.this, handler);
			try {
				String finishTime = Utils.getTimeByLong(System.currentTimeMillis());
				request.getPictureList(devicesn, null,finishTime, 1, 21);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private MsgDialog deletedialog = null;
	private View deleteDialogview = null;
	
	private PhotoListImgItemAdaper listImgItemAdaper = null;

	private void setUpAdapter() {
		try {
			// The first visible position is saved and restored so the grid does not jump. While
			// isfirst is true the adapter is created once and attached; afterwards only
			// notifyDataSetChanged is called.
			lastposition  = mGridView.getFirstVisiblePosition();
			if (this != null && mGridView != null) {
				if (array != null) {
					photonumber.setText("共"+totalCount+"张图片");
					if(isfirst){
					if (listImgItemAdaper == null) {
						listImgItemAdaper = new PhotoListImgItemAdaper(this,0,array);
					}
					mGridView.setSelection(lastposition);
					mGridView.setAdapter(listImgItemAdaper);
					}else{
						if(listImgItemAdaper != null){
							listImgItemAdaper.notifyDataSetChanged();
							mGridView.setSelection(lastposition);
						}
					}
					
				} else {
					mGridView.setAdapter(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "setUpAdapter错误");
		}
	}
	
	/**
	 * 释放popwindow
	 */
	private void closewindow() {
		try {
			// Each window is dismissed and released only while it is showing.
			if (deletepopupWindow != null&&deletepopupWindow.isShowing()) {
				 deletepopupWindow.dismiss();
				 deletepopupWindow = null;
			}
			if (deletedialog != null && deletedialog.isShowing()) {
				deletedialog.dismiss();
				deletedialog = null;
				deleteDialogview=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			ActivityManager.getInstance().removeActivity(this);
			// Drops queued replies so none is handled after the views and lists below are
			// released.
			handler.removeCallbacksAndMessages(null);
			closewindow();
			ImageLoader.getInstance().clearMemoryCache();
			if(mGridView != null){
				mGridView.setAdapter(null);
				mGridView = null;
			}
			if(listImgItemAdaper != null){
				listImgItemAdaper.clear();
				listImgItemAdaper = null;
			}
			if(array != null ){
				array.clear();
				array = null;
			}
			if(selectid != null){
				selectid.clear();
				selectid = null;
			}
		} catch (Exception e) {
			Log.e("PhotoTestActivity", "onDestroy异常");
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
	/*****************上拉加载下拉刷新*****************/
			class MyListener implements PullToRefreshLayout.OnRefreshListener{
				/**
				 * 下拉
				 */
				@Override
				public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
					// Marks the reply as a refresh so it replaces the list, resets paging, and
					// asks for page 1 again.
					isrefuse = true;
					PageNo = 2;
					Request request = new Request(PhotoTestActivity.this, handler);
					try {
						String finishTime = Utils.getTimeByLong(System.currentTimeMillis());
						request.getPictureList(devicesn, null,finishTime, 1, 21);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				/**
				 * 上拉
				 */
				@Override
				public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					isrefuse = false;
					// Requests PageNo while it is within totalPage; past the last page the
					// load-more animation ends with state 3 and no request is made.
					lastposition = mGridView.getFirstVisiblePosition();
					if(PageNo <= totalPage){
						Request request = new Request(PhotoTestActivity.this, handler);
						try {
							String finishTime = Utils.getTimeByLong(System.currentTimeMillis());
							request.getPictureList(devicesn, null,finishTime, PageNo, 21);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						pullToRefreshLayout.loadmoreFinish(3);	
					}
				}
			}
			/*****************上拉加载下拉刷新*****************/
}
