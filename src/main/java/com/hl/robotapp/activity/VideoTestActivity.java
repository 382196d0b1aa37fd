/*
 * Shows a paged grid of one device's videos, stores every item it downloads in SQLite, and offers
 * an edit mode for deleting several videos at once. Data flows from cached rows in getVideoList to
 * server calls made through Request. Their replies come back as Messages to handler, which
 * rebuilds array and calls setUpAdapter. Pull-to-refresh and load-more in MyListener set isrefuse
 * and PageNo before each request, and handler reads those fields to decide whether to replace or
 * append. Edit mode is tracked by flag, while selectid holds the checked ids shared by the click
 * handlers, the delete dialog and handler.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hl.robot.adapter.VideoListImgItemAdaper;
import com.hl.robot.data.VedioDetailInfo;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MsgDialog;
import com.hl.robot.views.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is a grid of video thumbnails; back navigation always returns result code
 * CODE_REQUEST with extra "name" set to "1".
 */
@SuppressLint("UseSparseArrays")
public class VideoTestActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Edit is enabled only while the last list reply reported a nonzero totalCount.
     */
    private Button edit = null;
    private Button selectall = null;
    private TextView vedionumber = null;
    /**
     * Shows "已选择N项" while at least one video is checked and is hidden otherwise.
     */
    private TextView selsectnumber = null;
    private LinearLayout title = null;
    private LinearLayout selecttitle = null;
    private PullToRefreshLayout ptrl = null;
    private GridView mGridView = null;
    private PopupWindow deletepopupWindow = null; // 删除弹窗
    /**
     * Backing list for the grid adapter; it is mutated in place and then redrawn with
     * notifyDataSetChanged rather than replaced.
     */
    private List<VedioDetailInfo> array = null;
    /**
     * Ids of checked videos; each click handler keeps it in step with the isselect flag of the
     * matching item in array.
     */
    private List<String> selectid = null;
    /**
     * True while edit (multi-select) mode is active; grid taps then toggle selection instead of
     * opening the player.
     */
    private Boolean flag = false;
    /**
     * True when the next list reply must replace array (refresh, or reload after delete); false
     * when it is a load-more page to append.
     */
    private Boolean isrefuse = false;
    /**
     * Stays true until the first list reply is handled; setUpAdapter attaches the adapter only in
     * this state, and onStart reloads only in this state.
     */
    private Boolean isfirst = true;
    private String userid = null;
    private String devicesn = null;
    /**
     * Next page to request on load-more; page 1 comes from the initial load or a refresh, so this
     * resets to 2 on refresh and rises only after a load-more reply succeeds.
     */
    private int PageNo = 2;
    /**
     * Server-reported page count; load-more stops once PageNo exceeds it.
     */
    private int totalPage;
    private int totalCount = 0;
    /**
     * First visible grid position, saved before each redraw so the grid can be scrolled back to
     * it.
     */
    private int lastposition = 0;

    /**
     * Runs on the main thread and receives every reply posted by the Request objects this screen
     * creates, dispatching on msg.what.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        // The outer try keeps any failure in a case from escaping, and super.handleMessage still
        // runs after every case.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case 268575265: // 获取视频列表
                    // For a refresh or the first load, both the in-memory list and the cached rows
                    // for this user and device are dropped so the reply fully replaces them.
                    if(isrefuse||isfirst){
                        array.clear();
                        SQLiteUtils.getInstance().deleteVedio(userid, devicesn);
                    }
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        totalCount = obj.optInt("totalCount");
                        // An empty result disables Edit, since there is nothing to select.
                        if(totalCount==0){
                            edit.setEnabled(false);
                        }else{
                            edit.setEnabled(true);
                        }
                        totalPage = obj.optInt("totalPage");
                        JSONArray vedioList = obj.getJSONArray("vedioListdata");
                        if(vedioList!=null){
                            for(int i=0;i<vedioList.length();i++){
                                VedioDetailInfo vedioDetailInfo = new VedioDetailInfo();
                                JSONObject job = vedioList.optJSONObject(i);
                                String id = job.optString("id");
                                String takername = job.optString("takername");
                                String takerid = job.optString("takerid");
                                String taketime = job.optString("taketime");
                                String videotime = job.optString("length");
                                String url = job.optString("url");
                                // Thumbnail and large image paths are relative on the server, so
                                // they are joined to getBaseUrl(); for example small_url "a.jpg"
                                // becomes base + "/robot/a.jpg".
                                String small_url = getBaseUrl()+"/robot/"+job.optString("small_url");
                                String big_url = getBaseUrl()+"/robot/"+job.optString("big_url");
                                // Everything from the first dot onward is cut from taketime, so
                                // "x.5" becomes "x"; text without a dot is kept whole.
                                int dotIndex = taketime.indexOf(".");
                                if(dotIndex>=0){
                                    taketime = taketime.substring(0, dotIndex);
                                }
                                vedioDetailInfo.setVideo_sid(id);
                                vedioDetailInfo.setTakername(takername);
                                vedioDetailInfo.setTakerid(takerid);
                                vedioDetailInfo.setTaketime(taketime);
                                vedioDetailInfo.setUrl(url);
                                vedioDetailInfo.setSmall_url(small_url);
                                vedioDetailInfo.setBig_url(big_url);
                                vedioDetailInfo.setVideotime(videotime);
                                vedioDetailInfo.setIsselect(false);

                                // Items are appended in server order, so a load-more page lands
                                // after the rows already shown.
                                array.add(vedioDetailInfo);

                                //存入数据库
                                SQLiteUtils.getInstance().insertVedioInfotable(userid, takername, devicesn, id, null, url, null, taketime, videotime, null, small_url, big_url);

                            }
                        }
                        //恢复已选中视频的选中状态
                        if(selectid.size()>0){
                            // Checks stay on items that remain after a reload: if selectid holds
                            // "5" and the new data contains id "5", that item is marked selected
                            // again.
                            for (int i = 0; i < selectid.size(); i++) {
                                for (int j = 0; j < array.size(); j++) {
                                    if(selectid.get(i)!=null && array.get(j).getVideo_sid()!=null){
                                        if(selectid.get(i).equals(array.get(j).getVideo_sid())){
                                            array.get(j).setIsselect(true);
                                        }
                                    }
                                }
                            }
                        }
                        // Redraw first, then finish whichever pull gesture is pending; the first
                        // load came from onStart, so no gesture is open yet.
                        setUpAdapter();
                        if(isfirst){
                            isfirst = false;
                        }else{
                            if(isrefuse){
                                ptrl.refreshFinish(0);
                            }else{
                                ptrl.loadmoreFinish(0);
                                // PageNo moves on only after a load-more reply succeeds, so a
                                // failed page is requested again on the next pull.
                                PageNo = PageNo+1;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to a removeVideos call: close the confirm dialog, take the deleted count
                // off the total, drop the deleted items locally and leave edit mode.
                case 303170081: // 删除视频
                    showdeleteDialog(false);
                    // Must run before exitEdit, which clears selectid.
                    totalCount = totalCount-selectid.size();
                    for (int i = 0; i < selectid.size(); i++) {
                        for (int j = 0; j < array.size(); j++) {
                            if(selectid.get(i)!=null && array.get(j).getVideo_sid()!=null){
                                if(selectid.get(i).equals(array.get(j).getVideo_sid())){
                                    array.remove(j);
                                }
                            }
                        }
                    }
                    exitEdit();
                    // If fewer than one page of 21 items remains, page 1 is fetched again as a
                    // refresh so the grid fills back up; PageNo returns to 2 to match.
                    if(array.size()<21){
                        PageNo = 2;
                        isrefuse = true;
                        Request request = new Request(VideoTestActivity.this, handler);
                        try {
                            String finishTime = Utils.getTimeByLong(System.currentTimeMillis());
                            request.getVideoList(devicesn, null, finishTime,1 , 21);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // These reply codes stop both pull indicators with argument 1 and show no message.
                case 16851456:
                    ptrl.refreshFinish(1);
                    ptrl.loadmoreFinish(1);
                    break;
                case 16851473:
                    ptrl.refreshFinish(1);
                    ptrl.loadmoreFinish(1);
                    break;
                case 268566546:
                    ptrl.refreshFinish(1);
                    ptrl.loadmoreFinish(1);
                    break;
                case 268566530://删除失败
                    showToast("删除失败");
                    break;
                // Any other code also stops both indicators and shows a generic server-error
                // toast.
                default:
                    ptrl.refreshFinish(1);
                    ptrl.loadmoreFinish(1);
                    showToast("服务器异常");
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        };
    };
    private static final int CODE_REQUEST = 161;
    private static final int CODE_GIGPICTURE = 162;

	private MsgDialog deletedialog = null;
	private View deleteDialogview = null;
        private VideoListImgItemAdaper listImgItemAdaper = null;

    /**
     * Sets up the views before reading devicesn and userid from shared preferences; those values
     * are used by getVideoList, which runs later from onStart.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setOverRideKeyDown(false);
        setContentView(R.layout.video);
        ActivityManager.getInstance().addActivity(this);
        isfirst=true;
        isrefuse = false;
        array = new ArrayList<VedioDetailInfo>();
        selectid = new ArrayList<String>();
        init();

        devicesn = spt.readSharedPreferences("devicesn");
        userid = spt.readSharedPreferences("userName");
	}

    /**
     * Binds the views and listeners, builds the bottom delete popup, and wires grid taps, which
     * behave differently depending on flag.
     */
    private void init() {
        try {
            ImageView reback_btn = (ImageView) findViewById(R.id.reback_btn);
            edit = (Button) findViewById(R.id.edit);
            Button cancel = (Button) findViewById(R.id.cancel);
            selectall = (Button) findViewById(R.id.selectall);
            vedionumber = (TextView) findViewById(R.id.vedionumber);
            selsectnumber = (TextView) findViewById(R.id.selsectnumber);
            title = (LinearLayout) findViewById(R.id.title);
            selecttitle = (LinearLayout) findViewById(R.id.selecttitle);
            ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));

            //删除
            View deleteView = this.getLayoutInflater().inflate(R.layout.record_delete_popwindow, null);
            Button delete = (Button) deleteView.findViewById(R.id.delete);
            deletepopupWindow = new PopupWindow(deleteView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The popup used is this second one, sized at full width and one twelfth of
            // getheight().
            deletepopupWindow = new PopupWindow(deleteView, LayoutParams.MATCH_PARENT, getheight()/12);
            deletepopupWindow.setOutsideTouchable(false);

            reback_btn.setOnClickListener(this);
            edit.setOnClickListener(this);
            delete.setOnClickListener(this);
            cancel.setOnClickListener(this);
            selectall.setOnClickListener(this);
            ptrl.setOnRefreshListener(new MyListener());
            mGridView = (GridView) findViewById(R.id.jievideolistfile);
            // Image loading through the shared ImageLoader is managed by PauseOnScrollListener
            // while the grid scrolls.
            mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {

                        ImageView id_item_select = (ImageView) view.findViewById(R.id.id_item_select);
                        String Id = array.get(position).getVideo_sid();
                        if(flag){
                            // In edit mode the visibility of the item's check icon decides the
                            // toggle: INVISIBLE adds the id, VISIBLE removes it, and the counter
                            // text is updated either way.
                            if(id_item_select.getVisibility()==View.INVISIBLE){
                                selectid.add(Id);
                                array.get(position).setIsselect(true);
                                id_item_select.setVisibility(View.VISIBLE);
                                selsectnumber.setVisibility(View.VISIBLE);
                                selsectnumber.setText("已选择"+selectid.size()+"项");
                                if(selectid.size()<1){
                                    selsectnumber.setVisibility(View.INVISIBLE);
                                }
                            }else{
                                if(id_item_select.getVisibility()==View.VISIBLE){
                                    // Removes by value, so only the first matching id is taken out
                                    // of selectid.
                                    selectid.remove(Id);
                                    array.get(position).setIsselect(false);
                                    selsectnumber.setVisibility(View.VISIBLE);
                                    id_item_select.setVisibility(View.INVISIBLE);
                                    selsectnumber.setText("已选择"+selectid.size()+"项");
                                    if(selectid.size()<1){
                                        selsectnumber.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }else{

                            String url = array.get(position).getUrl();
                            // When url is missing or holds the literal text "null", the thumbnail
                            // URL is passed as the path instead.
                            if(url==null || url.trim().compareTo("null")==0){
                                url = array.get(position).getSmall_url();
                            }
	            			Intent intent = new Intent(VideoTestActivity.this,VideobigActivity.class);
	                        Bundle bundle = new Bundle();
	                        bundle.putString("videopath", url);
                                bundle.putString("id", array.get(position).getVideo_sid());
                                bundle.putString("takername", array.get(position).getTakername());
                                bundle.putString("taketime", array.get(position).getTaketime());
	                        intent.putExtras(bundle);
	                        // VideobigActivity may return a "videoid" extra, which
	                        // onActivityResult uses to drop that item from the grid.
	                        startActivityForResult(intent, CODE_GIGPICTURE);

	                        overridePendingTransition(R.anim.in_from_right , R.anim.out_to_left);
            			}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Handles the header buttons and the delete popup button; every action is wrapped so a failure
     * only logs.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.reback_btn:
            	Intent intent = new Intent();
            	intent.putExtra("name", "1");
					setResult(CODE_REQUEST, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.edit:
                // Enters edit mode: swaps the normal title bar for the selection bar and shows the
                // delete popup anchored to the bottom of R.id.main.
                flag = true;
                title.setVisibility(View.GONE);
                selecttitle.setVisibility(View.VISIBLE);
                deletepopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                deletepopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.cancel:
                // Leaves edit mode like exitEdit, except the grid is redrawn before selectid is
                // cleared.
                flag = false;
                selectall.setEnabled(true);

                for (int i = 0; i < array.size(); i++) {
                    array.get(i).setIsselect(false);
                }
                setUpAdapter();
                selectid.clear();
                title.setVisibility(View.VISIBLE);
                selecttitle.setVisibility(View.GONE);
                deletepopupWindow.dismiss();
                selsectnumber.setVisibility(View.INVISIBLE);
                break;
            case R.id.selectall:
                for (int i = 0; i < array.size(); i++) {
                    array.get(i).setIsselect(true);
                }
                setUpAdapter();
                // selectid is rebuilt from array, so it lists every loaded id exactly once in grid
                // order, whatever was checked before.
                selectid.clear();
                for (int i = 0; i < array.size(); i++) {
                    selectid.add(array.get(i).getVideo_sid());
                }
                selsectnumber.setVisibility(View.VISIBLE);
                selsectnumber.setText("已选择"+selectid.size()+"项");
                break;
            case R.id.delete:
                // The confirm dialog opens only when at least one video is checked.
                if(selectid.size()<1){
                    showToast("请先选择要删除的视频");
                }else{
                    showdeleteDialog(true);
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出编辑
     */
    public void exitEdit() {
        try {
            flag = false;
            selectall.setEnabled(true);
            for (int i = 0; i < array.size(); i++) {
                array.get(i).setIsselect(false);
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

    //删除提醒的弹窗
    private void showdeleteDialog(boolean isShow){
        try {
            if (isShow) {
                if (deleteDialogview == null) {
                    deleteDialogview = LayoutInflater.from(VideoTestActivity.this).inflate(R.layout.delete_dialog, null);
                }
                TextView note = (TextView) deleteDialogview.findViewById(R.id.note);
                Button cancel = (Button) deleteDialogview.findViewById(R.id.cancel);
                Button sure = (Button) deleteDialogview.findViewById(R.id.sure);
                note.setText("确认删除已选择的" + selectid.size() + "个视频？");

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletedialog.dismiss();
                    }
                });
                sure.setOnClickListener(new View.OnClickListener() {
                    // A new listener is created each time the dialog is shown, so did starts empty
                    // for that showing.
                    String did = "";
                    @Override
                    public void onClick(View v) {
                        deletedialog.dismiss();

                        if (selectid.size() > 0) {
                            // Ids are joined with commas in selection order, for example ids "7",
                            // "9", "12" become "7,9,12" for removeVideos.
                            for (int i = 0; i < selectid.size(); i++) {
                                String id = selectid.get(i);
                                if (i> 0) {
                                    did += ",";
                                }
                                did += id;
                            }
                            Request request = new Request(VideoTestActivity.this, handler);
                            try {
                                // The result arrives in handler; the delete-reply case removes the
                                // items locally and leaves edit mode.
                                request.removeVideos(did);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            exitEdit();
                            deletedialog.dismiss();
                        }
                    }
                });
                if (deletedialog == null) {
                        // The dialog object is created once and reused, while its button listeners
                        // are replaced on every showing.
                        deletedialog = new MsgDialog(VideoTestActivity.this, deleteDialogview);
                }
                deletedialog.show();
                // The three numbers are passed as they are to setMsgDialogSize, which sizes the
                // dialog.
                setMsgDialogSize(deletedialog, 3, 3, 2);
            } else {
                if (deletedialog != null) {
                    deletedialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same result as the back button in the header and plays the reverse slide
     * animation.
     */
    @Override
    public void onBackPressed() {
        try {
        	Intent intent = new Intent();
        	intent.putExtra("name", "1");
				setResult(CODE_REQUEST, intent);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取视频列表
    public void getVideoList() {
        try {
            array.clear();
            array.addAll(SQLiteUtils.getInstance().getVedioInfoList(userid,devicesn));
            if(array!=null){
                // totalCount temporarily reflects the cached rows until the server reply
                // overwrites it.
                totalCount = array.size();
                setUpAdapter();
            }
            Request request = new Request(this, handler);
            try {
                String finishTime = Utils.getTimeByLong(System.currentTimeMillis());
                request.getVideoList(devicesn, null, finishTime,1 , 21);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the player request code is handled: when the player returns a "videoid", that item is
     * taken out of array and the grid is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	switch (requestCode) {
		case CODE_GIGPICTURE:
			if(intent!=null){
	    	    try {
	    	    	String videoid = intent.getExtras().getString("videoid");
	    	    	if(videoid!=null){
	    	    		for (int i = 0; i < array.size(); i++) {
			    			if(videoid.equals(array.get(i).getVideo_sid())){
			    				array.remove(i);
			    			}
			    		}
					}
	    	    	totalCount=totalCount-1;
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

 //填充适配器
    private void setUpAdapter() {
        try {
            lastposition = mGridView.getFirstVisiblePosition();
            if(this == null || mGridView == null) {
                return;
            }
            else{
                if(array != null) {
                    // The header count comes from totalCount, not array.size(), so it can exceed
                    // the number of loaded items while pages remain.
                    vedionumber.setText("共"+totalCount+"个视频");
                    if(isfirst){
                        // While isfirst is true, the adapter is built once over array and
                        // attached; after the first reply only notifyDataSetChanged is used.
                        if(listImgItemAdaper == null){
                            listImgItemAdaper = new VideoListImgItemAdaper(VideoTestActivity.this,0,array);
                        }
                        mGridView.setSelection(lastposition);
                        mGridView.setAdapter(listImgItemAdaper);
                    }else{
                        if(listImgItemAdaper!=null){
                            listImgItemAdaper.notifyDataSetChanged();
                            mGridView.setSelection(lastposition);
                        }
                    }
                }else{
                    mGridView.setAdapter(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "setUpAdapter错误");
        }
    }

    /**
     * Loads the list on each start until the first server reply has cleared isfirst, so returning
     * from the player does not reload.
     */
    @Override
    protected void onStart() {

        if(isfirst){
            getVideoList();
        }
        super.onStart();
    }
    
    /**
     * Dismisses and drops the popup and dialog only when they are showing; onDestroy uses it
     * before releasing the other fields.
     */
    private void closewindow() {
        try {
        	if (deletepopupWindow != null && deletepopupWindow.isShowing()) {
                deletepopupWindow.dismiss();
                deletepopupWindow = null;
            }
            if (deletedialog != null && deletedialog.isShowing()) {
                deletedialog.dismiss();
                deletedialog = null;
      			deleteDialogview = null;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Drives the pull gestures: a pull-down reloads page 1 as a refresh, and a pull-up requests
     * the next page until totalPage is reached.
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // isrefuse tells handler to clear array and the cache before adding the reply.
            isrefuse = true;
            PageNo = 2;
            Request request = new Request(VideoTestActivity.this, handler);
            try {
                String finishTime = Utils.getTimeByLong(System.currentTimeMillis());
                request.getVideoList(devicesn, null, finishTime,1 , 21);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isrefuse = false;
            lastposition = mGridView.getFirstVisiblePosition();
            // Example: with totalPage 3, PageNo 2 fetches page 2 and becomes 3, then page 3 and
            // becomes 4; the next pull sees 4 > 3 and ends with loadmoreFinish(3) and no request.
            if (PageNo <= totalPage) {
                Request request = new Request(VideoTestActivity.this, handler);
                try {
                    String finishTime = Utils.getTimeByLong(System.currentTimeMillis());
                    request.getVideoList(devicesn, null, finishTime, PageNo, 21);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                pullToRefreshLayout.loadmoreFinish(3);
            }
        }
    }

    /**
     * Order matters: pending handler messages are removed before array and selectid are cleared
     * and set to null, so a late reply cannot reach the released fields.
     */
    @Override
    protected void onDestroy() {
        try {
            ActivityManager.getInstance().removeActivity(this);
            closewindow();
            handler.removeCallbacksAndMessages(null);
            if (mGridView != null) {
                mGridView.setAdapter(null);
                mGridView = null;
            }
            if (listImgItemAdaper != null) {
                listImgItemAdaper.clear();
                listImgItemAdaper = null;
            }
            if (array != null) {
                array.clear();
                array = null;
            }
            if (selectid != null) {
                selectid.clear();
                selectid = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }
}
