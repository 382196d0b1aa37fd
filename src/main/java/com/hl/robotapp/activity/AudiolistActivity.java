/*
 * Shows the audio items stored in one robot directory (ipcsid) as a sortable list, first from a
 * local SQLite cache and then from a server reply that replaces both the list and the cache.
 * Tapping a row plays the local copy under external storage, or downloads it first. A bottom menu
 * switches into a share or delete multi-select mode, where selectid maps row positions to item ids
 * and a bottom popup submits the choice. While deleting, the robot free-space label previews the
 * space the ticked items would free. All network results come back through the single handler,
 * which updates array, the cache, the adapter and the pull-to-refresh view.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hl.robot.data.FileLimitSize;
import com.hl.robot.data.IntelligencePlayAudioInfo;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.CharacterParser;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.views.FullDialog;
import com.hl.robot.views.MsgDialog;
import com.hl.robot.views.MyCannotDialog;
import com.hl.robot.views.PullOnlyRefreshLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudiolistActivity extends MucisActivity implements OnClickListener
{
	/**
	 * Backing list for the adapter, sorted by name. It is replaced from SQLite in loadaudio and
	 * rebuilt in place by each server list reply.
	 */
	private List<IntelligencePlayAudioInfo> array = new ArrayList<IntelligencePlayAudioInfo>();
	/**
	 * Current multi-select choice, keyed by row position with the item id as value. A position
	 * stays valid only while array keeps its order, so reloads and deletes re-key or clear it.
	 */
	private Hashtable<Integer, String> selectid = new Hashtable<Integer, String>();
	private String ipcsid;
	private String name;
	private String userid;
	private String devicesn;
	private Context context;
	private Adapter adapter;
	private static final int CODE_REQUEST = 161;
	/**
	 * True while share or delete selection is active. In that mode row taps do not play anything;
	 * only the checkboxes change the selection.
	 */
	private boolean isMulChoice = false;
	private TextView nameTextView;
	private Button selectall;
	private Button cancelExit;
	private LinearLayout title;
	/**
	 * Set by a pull-to-refresh, after which every handler reply must call refreshFinish so the
	 * pull view stops spinning.
	 */
	private boolean isrefuse = false;
	/**
	 * Becomes true once the window gains focus, and is reset in onRestart; the
	 * fewer-than-five-items note popup is shown only while it is true.
	 */
	private boolean isactivityLoad=false;
	private PullOnlyRefreshLayout ptrl;

	/**
	 * First visible row saved before an adapter swap, so setSelection can put the scroll position
	 * back afterwards.
	 */
	private int lastposition = 0;
	/**
	 * Row last tapped for playback, passed to the player dialog along with array.
	 */
	private int currentNum = 0;
	private Button delete;
	private Button share;
	private TextView curnumber;
    private PopupWindow sharepopupWindow;
    private PopupWindow deletepopupWindow;
    private PopupWindow notepopupWindow;
    private Button close;
    private ImageView menu;
    private TextView margin;
    /**
     * Text shown in the free-space label. It keeps this default until a stored or fetched size
     * parses.
     */
    private String SurplusSize="300.00";
    /**
     * Free space on the robot, treated as bytes: dividing by 1024 twice gives the M figure shown.
     * In delete mode it also holds the preview total.
     */
    private long robotSurplusSize=0;
    private TextView robotsize;
    private ImageView reback_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Reads ipcsid and name from the launching intent's extras and the user and device from
		// preferences; a missing extras bundle throws here, so callers must always pass one.
		super.onCreate(savedInstanceState);
		setOverRideKeyDown(false);
		setContentView(R.layout.audiolist);
		ActivityManager.getInstance().addActivity(this);
		isrefuse=false;
		isactivityLoad=false;
		context = this;
		Bundle bundle = this.getIntent().getExtras();
		ipcsid = bundle.getString("ipcsid");
		name = bundle.getString("name");
		userid = spt.readSharedPreferences("userName");
		devicesn = spt.readSharedPreferences("devicesn");
		// initialize needs userid and devicesn unset or set only as preferences allow; the list
		// itself is loaded later in onStart.
		initialize();

	}

	private void initialize()
	{
			// Must run first: it creates the share, delete and close buttons that the
			// setOnClickListener calls below dereference.
			intintPopwindow() ;
			nameTextView = (TextView) findViewById(R.id.name);
			listview = (ListView) findViewById(R.id.list);
			menu = (ImageView) findViewById(R.id.menu);
			cancelExit = (Button) findViewById(R.id.cancel);
			selectall = (Button) findViewById(R.id.selectall);
			title = (LinearLayout) findViewById(R.id.title);
			ptrl = ((PullOnlyRefreshLayout) findViewById(R.id.refresh_view));
			curnumber= (TextView) findViewById(R.id.curnumber);
			margin= (TextView) findViewById(R.id.margin);
			robotsize= (TextView) findViewById(R.id.robotsize);
			reback_btn= (ImageView) findViewById(R.id.reback_btn);
			

			try { 
				// parseLong throws on a null or non-numeric stored value; the catch then keeps the
				// previous SurplusSize text. Example: 3145728 gives 3145728/1024/1024 = 3.00,
				// shown as "3.00".
				robotSurplusSize = Long.parseLong(getRobotSurplusSize());
				SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024
						/ 1024);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
 
			nameTextView.setText(name);
			ptrl.setOnRefreshListener(new MyListener());
			cancelExit.setOnClickListener(this);
			delete.setOnClickListener(this);
			share.setOnClickListener(this);
			selectall.setOnClickListener(this);
			close.setOnClickListener(this);
			reback_btn.setOnClickListener(this);
			// The menu image gets its own listener, so it opens the bottom menu only when neither
			// selection popup is on screen.
			menu.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
				if(!sharepopupWindow.isShowing()&&!deletepopupWindow.isShowing())
				{
					showmuneDialog(true);
				}

				}
			});
			
	}
	public void intintPopwindow() 
	{
		// 分享
		//获取popwindow布局并设置监听器
	    View sharelayout = getLayoutInflater().inflate(R.layout.share_popwindow, null);
		// The share and delete buttons live inside their popup layouts, not in the activity
		// layout, which is why they are looked up here.
		share = ((Button) sharelayout.findViewById(R.id.share));
        //创建popwindow
         WindowManager wm = getWindowManager();
       Display display = wm.getDefaultDisplay();
        // Each popup is one twelfth of the screen height, for example 1920 px gives 160 px; the
        // note popup below uses half of that, 80 px.
        int screenheight = display.getHeight() / 12;
        sharepopupWindow=new PopupWindow(sharelayout,     ViewGroup.LayoutParams.MATCH_PARENT,  screenheight);
		sharepopupWindow.setAnimationStyle(R.style.dialogAnimationstyle);
		// Outside touches do not dismiss these popups, so the selection modes end only through
		// cancleShare or cancleDelete.
		sharepopupWindow.setOutsideTouchable(false); 


	    //删除

	    View deletelayout= getLayoutInflater().inflate(R.layout.delete_popwindow, null);
		delete = ((Button) deletelayout.findViewById(R.id.delete));
        //创建popwindow
        deletepopupWindow=new PopupWindow(deletelayout,     ViewGroup.LayoutParams.MATCH_PARENT,  screenheight);
        deletepopupWindow.setAnimationStyle(R.style.dialogAnimationstyle);
  
        deletepopupWindow.setOutsideTouchable(false);



        //提示


	    View note= getLayoutInflater().inflate(R.layout.small_five_popwindow, null);
		close = ((Button) note.findViewById(R.id.close));
		TextView smallnote=(TextView) note.findViewById(R.id.smallnote);
		smallnote.setText("目录中的内容太少了，去添加些吧");
        //创建popwindow
        notepopupWindow=new PopupWindow(note,     ViewGroup.LayoutParams.MATCH_PARENT,  screenheight/2);
   
        notepopupWindow.setOutsideTouchable(false);



    }
	/**
	 * Pull-down re-fetches both the free space and the list; pull-up has nothing more to load.
	 */
	class MyListener implements PullOnlyRefreshLayout.OnRefreshListener
	{
		@Override
		public void onRefresh(PullOnlyRefreshLayout pullToRefreshLayout)
		{
			isrefuse=true;
			initRobotSize();
		    Request request=new Request(AudiolistActivity.this,handler);
	    	 // The page size 30 matches the capacity shown in the adapter label and the 30 -
	    	 // array.size() sent to the add screens.
	    	 request.getAudioList(devicesn,ipcsid, "0", 1,30);
		}

		@Override
		public void onLoadMore(PullOnlyRefreshLayout pullToRefreshLayout)
		{
			// Ends the load-more animation at once with state 3, since no extra pages are
			// requested.
			pullToRefreshLayout.loadmoreFinish(3);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressLint("DefaultLocale")
		public void handleMessage(Message msg)
		{
		  // Every branch runs inside one try, so a bad reply payload only prints a stack trace and
		  // the handler keeps working.
		  try {
			switch (msg.what)
			{ 

			case 287441168:
			{
				if (isrefuse)
				{
					ptrl.refreshFinish(1);
				}
				  
			}
			break;
            case 287441440:
            	// Closes the buffering dialog opened by a row tap, then calls the player dialog
            	// with no file.
            	showDialog(false,"缓冲中，请稍后……",true);
				showToast("缓存失败，请检查网络");
				showAudioPlayerDialog(false, null, null, currentNum,
						name, array,null);
				break;
			case 2228240:// 获取mp3列表
			{
				// The reply carries a JSONArray of items. The cached table for this user, device
				// and directory is wiped first and written back after sorting, so the cache ends
				// up in sorted order.
				JSONArray arr=(JSONArray)msg.obj;
				SQLiteUtils.getInstance().deleteAudiotable(userid, devicesn,
						ipcsid);
				array.clear();
				for (int i = 0; i < arr.length(); i++)
				{
					IntelligencePlayAudioInfo intelligencePlayAudioInfo = new IntelligencePlayAudioInfo();
					JSONObject obj = arr.optJSONObject(i);
					// optString gives "" and optLong gives 0 for a missing key, so an item without
					// size shows "0.00".
					String id = obj.optString("id");
					String length = obj.optString("length");
					String name = obj.optString("name");
					String url = obj.optString("url");
					String source = obj.optString("source");
					String creattime = obj.optString("creattime");
					long sizelong = obj.optLong("size");
					String sizeString;
					try {
						sizeString = String.format("%.2f", 1.0 * sizelong / 1024
								/ 1024);
					} catch (Exception e) {
						sizeString = "0.00";
						e.printStackTrace();
					}
					intelligencePlayAudioInfo.setId(id);
					intelligencePlayAudioInfo.setName(name);
					intelligencePlayAudioInfo.setUrl(url);
					intelligencePlayAudioInfo.setSource(source);
					intelligencePlayAudioInfo.setCreattime(creattime);
					intelligencePlayAudioInfo.setLength(length);
					intelligencePlayAudioInfo.setIsshowcheckbox(false);

					intelligencePlayAudioInfo.setSizeLong(sizelong);
					intelligencePlayAudioInfo.setSizeString(sizeString);
					
					array.add(intelligencePlayAudioInfo);
				}
				// Queues the note check one second later; the sort below runs on this same thread
				// first, so the check sees the final list.
				handler.sendEmptyMessageDelayed(1, 1000);
				
				// 排序
				Collections.sort(array,
						new Comparator<IntelligencePlayAudioInfo>()
						{
							@SuppressLint("DefaultLocale")
							public int compare(IntelligencePlayAudioInfo lhs,
									IntelligencePlayAudioInfo rhs)
							{
								// Orders by the leading number when the pinyin form of a name
								// starts with a digit, otherwise by the string. Example: "12abc"
								// gives n1 = 12 and "3xyz" gives n2 = 3, so "3xyz" sorts first;
								// two names without digits both get Long.MAX_VALUE and fall to
								// compareTo.
								int i = -1;
								try
								{
									String str1 = CharacterParser.getInstance()
											.getSelling(lhs.getName())
											.toUpperCase();
									String str2 = CharacterParser.getInstance()
											.getSelling(rhs.getName())
											.toUpperCase();

									String sortString1 = str1.substring(0, Math.min(1, str1.length()));
									String sortString2 = str2.substring(0, Math.min(1, str2.length()));
									long n1 = Long.MAX_VALUE;
									long n2 = Long.MAX_VALUE;
									// The first character has already been checked as a digit, so
									// \d* finds a non-empty run at the start and not an empty
									// match.
									if (sortString1.matches("[0-9]"))
									{
										String regc = "\\d*";
										Pattern p = Pattern.compile(regc);
										Matcher m = p.matcher(str1);
										if (m.find())
										{

											try
											{

												// A run too long for a long throws here and drops
												// the item back to Long.MAX_VALUE, placing it among
												// the non-numeric names.
												n1 = Long.parseLong(m.group());

											}
											catch (Exception e)
											{

												n1 = Long.MAX_VALUE;
											}

										}
									}

									if (sortString2.matches("[0-9]"))
									{
										String regc = "\\d*";
										Pattern p = Pattern.compile(regc);
										Matcher m = p.matcher(str2);
										if (m.find())
										{
											try
											{
												n2 = Long.parseLong(m.group());
											}
											catch (Exception e)
											{
												n2 = Long.MAX_VALUE;
											}
										}
									}
									if (n1 < n2)
									{
										i = -1;

									}
									else if (n1 > n2)
									{
										i = 1;

									}
									else
									{
										i = str1.compareTo(str2);

									}

								}
								catch (Exception e)
								{
                                     // On any failure the comparator returns -1, the starting
                                     // value of i.
                                     Log.e("智播文件排序","异常");
								}

								return i;

							}
						});
				
				// A reload keeps the current selection by marking again every entry whose id is
				// still in selectid, matched by id and not by row, and keys selectid by the new rows.
				if(selectid.size()>0)
				{
					String did = pash(selectid);
					String[] id = did.split(",");
					selectid.clear();
					for (int i = 0; i < id.length; i++)
					{
						for (int j = 0; j < array.size(); j++)
						{
							if (id[i].equals(array.get(j).getId()))
							{
								array.get(j).setIsshowcheckbox(true);
								selectid.put(j, id[i]);
							}
						}
					}
					
				}
				
			   
				// When a selection popup is open, the current adapter is kept with its checkboxes
				// visible so the user's ticks stay on screen; otherwise a new adapter is built,
				// which also refreshes the capacity label.
				if(sharepopupWindow.isShowing()||deletepopupWindow.isShowing())
				{
					
	                isMulChoice=true;
	                adapter.showflag=View.VISIBLE;
	                adapter.notifyDataSetChanged();
				}
				else
				{
					 adapter = new Adapter(context);
					 listview.setAdapter(adapter);
				}	

				// sqlite
				for (int i = 0; i < array.size(); i++)
				{
					SQLiteUtils.getInstance().insertAudioListtable(
							userid,
							devicesn,
							array.get(i).getId(),
							ipcsid,
							array.get(i).getName(),
							array.get(i).getUrl(),
							array.get(i).getSource(),
							array.get(i).getLength(),
							array.get(i).getSizeString(),
							array.get(i).getSizeLong());
				}
				if (isrefuse)
				{
					// State 0 reports success to the pull view; the other reply branches pass 1.
					ptrl.refreshFinish(0);
				}
			}
				break;
			case 287440896:// 下载成功
			{
				// The payload is the local path and the item name, separated by "\r\n".
				String audio = (String) msg.obj;
			   
				showDialog(false,"缓冲中，请稍后……",true);
				String[] auidoinfo=audio.split("\r\n");
				String path = auidoinfo[0];
				File file = new File(path);
				// A zero-length download is removed and the player is called in its not-playing
				// form; otherwise playback starts from the file.
				if (file.length() == 0.0)
				{
					file.delete();
					showToast("无法播放该文件");
					showAudioPlayerDialog(false, auidoinfo[1], path, currentNum,
							name, array,null);
				}
				else
				{   
					showAudioPlayerDialog(true, auidoinfo[1], path, currentNum,
							name, array,null);
					Log.e("音频", "开始播放");

				}

			}

				break;

			case 16851473:
				if (isrefuse)
				{
					ptrl.refreshFinish(1);
				}
				break;
			case 16851456:
				if (isrefuse)
				{
					ptrl.refreshFinish(1);
				}
				showDialog(false,"缓冲中，请稍后……",true);

		         break;
		         case 538059297:
                  break;
		         
	         case 554836513://获取机器人剩余空间成功
		       // The payload may be null, in which case the label and stored value are left
		       // unchanged.
		       FileLimitSize file=(FileLimitSize) msg.obj;
				if(file!=null)
				{
					robotSurplusSize=file.getOdd_size();
					// The fetched value is stored so that getRobotSurplusSize and cancleDelete can
					// later read it back as the baseline.
					spt.saveSharedPreferences("robotSurplusSize",robotSurplusSize+"");
					try {
						SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024
								/ 1024);
						
					} catch (Exception e) {

						e.printStackTrace();
					}
				        robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
				}
                break;
	         case 554828048://分享成功
	        	 cancleShare();
	        	 break;
	         case 17825792://删除录音成功
                      // For each selected id, the matching entry is removed from the cached table
                      // and from array, so the local list follows the server without a reload.
                      String id1=pash(selectid);
                     String[] seid1=id1.split(",");
                     for (int i = 0; i < seid1.length; i++)
    				{
    					for (int j = 0; j < array.size(); j++)
    					{
    						if(seid1[i].equals(array.get(j).getId()))
    						{
    							SQLiteUtils.getInstance().deleteAssignAudiotable(userid, devicesn,
    									ipcsid, array.get(j).getId());
    							array.remove(j);
    						}
    				}
    				}
                    // Leaves delete mode: clears the ticks and selectid, rebuilds the adapter and
                    // restores the label before any newer size from this reply is applied.
                    cancleDelete();

		    		// The delete reply may also carry the new free space. When it is null, the
		    		// label keeps the stored value that cancleDelete put back.
		    		FileLimitSize	fileLimitSize1= (FileLimitSize) msg.obj;
					if(fileLimitSize1!=null)
					{
						robotSurplusSize=fileLimitSize1.getOdd_size();
						spt.saveSharedPreferences("robotSurplusSize",robotSurplusSize+"");
						try {
							SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024
									/ 1024);
							
						} catch (Exception e) {

							e.printStackTrace();
						}
					        robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
					}
					
		
					showToast("删除成功");
                  break;

			case 1:
			   // Shows the "add more" note under the title bar only after the window has focus and
			   // while the list holds fewer than 5 items; the try swallows a failure to show the
			   // popup.
			   if (isactivityLoad)
			   {
				   if(array.size()<5)
					 {
					   try {
						   notepopupWindow.showAsDropDown(title,0,0);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					 }
				}
				break;
			default:
				// Any other message code finishes the refresh with state 1, closes the buffering
				// dialog and shows a generic server-error toast.
				if (isrefuse)
				{
					ptrl.refreshFinish(1);
				}
				showDialog(false,"缓冲中，请稍后……",true);

				showToast("服务器异常");
				break;
			}
		  } catch (Exception e) {
			e.printStackTrace();
		}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set in initialize, before any adapter or handler reply uses it.
	 */
	private ListView listview;

	@Override
	public void onClick(View v)
	{
	
		switch (v.getId())
		{  
		case R.id.reback_btn://取消分享
			// The back button first leaves an open share or delete mode; only when neither is open
			// does it close the player, return result CODE_REQUEST with name "1" and finish.
			if (sharepopupWindow.isShowing())
			{
				cancleShare();
			}
			else if (deletepopupWindow.isShowing())
			{
				cancleDelete();
			}
			else
			{   
				showAudioPlayerDialog(false, null, null, 0,
						null, array,null);
				Intent intent = new Intent();
				intent.putExtra("name", "1");
				setResult(CODE_REQUEST, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
			break;
		case R.id.close://关闭
			notepopupWindow.dismiss();
			break;
		case R.id.cancel://取消
			if (sharepopupWindow.isShowing())
			{
				cancleShare();
			}
			else if (deletepopupWindow.isShowing())
			{
				cancleDelete();
			}
			break;
		case R.id.selectall://全选
			// Select-all rebuilds selectid from scratch with every row, keyed by its index.
			selectid.clear();
			for (int i = 0; i < array.size(); i++)
			{
				IntelligencePlayAudioInfo intt = array.get(i);
				// In delete mode each item not ticked yet adds its size to the preview, as a tick does.
				if (deletepopupWindow.isShowing() && !intt.isIsshowcheckbox())
				{
					robotSurplusSize = robotSurplusSize + intt.getSizeLong();
				}
				selectid.put(i, intt.getId());
				intt.setIsshowcheckbox(true);
			}
			// Example in delete mode: 100.00 M free with unticked items of 2 M and 1 M gives
			// 103.00 M; items already ticked are not counted twice.
			SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024 / 1024);
			robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
			adapter.notifyDataSetChanged();

			break;
		case R.id.menu://弹出popwindow或者菜单
			if (!sharepopupWindow.isShowing()&&!deletepopupWindow.isShowing())
			{
				showmuneDialog(true);
			}

			break;
		case R.id.cancledelete://取消删除
               cancleDelete();
			break;
		case R.id.delete://提交删除
			// With nothing ticked a toast is shown. With every item ticked only the info dialog
			// from showDialog(true) opens, which offers only cancel, so no delete request is sent;
			// otherwise the confirm dialog does the delete.
			if (selectid.size() < 1)
			{
				showToast("请先选择要删除的内容");
			}
			else if (selectid.size() == array.size())
			{
				showDialog(true);

			}
			else
			{
				showdeleteDialog(true);
			}
			break;
		case R.id.share://提交分享
			// Joins the selected ids into one comma list; an empty selectid gives an empty string,
			// which takes the toast branch.
			String sid = pash(selectid);

			if (sid.length() < 1)
			{
				showToast("请先选择要分享的内容");
			}
			else
			{
				Request requestshare = new Request(this, handler);
				try
				{
					// On success the handler receives the share-success code and leaves share mode
					// through cancleShare.
					requestshare.shareToPlaza(ipcsid, sid);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
		case R.id.cancleshare://取消分享
			cancleShare();
			break;
		}
	}

	/**
	 * Compares canonical paths, so "." and ".." parts and links are resolved before the check. The
	 * separator is appended so a sibling such as ".../audioX" is not taken as inside ".../audio".
	 */
	private static boolean isInsideFolder(File base, File file)
	{
		try
		{
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Joins the values of hashtab with commas in the table's enumeration order, which is not
	 * position order. Example: {0:"a", 2:"c"} gives "a,c" or "c,a"; an empty table gives "".
	 */
	public String pash(Hashtable<Integer, String> hashtab)
	{
		// 所有的value拼接成字符串
		String ret = "";
		int i = 0;
		// 得到key的枚举型合集
		Enumeration<Integer> en = hashtab.keys();
		// 通过hasMoreElements()遍历，通过nextElement()取出data
		while (en.hasMoreElements())
		{
			Integer key = en.nextElement();
			String data = hashtab.get(key);
			if (i > 0)
			{
				ret += ",";// ","只能用于分隔开 i>0的情况
			}
			ret += data;
			i++;
		}
		return ret;
	}

	/**
	 * Adapter over array. showflag sets checkbox visibility for all rows, and the constructor also
	 * updates the capacity label, so each new Adapter refreshes "N/30".
	 */
	class Adapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		Holder holder = null;
		boolean flag = false;
        private int showflag=View.INVISIBLE;
		@SuppressLint("UseSparseArrays")
		public Adapter(Context context)
		{
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			curnumber.setText(name+"容量:"+array.size()+"/30");

		}

		public int getCount()
		{
			return array.size();
		}

		public Object getItem(int position)
		{
			return array.get(position);
		}

		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Rows are recycled through the Holder tag. Each call resets the checkbox visibility, tick
		 * state and both listeners from the item at position, so a reused view never keeps another
		 * row's state.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			if (convertView == null)
			{
				holder = new Holder();
				convertView = inflater.inflate(R.layout.audioitem, null);
				holder.names = ((TextView) convertView
						.findViewById(R.id.names));
				holder.source = ((TextView) convertView
						.findViewById(R.id.source));

				holder.times = ((TextView) convertView
						.findViewById(R.id.times));
				holder.id = ((TextView) convertView.findViewById(R.id.id));

				holder.ceb = (CheckBox) convertView.findViewById(R.id.check);

				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			holder.ceb.setVisibility(showflag);

			final IntelligencePlayAudioInfo intt = array.get(position);
			holder.names.setText(intt.getName());
			holder.source.setText("来源:" + intt.getSource());
			holder.times.setText(intt.getLength() + "/" + intt.getSizeString()
					+ "M");
			holder.id.setText(intt.getId());
			// The tick comes from the item flag, which is the selection state kept in array, not
			// from the recycled view.
			if (intt.isIsshowcheckbox())
			{
				holder.ceb.setChecked(true);
			}
			else
			{
				holder.ceb.setChecked(false);
			}
			holder.ceb
					.setOnCheckedChangeListener(new OnCheckedChangeListener()
					{

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
						{
							IntelligencePlayAudioInfo intt = array.get(position);
							// Only touches change the selection. The setChecked calls above fire
							// the listener left on a recycled view with its old position, and
							// isPressed is false for those calls, so they are ignored.
							boolean falsg = buttonView.isPressed();
							if (falsg)
							{
								if (isChecked)
								{
									String id = selectid.get(position);
									// The selectid check keeps one item from being added, or its
									// size counted, twice.
									if ((id == null) && (intt != null))
									{
										array.get(position).setIsshowcheckbox(true);
										selectid.put(position, intt.getId());
										if(deletepopupWindow!=null&&deletepopupWindow.isShowing())
										{
											try {
												robotSurplusSize=robotSurplusSize+intt.getSizeLong();
												SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024
														/ 1024);
												
											} catch (Exception e) {
	 
												e.printStackTrace();
											}
										        robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
										}
									}
								}
								else
								{
									String id = selectid.get(position);
									if (id != null)
									{
										array.get(position).setIsshowcheckbox(false);
										selectid.remove(position);
										if(deletepopupWindow!=null&&deletepopupWindow.isShowing())
										{
											try {
												// Unticking in delete mode takes the item's size
												// back off the preview, undoing the addition made
												// when it was ticked.
												robotSurplusSize=robotSurplusSize-intt.getSizeLong();
												SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024
														/ 1024);
												
											} catch (Exception e) {
	 
												e.printStackTrace();
											}
										        robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
										}
									}
								}
							}
						}
					});
			convertView.setOnClickListener(new OnClickListener()
			{
                 String type=null;
                 String audioPath=null;
				@Override
				public void onClick(View v)
				{   
					// Only in normal mode: the local copy is expected at <external
					// storage>/Robot/audio/<directory name>/<item name><extension>.
					if (!isMulChoice)
					{
						currentNum = position;
						
						String url = array.get(position).getUrl();
						// The extension is taken from the URL's last dot, for example ".../a.mp3"
						// gives ".mp3".
						int sit = url.lastIndexOf(".");
						if (sit > 0)
						{
							type = url.substring(sit);
						}
						audioPath = Environment
								.getExternalStorageDirectory()
								.getPath()
								+ "/Robot/audio/"
								+ name+"/"
								+ 
								array.get(position).getName() + type; 
						File file = new File(audioPath);
						File audioDir = new File(Environment
								.getExternalStorageDirectory()
								.getPath()
								+ "/Robot/audio/");
						// Refuses any name whose resolved path leaves the audio folder, for
						// example one containing "../", before the file is read, deleted or
						// downloaded.
						if (!isInsideFolder(audioDir, file))
						{
							showToast("无法播放该文件");
							return;
						}
				        // An existing empty file is deleted and reported; a non-empty one plays at
				        // once; a missing one is downloaded, and the handler's download branch
				        // starts playback.
				        if (file.exists())
							if(file.length()==0)
							{
								file.delete();
								showToast("无法播放该文件");
								
							}
							else
							{
								showAudioPlayerDialog(true, array.get(position).getName(),
										audioPath, position, name,array,null);
							}
						else
						{
							   // The buffering dialog stays up until the download reply or an
							   // error branch in the handler closes it.
							   showDialog(true,"缓冲中，请稍后……",false);

							Request request = new Request(
									AudiolistActivity.this, handler);
							try
							{
								request.download(array.get(position).getUrl(),
										array.get(position).getName(), name, 0);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}

					}
				}
			});
			return convertView;
		}

	}

	class Holder
	{
		private TextView names;
		private TextView source;
		private TextView times;
		private TextView id;
		private CheckBox ceb;

	}

	/**
	 * Shows or hides the dialog used when every item is selected for deletion. Its view and dialog
	 * are created once and reused, and the cancel listener is set again on each show.
	 */
	private void showDialog(boolean isShow)
	{
		try
		{
			if (isShow)
			{
				if (null == Dialogview)
				{
					Dialogview = LayoutInflater.from(this).inflate(
							R.layout.deletenote_dialog, null);
				}
				Button cancel = (Button) Dialogview.findViewById(R.id.cancel);

				cancel.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				if (dialog == null)
				{
					dialog = new MsgDialog(this, Dialogview);
				}

				// Sizing is applied before show here, while the menu dialog below is sized after
				// show.
				setMsgDialogSize(dialog, 3, 2, 2);
				dialog.show();
			}
			else
			{
				if (dialog != null)
				{
					dialog.dismiss();

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private MsgDialog dialog = null;
	private View Dialogview = null;

	/**
	 * Builds the bottom menu once and reuses it, setting listeners again on each show so they see
	 * the current state. Share and delete both enter multi-select mode the same way and differ
	 * only in which popup they show.
	 */
	private void showmuneDialog(boolean isShow)
	{
		try
		{
			if (isShow)
			{
				if (null == muneDialogview)
				{
					muneDialogview = LayoutInflater.from(this).inflate(
							R.layout.mune_dialog, null);
				}
				Button cancel = (Button) muneDialogview.findViewById(R.id.cancel);
				Button share = (Button) muneDialogview.findViewById(R.id.share);
				Button delete = (Button) muneDialogview.findViewById(R.id.delete);
				Button add = (Button) muneDialogview.findViewById(R.id.add);

				add.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{   
						// The player dialog is closed before the add dialog opens.
						showAudioPlayerDialog(false, null, null, 0,
								null, array,null);
						showaddDialog(true);
						munedialog.dismiss();
					}
				});
				share.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{   
						menu.setVisibility(View.GONE);
						reback_btn.setVisibility(View.GONE);
						selectall.setVisibility(View.VISIBLE);
						cancelExit.setVisibility(View.VISIBLE);
						// The scroll position is saved, the selection cleared and a fresh adapter
						// with visible checkboxes set, then the scroll position is restored.
						lastposition = listview
								.getFirstVisiblePosition();
						isMulChoice = true;
						selectid.clear();
						adapter = new Adapter(context);
						adapter.showflag=View.VISIBLE;
						listview.setAdapter(adapter);
						listview.setSelection(lastposition);
						munedialog.dismiss();
						// Only one selection popup may be open, because the handler and the back
						// button decide the mode from which popup is showing.
						deletepopupWindow.dismiss();
					    sharepopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
					    sharepopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					    margin.setVisibility(View.VISIBLE);

						
					}
				});
				delete.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{   
						menu.setVisibility(View.GONE);
						reback_btn.setVisibility(View.GONE);
					
						selectall.setVisibility(View.VISIBLE);
						cancelExit.setVisibility(View.VISIBLE);
						lastposition = listview
								.getFirstVisiblePosition();
						isMulChoice = true;
						selectid.clear();
						adapter = new Adapter(context);
						adapter.showflag=View.VISIBLE;
						listview.setAdapter(adapter);
						listview.setSelection(lastposition);
						munedialog.dismiss();
						sharepopupWindow.dismiss();
					    deletepopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
					    deletepopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					    margin.setVisibility(View.VISIBLE);

						
					}
				});

				cancel.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						munedialog.dismiss();
					}
				});
				if (munedialog == null)
				{
					munedialog = new MsgDialog(this, muneDialogview);
				}

				munedialog.show();
				setMsgDialogSize(munedialog, 4, 5, 1);
			    munedialog.getWindow().setGravity(Gravity.BOTTOM); 
			}
			else
			{
				if (munedialog != null)
				{
					munedialog.dismiss();

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private MsgDialog munedialog = null;
	private View muneDialogview = null;
	/**
	 * The add dialog offers local files or the find screen; both get the directory ids and the
	 * free slots, for example 22 items gives 30 - 22 = 8.
	 */
	private void showaddDialog(boolean isShow)
	{
		try
		{
			if (isShow)
			{
				if (null == addDialogview)
				{
					addDialogview = LayoutInflater.from(this).inflate(
							R.layout.add_audio_dialog, null);
				}
				ImageView cancel = (ImageView) addDialogview.findViewById(R.id.cancel);
				ImageView localaudio = (ImageView) addDialogview.findViewById(R.id.localaudio);
				ImageView findstory = (ImageView) addDialogview.findViewById(R.id.findstory);
				TextView findsource = (TextView) addDialogview.findViewById(R.id.findsource);
		        findsource.setText("发现"+name);
				cancel.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						adddialog.dismiss();
					}
				});
				localaudio.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
			            Intent intent = new Intent(AudiolistActivity.this,LocalaudioActivity.class);
			            Bundle bundle = new Bundle();
			            bundle.putString("ipcsid", ipcsid);
			            bundle.putString("name", name);
			            bundle.putInt("audionumber", 30-array.size());
			            intent.putExtras(bundle);
			            startActivity(intent);
						adddialog.dismiss();
			            overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						
					}
				});
				WindowManager.LayoutParams lay ;
				findstory.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
			            Intent intent = new Intent(AudiolistActivity.this,FindaudioActivity.class);
			            Bundle bundle = new Bundle();
			            bundle.putString("ipcsid", ipcsid);
			            bundle.putString("name", name);
			            bundle.putInt("audionumber", 30-array.size());
			            intent.putExtras(bundle);
			            startActivity(intent);
						adddialog.dismiss();
			            overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						
					}
				});
				if (adddialog == null)
				{
					adddialog = new FullDialog(this, addDialogview);
				}
				 lay = adddialog.getWindow().getAttributes();
			     // Sizes the full dialog to the screen before it is shown.
			     setParams(lay);
				adddialog.show();
			}
			else
			{
				if (adddialog != null)
				{
					adddialog.dismiss();

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	//设置弹窗大小
	private  void setParams(WindowManager.LayoutParams lay)
	{
		// Height is the screen height minus the top of the visible frame, so the dialog fills the
		// space below the status bar; width is the full screen width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		Rect rect = new Rect();   
		View view = getWindow().getDecorView();  
		view.getWindowVisibleDisplayFrame(rect);   
		lay.height = dm.heightPixels - rect.top; 
		lay.width = dm.widthPixels;

	}
	private FullDialog adddialog = null;
	private View addDialogview = null;
	/**
	 * Confirm dialog for a partial delete. Sure sends the joined ids to the server, and the
	 * handler's delete-success branch updates the list.
	 */
	private void showdeleteDialog(boolean isShow)
	{
		try
		{
			if (isShow)
			{
				if (null == deleteDialogview)
				{
					deleteDialogview = LayoutInflater.from(this).inflate(
							R.layout.delete_dialog, null);
				}
				Button cancel = (Button) deleteDialogview.findViewById(R.id.cancel);
				Button sure = (Button) deleteDialogview.findViewById(R.id.sure);

				cancel.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						deletedialog.dismiss();
					}
				});
				sure.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						String did = pash(selectid);
						// Multi-choice ends at once, while the delete popup stays up until the
						// reply runs cancleDelete.
						isMulChoice = false;
						Request request = new Request(
								AudiolistActivity.this, handler);
						request.removeipct(did, ipcsid);
						deletedialog.dismiss();
					}
				});
				if (deletedialog == null)
				{
					deletedialog = new MyCannotDialog(this, deleteDialogview);
				}
				deletedialog.show();
				setMyCannotDialogSize(deletedialog, 3, 3, 2);
			}
			else
			{
				if (deletedialog != null)
				{
					deletedialog.dismiss();

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	private MyCannotDialog deletedialog = null;
	private View deleteDialogview = null;

	@Override
	protected void onStart()
	{
		// Each start shows the cached list first and requests fresh data; the list and size
		// replies arrive later on the handler.
		loadaudio();
		initRobotSize();
		super.onStart();
	}
	/*
	 * 初始化机器人大小
	 */
	private void initRobotSize()
	{
		
		try { 
			robotSurplusSize = Long.parseLong(getRobotSurplusSize());
			SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024
					/ 1024);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The size request is skipped without a device serial; the label then keeps the stored
		// value parsed above.
		if(devicesn!=null&&devicesn.trim().compareTo("")!=0)
		{
		Request request = new Request(AudiolistActivity.this,handler);
		request.getRobotSizeInfo(devicesn);
		}
	}

	@Override
	protected void onRestart()
	{   
		// The note popup waits for focus again. Android calls onStart after onRestart, so on
		// return the size and list are requested by both methods.
		isactivityLoad=false;
		initRobotSize();
		loadaudio();
		super.onRestart();
	}

	@Override
	public void onBackPressed() //再点一次取消分享
	{

		// Back follows the same order as the back button: close share mode, else delete mode, else
		// leave the screen with the result.
		if (sharepopupWindow.isShowing())
		{
			cancleShare();
		}
		else if (deletepopupWindow.isShowing())
		{
			cancleDelete();
		} else 
		{   
			showAudioPlayerDialog(false, null, null, 0,null,array,null);
			Intent intent = new Intent();
			intent.putExtra("name", "1");
			setResult(CODE_REQUEST, intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		
		} 
	}


	@Override
	protected void onDestroy()
	{

		try
		{
			ActivityManager.getInstance().removeActivity(this);
			// Removes queued messages, such as the delayed note check, so none runs after the
			// views are gone.
			handler.removeCallbacksAndMessages(null);
			// Only windows that are still showing are dismissed and released.
			closewindow();
			if (array != null)
			{
				array.clear();
				array = null;
			}
			if (selectid != null)
			{
				selectid.clear();
				selectid = null;
			}
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}
	
//取消删除
	public void cancleDelete()
	{
	
		// Leaves delete mode: the scroll position is kept, every tick and selectid is cleared, the
		// adapter is rebuilt with hidden checkboxes and the title buttons are put back.
		lastposition = listview.getFirstVisiblePosition();
		isMulChoice = false;
		for (int i = 0; i < array.size(); i++)
		{
			array.get(i)
					.setIsshowcheckbox(false);
		}
		selectid.clear();
		// The preview of the ticked items is dropped: the free space goes back to the stored value.
		robotSurplusSize = Long.parseLong(getRobotSurplusSize());
		SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024 / 1024);
		robotsize.setText("（机器人剩余:"+SurplusSize+"M）");
		adapter = new Adapter(context);
		listview.setAdapter(adapter);
		listview.setSelection(lastposition);
		margin.setVisibility(View.GONE);
		deletepopupWindow.dismiss();
		cancelExit.setVisibility(View.GONE);
		menu.setVisibility(View.VISIBLE);
		reback_btn.setVisibility(View.VISIBLE);
		selectall.setVisibility(View.GONE);
	}	
	//取消分享
	public void cancleShare()
	{   
		// Same steps as cancleDelete for share mode, except the free-space label is left as it is.
		lastposition = listview.getFirstVisiblePosition();
		isMulChoice = false;
		for (int i = 0; i < array.size(); i++)
		{
			array.get(i)
					.setIsshowcheckbox(false);
		}
		selectid.clear();
		adapter = new Adapter(context);
		listview.setAdapter(adapter);
		listview.setSelection(lastposition);
		margin.setVisibility(View.GONE);
		sharepopupWindow.dismiss();
		cancelExit.setVisibility(View.GONE);
		menu.setVisibility(View.VISIBLE);
		reback_btn.setVisibility(View.VISIBLE);
		selectall.setVisibility(View.GONE);
	
	
	}
	/**
	 * Returns the uppercase first pinyin letter of text, or the leading run of digits of text
	 * itself when that first character is a digit (for example "12ab" gives "12"), or "#" for
	 * anything else.
	 */
	@SuppressLint("DefaultLocale")
	public String Stringtopin(String text)

	{
		String sortString = CharacterParser.getInstance().getSelling(text)
				.substring(0, 1).toUpperCase();

		if (sortString.matches("[A-Z]"))
		{
			sortString = sortString.toUpperCase();
		}
		else if (sortString.matches("[0-9]"))
		{
			String regc = "\\d*";
			Pattern p = Pattern.compile(regc);
			Matcher m = p.matcher(text);
			if (m.find())
			{
				sortString = m.group();
			}
		}
		else
		{
			sortString = "#";
		}

		return sortString;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{   
		// Only gaining focus sets the flag; losing focus leaves it true.
		if(hasFocus)
		 isactivityLoad=true;
		 super.onWindowFocusChanged(hasFocus);
	}
	
	private void loadaudio()
	{
		// Replaces array with the cached rows, so selectid keys made against the old list no
		// longer refer to the same items.
		array = SQLiteUtils.getInstance().getlocalAudioInfo(userid, devicesn,
				ipcsid);
		
		// An empty cache keeps the previous adapter until the server reply builds one.
		if (array.size() > 0)
		{
			
			adapter = new Adapter(context);
			listview.setAdapter(adapter);
		}

		Request request = new Request(AudiolistActivity.this, handler);
		request.getAudioList(devicesn,ipcsid, "0", 1,30);
	
	}
	private void closewindow()
	{   

		// Each popup or dialog is dismissed and its reference cleared only if it is showing;
		// hidden ones are left as they are.
		if (sharepopupWindow != null&&sharepopupWindow.isShowing() 
				)
		{

			sharepopupWindow.dismiss();
			sharepopupWindow=null;
		
		}
		if (deletepopupWindow != null&&deletepopupWindow.isShowing() 
				)
		{

			deletepopupWindow.dismiss();
			deletepopupWindow=null;
	
		}
		if (notepopupWindow != null&&notepopupWindow.isShowing() )
		{

			notepopupWindow.dismiss();
			notepopupWindow=null;
	
		}
		
		  if(adddialog != null&&adddialog.isShowing())
		         { 
			       adddialog.dismiss();	
			       adddialog=null;
			       addDialogview=null;
			       }
		  if(deletedialog != null&&deletedialog.isShowing())
	       { 
     		deletedialog.dismiss();	
		    deletedialog=null;
		    deleteDialogview=null; 
		       
		       }
		  if(dialog !=null&&dialog.isShowing())
		       { 
			     dialog.dismiss();	
		         dialog=null;
		         Dialogview=null;    
		       }
		  if(munedialog !=null&&munedialog.isShowing())
		      { 
		            munedialog.dismiss();	
		            munedialog=null;
		            muneDialogview=null;
		         
		       }
	

	}
}
