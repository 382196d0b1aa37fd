/*
 * Shows a paged, pull-to-refresh list of shared audio items and lets the user play items, tick
 * some of them and add them to the robot, or report an item. Every network reply comes back
 * through the single handler, which is keyed on the message's what value: page replies fill the
 * list, size replies update the robot's remaining space, download replies open the player, and
 * report replies close the report dialog. The refresh listener and the page reply share the
 * PageNo, isrefuse and isfirst flags, so a request must be sent before its reply can be read
 * correctly. Ticked rows are kept by position in selectid, and each tick or untick also adjusts
 * the remaining robot space shown on screen.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hl.robot.data.FileLimitSize;
import com.hl.robot.data.IntelligencePlayAudioInfo;
import com.hl.robot.data.SoundAndSpeed;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.views.MsgDialog;
import com.hl.robot.views.MyCannotDialog;
import com.hl.robot.views.PullToRefreshLayout;
import com.hl.robot.views.PullToRefreshLayout.OnRefreshListener;
import com.hl.robot.views.PullableListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindaudioActivity extends MucisActivity{
	private ImageView reback_btn=null;
	private Button addfindaudio=null;
	private TextView title=null;
	private TextView filename=null;
	private TextView robotsize=null;
	private TextView totalnumber=null;
	private PullableListView findaudiolist=null;
	private PullToRefreshLayout ptrl=null;
	private ListView jubaolist=null;
	/**
	 * Report reasons loaded from the server, one per row in the report dialog.
	 */
	private List<SoundAndSpeed> jubaoarray=new ArrayList<SoundAndSpeed>();
	/**
	 * All list items loaded so far, in page order. Rows, the player and the report request all
	 * index into this list by position.
	 */
	private List<IntelligencePlayAudioInfo> array=new ArrayList<IntelligencePlayAudioInfo>();
	/**
	 * Ticked rows: the key is the list position and the value is the audio id sent when adding to
	 * the robot.
	 */
	private Hashtable<Integer, String> selectid=new Hashtable<Integer,String>();
	
	private Adapter adapter=null;
	private JubaoAdapter jubaoAdapter=null;
	private String ipcsid=null;
	private String name=null;
	private String devicesn=null;
	private String userid=null;
	private int lastposition = 0;
	/**
	 * Next page to request. It starts at 2 because onCreate already asks for page 1.
	 */
	private int PageNo=2;
	private int audionumber;
	private int totalPage;
	private int currentNum;
	/**
	 * Remaining robot space in MB as display text; this default is shown until a real value is
	 * parsed or received.
	 */
	private String SurplusSize="300.00";//机器人剩余容量
	/**
	 * Remaining robot space in bytes. It drops as rows are ticked so that later ticks are checked
	 * against what is left.
	 */
	private long robotSurplusSize=0;
	private boolean isMulChoice=false;
	/**
	 * True while the last list request came from a pull-to-refresh, so its reply replaces the list
	 * instead of appending to it.
	 */
	private boolean isrefuse=false;
	/**
	 * True until the first page reply arrives; that reply only clears the flag and does not
	 * advance PageNo.
	 */
	private boolean isfirst=true;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				//显示举报对话框
				case 0:
					// Opens the report dialog first so that jubaolist exists when the reason list
					// arrives in the reason reply case.
					showmuneDialog(true);
					Request request2=new Request(FindaudioActivity.this, handler);
					try {
						request2.getParamList("warn");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					//增量发现更多列表
		            case 2228224:
		                // A refresh reply throws away the old pages and resets paging before the
		                // new first page is appended.
		                if(isrefuse){
		                	array.clear();
		                	PageNo=2;
		                }
		                JSONObject obj= (JSONObject) msg.obj;
		                // Read from every reply; onLoadMore stops asking once PageNo passes this
		                // value.
		                totalPage=obj.optInt("totalPage");
		                JSONArray arr=null;
		                try {
							arr=obj.getJSONArray("ipaiList");
						} catch (JSONException e) {
							e.printStackTrace();
						}
		                if(arr!=null){
		                	for(int i=0;i<arr.length();i++){
		                		IntelligencePlayAudioInfo intelligencePlayAudioInfo=new IntelligencePlayAudioInfo();
		                		JSONObject objs=arr.optJSONObject(i);
		                		String id=objs.optString("id");
		                		String name=objs.optString("name");
		                		String url=objs.optString("url");
		                		String source=objs.optString("source");
		                		String length=objs.optString("length");
		                		long sizelong=objs.optLong("size");
		                		String sizeString="0.00";
		                		try{
		                			// Converts bytes to MB with two decimals, for example 3145728
		                			// bytes gives 3.00.
		                			sizeString=String.format("%.2f", 1.0*sizelong/1024.0/1024.0);
		                		}catch (Exception e){
		                			e.printStackTrace();
		                		}
		                		intelligencePlayAudioInfo.setId(id);
		                		intelligencePlayAudioInfo.setName(name);
		                		intelligencePlayAudioInfo.setUrl(url);
		                		intelligencePlayAudioInfo.setSource(source);
		                		intelligencePlayAudioInfo.setLength(length);
		                		intelligencePlayAudioInfo.setSizeLong(sizelong);
		                		intelligencePlayAudioInfo.setSizeString(sizeString);
		                		array.add(intelligencePlayAudioInfo);
		                	}
		                }
		                // A new adapter is set for each page, which also resets the list scroll.
		                // For that reason, load-more restores lastposition afterwards.
		                adapter=new Adapter(FindaudioActivity.this);
		                findaudiolist.setAdapter(adapter);
		                if(isfirst){
		                	isfirst=false;
		                }else{
		                	// A refresh reply ends here, leaving PageNo at 2, so the next
		                	// load-more asks for page 2.
		                	if(isrefuse){
			                    ptrl.refreshFinish(0);
			                    break;
			                }
			                	// Puts back the first visible row saved in onLoadMore, then counts
			                	// the page as loaded. For example, after page 2 arrives PageNo
			                	// becomes 3.
			                	findaudiolist.setSelection(lastposition);
							ptrl.loadmoreFinish(0);
							PageNo++;
		                }
		                break;
		            case 16851456:
		                ptrl.refreshFinish(1);
		                ptrl.loadmoreFinish(1);
		                showDialog(false,"缓冲中，请稍后……", true);
		                break;
		            // Being in the middle of the switch does not change matching: any what value
		            // not listed in a case lands here and ends both the refresh and the load-more
		            // spinners.
		            default:
		            	ptrl.refreshFinish(1);
						ptrl.loadmoreFinish(1);
		                showDialog(false,"缓冲中，请稍后……", true);
		                showToast("服务器异常");
		                break;

		          //增量发现更多列表失败
		            case 16851473:
		            	ptrl.refreshFinish(1);
		                ptrl.loadmoreFinish(1);
		                break;

					//获取机器人空间信息
		            case 554836513:
		            	FileLimitSize fileLimitSize=(FileLimitSize)msg.obj;
		        		if(fileLimitSize!=null){
		        			// The server value replaces the local estimate and is cached so that
		        			// initRobotSize can show it on the next visit.
		        			robotSurplusSize=fileLimitSize.getOdd_size();
		        			spt.saveSharedPreferences("robotSurplusSize", robotSurplusSize+"");
		        			try{
		        				SurplusSize=String.format("%.2f", 1.0*robotSurplusSize/1024.0/1024.0);
		        			}catch (Exception e){
		        				e.printStackTrace();
		        			}
		        			robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
		        		}
		                break;

		            //下载音频
		            case 287440896:
		                String audio=(String)msg.obj;
		                showDialog(false,"缓冲中，请稍后……", true);
		                // The reply text holds the local file path and the audio name, separated
		                // by CRLF.
		                String auidoinfo[]=audio.split("\r\n");
		                String path=auidoinfo[0];
		                File file=new File(path);
		                // An empty download is deleted so that the next tap downloads it again
		                // instead of finding a zero-length file. The player is still opened, but
		                // in its non-playing state.
		                if(file.length()==0){
		                	file.delete();
		                	showToast("无法播放该文件");
		                	showAudioPlayerDialog(false, auidoinfo[1],path, currentNum,name,array, handler);
		                }else{
		                	showAudioPlayerDialog(true, auidoinfo[1],path, currentNum,name,array, handler);
		                }
		                break;
		          //下载音频异常
		            case 287441440:
		            	showDialog(false,"缓冲中，请稍后……", true);
		    			showToast("缓存失败，请检查网络");
		    			// A failed download opens the player without a path, using the last tapped
		    			// position.
		    			showAudioPlayerDialog(false, null,null, currentNum,name,array, handler);
		    			break;

		            case 538059297:
		            	break;
		            	
						//获取举报参数
		            case 286396688:
		            	// Cleared first so that opening the report dialog again does not repeat
		            	// the reasons.
		            	jubaoarray.clear();
		            	JSONArray warningarr=(JSONArray)msg.obj;
		            	for(int i=0;i<warningarr.length();i++){
		            		SoundAndSpeed soundAndSpeed=new SoundAndSpeed();
		            		JSONObject joo=warningarr.optJSONObject(i);
		            		String param_type=joo.optString("param_type");
		            		String param_name=joo.optString("param_name");
		            		String param_code=joo.optString("param_code");
		            		String param_value=joo.optString("param_value");
		            		soundAndSpeed.setParam_code(param_code);
		            		soundAndSpeed.setParam_name(param_name);
		            		soundAndSpeed.setParam_type(param_type);
		            		soundAndSpeed.setParam_value(param_value);
		            		jubaoarray.add(soundAndSpeed);
		            	}
		            	jubaoAdapter=new JubaoAdapter(FindaudioActivity.this);
		            	jubaolist.setAdapter(jubaoAdapter);
						break;

						//举报成功
		            case 554832145:
		            	showToast("举报成功");
		            	showmuneDialog(false);
						break;

						//举报失败
		            case 571613457:
		            	showToast("举报失败");
		            	showmuneDialog(false);
						break;
		            // With no break, this case ends the spinners and then runs the closing steps
		            // of the next case as well.
		            case 287440912:
		            	ptrl.refreshFinish(1);
		            	ptrl.loadmoreFinish(1);
		            	//继续执行下面的关闭页面
		            case 33685504:
		            	try {
							// Saves the remaining space, if any came with the message, before the
							// player is stopped and the screen is closed.
							FileLimitSize file2=(FileLimitSize)msg.obj;
		            		if(file2!=null){
		            			robotSurplusSize=file2.getOdd_size();
		            			spt.saveSharedPreferences("robotSurplusSize", robotSurplusSize+"");
		            			try{
		            				SurplusSize=String.format("%.2f", 1.0*robotSurplusSize/1024.0/1024.0);
		            			}catch (Exception e){
		            				e.printStackTrace();
		            			}
		            		}
		            		showAudioPlayerDialog(false, null,null, 0,null,array, handler);
		            		finish();
		        			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

						} catch (Exception e) {
							e.printStackTrace();
						}
		            	break;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		   super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findaudio);
		// Passes false to the parent's setOverRideKeyDown before the views are set up.
		setOverRideKeyDown(false);
		ActivityManager.getInstance().addActivity(this);
		isfirst=true;
		Bundle bundle=getIntent().getExtras();
		// The extras must hold ipcsid, name and audionumber; audionumber is the most items that
		// can be ticked.
		ipcsid=bundle.getString("ipcsid");
		name=bundle.getString("name");
		audionumber=bundle.getInt("audionumber");
		init();
		initRobotSize();
		Request request=new Request(this, handler);
		// Requests page 1 with 30 items per page; its reply arrives while isfirst is still true.
		request.getfxgcAudioList(ipcsid, "0", 1, 30);
		//返回
		reback_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the player before finishing so that playback does not outlive the screen.
				// onBackPressed runs the same steps.
				showAudioPlayerDialog(false, null,null, 0,null,array, handler);
				totalnumber.setText(0+"/"+audionumber);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		//添加列表
		addfindaudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends all ticked ids as one comma-joined string, then clears the selection.
				String sid=pash(selectid);
				Request request=new Request(FindaudioActivity.this, handler);
				try {
					request.plazaToShare(ipcsid, sid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isMulChoice=false;
				selectid.clear();
			}
		});
		
	}

	private void init(){
		title=(TextView)findViewById(R.id.name);
		reback_btn=(ImageView)findViewById(R.id.reback_btn);
		findaudiolist=(PullableListView)findViewById(R.id.findaudiolist);
		addfindaudio=(Button)findViewById(R.id.addfindaudio);
		filename=(TextView)findViewById(R.id.filename);
		robotsize=(TextView)findViewById(R.id.robotsize);
		totalnumber=(TextView)findViewById(R.id.totalnumber);
		ptrl=((PullToRefreshLayout)findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
		filename.setText(name+"容量:");
		totalnumber.setText(0+"/"+audionumber);
		title.setText("发现"+name);
		// The disclaimer is shown unless the user has agreed and ticked the box on an earlier
		// visit, which stored "1".
		String isagree=spt.readSharedPreferences("isagree");
		userid=spt.readSharedPreferences("userName");
		devicesn=spt.readSharedPreferences("devicesn");
		if(!"1".equals(isagree)){
    		showDialog(true);
		}
	}
	
	/**
	 * Both paths are made canonical, so ".." parts are resolved before the prefix test. The
	 * separator is appended so that a sibling folder is not matched: with base /x/audio/A, the
	 * file /x/audio/AB/s.mp3 is rejected. A canonical path error counts as outside.
	 */
	private boolean isInsideFolder(File base, File file){
		try{
			String basePath=base.getCanonicalPath();
			return file.getCanonicalPath().startsWith(basePath+File.separator);
		}catch (IOException e){
			return false;
		}
	}

	/**
	 * Shows the cached remaining space at once, then asks the server for a fresh value; the reply
	 * is handled in the remaining-space case of the handler.
	 */
	private void initRobotSize(){
		try{
			// A missing or non-numeric cached value throws here, and the default "300.00" text
			// stays on screen.
			robotSurplusSize=Long.parseLong(getRobotSurplusSize());
			SurplusSize=String.format("%.2f", 1.0*robotSurplusSize/1024.0/1024.0);
		}catch (Exception e){
			e.printStackTrace();
		}
		robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
		devicesn=spt.readSharedPreferences("devicesn");
		// The server is only asked when a device serial is stored and is not blank.
		if(devicesn!=null&&devicesn.trim().compareTo("")!=0){
			Request request=new Request(this, handler);
			request.getRobotSizeInfo(devicesn);
		}
	}
	/**
	 * 将选中的分享id用逗号拼接
	 */
	public String pash(Hashtable<Integer, String> hashtab){
        // The values are joined in the table's enumeration order, not in the order they were
        // ticked. Two entries give "x,y", an empty table gives "", and any error also gives "".
        String s = ""; 
        try{ 
            int i = 0; 
            Enumeration<Integer> en = hashtab.keys(); 
            while (en.hasMoreElements()) { 
            	Integer key = en.nextElement(); 
                String data = hashtab.get(key);
                if(i>0){
                	s+=",";
                }
                s +=data;
                i++;
            }           
        }catch (Exception e) {
        	s="";
        }
        return s; 
    }
	class MyListener implements OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Marks the coming reply as a refresh so that it replaces the list rather than adding
			// to it.
			isrefuse=true;
			// The reply to a pull is never taken for the first one, even if that one failed or is late.
			isfirst=false;
			PageNo=2;
			Request request=new Request(FindaudioActivity.this, handler);
			request.getfxgcAudioList(ipcsid, "0", 1, 30);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// Requests the next page only while pages remain. With totalPage 3, pages 2 and 3 are
			// loaded, and then loadmoreFinish(3) ends the gesture without a request.
			if(PageNo<=totalPage){
				isrefuse=false;
				// Saved so that the page reply can scroll back here after it rebuilds the adapter.
				lastposition =findaudiolist.getFirstVisiblePosition();
				Request request=new Request(FindaudioActivity.this, handler);
				request.getfxgcAudioList(ipcsid, "0", PageNo, 30);
			}else{
				pullToRefreshLayout.loadmoreFinish(3);
			}
            
        }

    }
	

	class Holder {
		private TextView names;
		private TextView source;
		private TextView times;
		private TextView id;
		private CheckBox ceb;
	}
	/**
	 * Builds the rows from array. Tick state is read from selectid by position, so it follows the
	 * row's place in the list and not the recycled view.
	 */
	class Adapter extends BaseAdapter{
		private int showflag=View.VISIBLE;
		private LayoutInflater inflater=null;
		Holder holder=null;
		boolean flag=false;
		Context context;
		@SuppressLint("UseSparseArrays") public Adapter(Context context){
			this.context=context;
			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return  array.size();
		}
		
		@Override
		public Object getItem(int position) {
			return  array.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				holder=new Holder();
				convertView=inflater.inflate(R.layout.audioitem, null);
				holder.names=(TextView)convertView.findViewById(R.id.names);
				holder.source=(TextView)convertView.findViewById(R.id.source);
				holder.times=(TextView)convertView.findViewById(R.id.times);
				holder.id=(TextView)convertView.findViewById(R.id.id);
				holder.ceb=(CheckBox)convertView.findViewById(R.id.check);
				// The checkbox visibility is set only when a row view is first created.
				holder.ceb.setVisibility(showflag);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			IntelligencePlayAudioInfo intt=array.get(position);
			String sizeString=intt.getSizeString();
			holder.names.setText(intt.getName());
			holder.source.setText("来源: "+intt.getSource()+"的分享");
			holder.times.setText(array.get(position).getLength()+"/"+sizeString+"M");
			holder.id.setText(intt.getId());
			// A recycled view could keep the tick of another row, so the tick is always set from
			// selectid for this position.
			String id=selectid.get(position);
			if(id!=null){
				holder.ceb.setChecked(true);
			}else{
				holder.ceb.setChecked(false);
			}
			holder.ceb.setOnClickListener(new OnClickListener() {
				 // The item is captured when the row is bound, so the listener acts on the item
				 // shown at this position.
				 IntelligencePlayAudioInfo intt=array.get(position);
				@Override
				public void onClick(View v) {
					try{
						if(((CheckBox)v).isChecked()){
							// When the count is already at audionumber, the new tick is undone and
							// the limit is shown.
							if(selectid.size()>=audionumber){
								showToast("最多只能添加"+audionumber+"项");
								((CheckBox)v).setChecked(false);
		                    }else{
		                    	addfindaudio.setVisibility(View.VISIBLE);
		                    	String id=selectid.get(position);
		                    	if(id==null){
		                    		// Rejects items that the local database says are already added
		                    		// for this user, device and ipcsid.
		                    		Boolean falg=SQLiteUtils.getInstance().getAudioInfoIsExist(userid, devicesn, ipcsid, intt.getId());
									if(falg){
										showToast(intt.getName()+"  已添加");
				                		((CheckBox)v).setChecked(false);
									}else{
										// Rejects a file larger than the space left after earlier
										// ticks.
										if(intt.getSizeLong()>robotSurplusSize){
					                		((CheckBox)v).setChecked(false);
					                		showToast("无法添加该文件，剩余容量不足");
					                	}else {
					                		selectid.put(position, intt.getId());
					                		totalnumber.setText(selectid.size()+"/"+audionumber);
					                		// The ticked file's size is taken off the remaining
					                		// space. For example, 10 MB left and a 4 MB file shows
					                		// 6.00M.
					                		robotSurplusSize=robotSurplusSize-intt.getSizeLong();
					                		try{
					                			SurplusSize=String.format("%.2f", 1.0*robotSurplusSize/1024.0/1024.0);
					                		}catch (Exception e){
					                			e.printStackTrace();
					                		}
					            			robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
										
					                	}
									}
		                    	}
		                    }
						}else{
		                	String id=selectid.get(position);
		                	if(id!=null){
		                		selectid.remove(position);
		                		totalnumber.setText(selectid.size()+"/"+audionumber);
		                		// Unticking gives the file's size back to the remaining space.
		                		robotSurplusSize=robotSurplusSize+intt.getSizeLong();
		                		try{
		                			SurplusSize=String.format("%.2f", 1.0*robotSurplusSize/1024.0/1024.0);
		                		}catch (Exception e){
		                			e.printStackTrace();
		                		}
		            			robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
		                	}
		                }
						// The add button is hidden again once nothing is ticked.
						if(selectid.size()<1){
		            		addfindaudio.setVisibility(View.INVISIBLE);
		            	}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				private String type=null;
				private String audioPath=null;
				@Override
				public void onClick(View v) {
		    	    try{
		    	    	// Tapping a row plays it only when isMulChoice is false.
		    	    	if(!isMulChoice){
		    	    		// Kept so that download replies and the report request know which item
		    	    		// was last tapped.
		    	    		currentNum=position;
			    			String url=array.get(position).getUrl();
			    			int sit=url.lastIndexOf(".");
			    			if(sit>0){
			    				// Keeps the extension with its dot, for example ".mp3" from a URL
			    				// ending in "a.mp3". It is used to build the local file name.
			    				type=url.substring(sit);
			    			}

		    	    		File audioDir=new File(Environment.getExternalStorageDirectory().getPath()+"/Robot/audio/"+name);
		    	    		audioPath=Environment.getExternalStorageDirectory().getPath()+"/Robot/audio/"+name+"/"+array.get(position).getName()+type;
		    	    		File file=new File(audioPath);
		    	    		// The item name comes from the server and becomes part of the path, so
		    	    		// a name that resolves outside the audio folder is refused.
		    	    		if(!isInsideFolder(audioDir, file)){
		    	    			showToast("无法播放该文件");
		    	    			return;
		    	    		}
		    	    		if(file.exists()){
		    	    			// An empty local file is deleted so that the next tap downloads it
		    	    			// again.
		    	    			if(file.length()==0){
		    	    				file.delete();
		    	    				showToast("无法播放该文件");
		    	    			}else{
		        	    		    showAudioPlayerDialog(true, array.get(position).getName(),audioPath, position,name,array, handler);
		    	    			}
		    	    		}else{
		    	    			// A missing file is downloaded into this screen's audio folder;
		    	    			// the reply arrives in the download case of the handler, which
		    	    			// closes this waiting dialog.
		    	    			showDialog(true,"缓冲中，请稍后……", true);
		    	    			Request request=new Request(FindaudioActivity.this, handler);
		    	    			try {
									request.download(array.get(position).getUrl(), array.get(position).getName(), name,0);
								} catch (Exception e) {
									e.printStackTrace();
								}
		    	    		}
		    	    	}
		    	    }catch (Exception e){
		    	    	e.printStackTrace();
		    	    }
			    }
			});
			return convertView;
		}
		
	}
	
	
	private MyCannotDialog dialog = null;
	private View Dialogview = null;
	/**
	 * 免责声明
	 * @param isShow
	 */
	
	@SuppressLint("SetJavaScriptEnabled")
	private void showDialog(boolean isShow) {
		try {
			if (isShow) {
				if(Dialogview==null){
					Dialogview = LayoutInflater.from(this).inflate(R.layout.find_dialog, null);
				}
				final Button refuse=(Button)Dialogview.findViewById(R.id.refuse);
				final Button agree=(Button)Dialogview.findViewById(R.id.agree);
				WebView webView=(WebView)Dialogview.findViewById(R.id.webView);
				
				final CheckBox isagree=(CheckBox)Dialogview.findViewById(R.id.isagree);
				WebSettings webSettings=webView.getSettings();
		        //保存表单数据
		        webSettings.setSaveFormData(true);
		        //支持JavaScript
		        webSettings.setJavaScriptEnabled(true);
		        //支持双击变大,变小
		        webSettings.setSupportZoom(true);
		        
		        webView.setWebChromeClient(new WebChromeClient());
		        // Loads the declaration page from the app's base URL with JavaScript enabled.
		        webView.loadUrl(getBaseUrl()+"/robot/copyrightdeclare.htm");
		        webView.setWebViewClient(new WebViewClient() {
		            @Override
		            public boolean shouldOverrideUrlLoading(WebView view, String url) {
		                Intent intent=new Intent(FindaudioActivity.this,WebViewActivity.class);
		                Bundle bundle=new Bundle();
		                bundle.putString("pagename", "用户协议及隐私政策");
		                bundle.putString("url","userservetreaty.htm");
		                intent.putExtras(bundle);
		                startActivity(intent);
		                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		                return true;
		            }
		        });
		        
		        /**
		         * 拒绝
		         */
		        refuse.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Refusing closes the whole screen as well as the dialog.
						finish();
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				/**
		         * 同意
		         */
		        agree.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only an agreement with the box ticked stores "1". Otherwise "0" is
						// stored and the dialog returns on the next visit.
						if(isagree.isChecked()){
							spt.saveSharedPreferences("isagree", "1");                   					
						}else{
							spt.saveSharedPreferences("isagree", "0");
						}
						
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});


				if (dialog == null) {
					dialog = new MyCannotDialog(this,Dialogview);
					setMyCannotDialogSize(dialog,4,7,1);
					// The dialog is made so that it cannot be closed with back, which leaves
					// refuse or agree as the only ways out.
					setMyCannotDialogCannotReturn(dialog, true);
					dialog.getWindow().setGravity(Gravity.BOTTOM);
				}
				dialog.show();
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "showDialog异常");
		}
	}

	private MsgDialog  munedialog = null;
	private View muneDialogview=null;
	/** 
	 * 举报对话框
	 * @param isShow 
	 */  
	private void showmuneDialog(boolean isShow) {  
		try {  
	    	if (isShow) { 
	    		if(muneDialogview==null){
	    			muneDialogview = LayoutInflater.from(this).inflate(R.layout.jubao_dialog, null);
	    		}
	    		Button cancel=(Button)muneDialogview.findViewById(R.id.cancel);
	    		jubaolist=(ListView)muneDialogview.findViewById(R.id.jubaolist);
	    		//取消
	    		cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (munedialog != null) {
							munedialog.dismiss(); 
						}
					}	
				});	
				if (munedialog == null) {
					munedialog = new MsgDialog(this, muneDialogview); 
					setMsgDialogSize(munedialog, 4, 8, 1);
					munedialog.getWindow().setGravity(Gravity.BOTTOM);
				}
	
				munedialog.show();
			}else {  
				if (munedialog != null) {  
					munedialog.dismiss();  
				}
			}  
	
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "showmuneDialog异常");
		}  
	}

	@Override
	public void onBackPressed() {
		showAudioPlayerDialog(false, null,null, 0,null,array, handler);
		totalnumber.setText(0+"/"+audionumber);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Lists the report reasons. Tapping one reports the item at currentNum with that reason's
	 * code.
	 */
	class JubaoAdapter extends BaseAdapter{
		private LayoutInflater inflater=null;
		JubaoHolder holder=null;
		boolean flag=false;
		Context context;
		@SuppressLint("UseSparseArrays") public JubaoAdapter(Context context){
			this.context=context;
			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return  jubaoarray.size();
		}
		
		@Override
		public Object getItem(int position) {
			return  jubaoarray.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				holder=new JubaoHolder();
				convertView=inflater.inflate(R.layout.eqtment_list_item, null);
				holder.name=(TextView)convertView.findViewById(R.id.name);
				LinearLayout subject_ll=(LinearLayout)convertView.findViewById(R.id.subject_ll);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) subject_ll.getLayoutParams();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				int screenHeight=displayMetrics.heightPixels;
				// Each row is one twelfth of the screen height, for example 160 px on a 1920 px
				// tall screen.
				linearParams.height=screenHeight/12;
				subject_ll.setLayoutParams(linearParams);
				convertView.setTag(holder);
			}else{
				holder=(JubaoHolder)convertView.getTag();
			}

			holder.name.setText(jubaoarray.get(position).getParam_value());
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Request request=new Request(FindaudioActivity.this, handler);
					try {
						// Reports the last tapped item, not the row of this list. The result
						// arrives in the report success or report failure case of the handler.
						request.warningAudioOutOfLine(ipcsid, array.get(currentNum).getId(), jubaoarray.get(position).getParam_code());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			return convertView;
		}
		
	}
	class JubaoHolder {
		private TextView name;
	}
	@Override
	protected void onDestroy() {
		try{
			ActivityManager.getInstance().removeActivity(this);
			// Queued replies are dropped first so that none of them runs against the lists that
			// are set to null below.
			handler.removeCallbacksAndMessages(null);
			showAudioPlayerDialog(false, null,null, 0,null,array, handler);
			closewindow();
			if(jubaoarray!=null){
				jubaoarray.clear();
				jubaoarray=null;
			}
			if(array!=null){
				array.clear();
				array=null;
			}
			if(selectid!=null){
				selectid.clear();
				selectid=null;
			}
			adapter=null;
			jubaoAdapter=null;
			System.gc();
		}catch (Exception e){
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * A dialog and its view are only released when the dialog is showing at that moment; a hidden
	 * dialog is left as it is.
	 */
	private void closewindow() {
		try{
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
				Dialogview=null;
			}
			
			if(munedialog != null && munedialog.isShowing()){
				munedialog.dismiss();
				munedialog = null;
				muneDialogview=null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}
}
