/*
 * Shows the audio document categories for the device saved in shared preferences. Rows cached in
 * SQLite are shown first, then Request.getDocumentList fetches a fresh list, and its reply in
 * handler replaces both the cache and the adapter. The same load-then-fetch path runs on creation,
 * after AudiolistActivity returns a result intent, on pull-to-refresh and when the refresh
 * broadcast arrives. The devicesn and Userid fields key both the database rows and the request.
 * The receiver registered in onCreateView is unregistered in onDetach.
 */
package com.hl.robot.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hl.robot.adapter.FragmentAdapter;
import com.hl.robot.data.DocumentInfo;
import com.hl.robot.general.Request;
import com.hl.robot.utils.MyToast;
import com.hl.robot.utils.SQLiteUtils;
import com.hl.robot.utils.SharedPreferencesTools;
import com.hl.robot.views.PullOnlyRefreshLayout;
import com.hl.robotapp.activity.AudiolistActivity;
import com.hl.robotapp.activity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentWitPlay extends Fragment {
	
	private ListView listView = null;
	private PullOnlyRefreshLayout ptrl = null;
	private String Userid = null;
	private String devicesn = null;
	private Context context = null;
	/**
	 * True only between a pull-to-refresh sending its request and the document-list reply, so only
	 * that reply calls refreshFinish(0).
	 */
	private Boolean IsRefresh = false;
	/**
	 * Marks the AudiolistActivity launch in onActivityResult; LeftFragment uses 160 for its own
	 * launch.
	 */
	private static final int CODE_REQUEST = 161;
	/**
	 * The item click listener indexes this list by position, so it is the list the adapter was
	 * built over.
	 */
	private List<DocumentInfo> array = null;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmentwitplay, null);
		context = getActivity();
		registerBoradcastReceiver();
		// Cleared so a flag left from an earlier view cannot make the first reply close a pull
		// indicator.
		IsRefresh = false;
		array = new ArrayList<DocumentInfo>();
		listView = (ListView) view.findViewById(R.id.audio_classifylist);
		ptrl = (PullOnlyRefreshLayout) view.findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new MyListener());
		devicesn = SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("devicesn");
		//加载本地音乐分类列表
		Userid = SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("userName");
		// The cache is used only for a non-empty serial, and an empty cache sets no adapter,
		// leaving the list blank until the reply arrives.
		if(devicesn.trim().compareTo("") != 0){
			array = SQLiteUtils.getInstance().getlocaldocumentInfo(Userid,devicesn);
			if(array.size() > 0){
				FragmentAdapter adapter = new FragmentAdapter(context,array,1);
				listView.setAdapter(adapter);
            }
		}
		// The reply is handled in handler, which rebuilds the list whether or not the cache had
		// rows.
		if(devicesn.trim().compareTo("") != 0){
			Request request = new Request(getActivity(), handler);
			request.getDocumentList(devicesn);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            	// Any exception while building the launch is printed and the click is ignored.
            	try {
            		String	name = array.get(position).getName();
            		// The entry id is passed under the key "ipcsid" together with its display
            		// name.
            		String ipcsid = array.get(position).getId();
            		Intent intent = new Intent(getActivity(),AudiolistActivity.class);
            		Bundle bundle = new Bundle();  
            		bundle.putString("ipcsid",ipcsid);
                	bundle.putString("name",name);  
                	intent.putExtras(bundle);  
                	// Started for a result so that onActivityResult reloads the list when
                	// AudiolistActivity returns.
                	startActivityForResult(intent, CODE_REQUEST);
                	getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            	} catch (Exception e) {
					e.printStackTrace();
				}
              }
	       });
		return view;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		switch (requestCode){
		case CODE_REQUEST:
			// A return with no result intent leaves the shown list unchanged.
			if(null != intent){
				//加载本地音乐分类列表
				array = SQLiteUtils.getInstance().getlocaldocumentInfo(Userid,devicesn);
				if(array.size() > 0){
					FragmentAdapter adapter = new FragmentAdapter(context,array,1);
					listView.setAdapter(adapter);
	            }
				Request request = new Request(getActivity(), handler);
				request.getDocumentList(devicesn);
			}
			break;
		default:
			break;
	  }
	  super.onActivityResult(requestCode, resultCode, intent);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 2228224: {//接收音频文档列表
						// The reply fully replaces the list: the in-memory entries and the cached
						// rows for this user and device are cleared before refilling.
						array.clear();
						SQLiteUtils.getInstance().deletedocumentListtable(Userid,devicesn);
						JSONArray arr = (JSONArray) msg.obj;
						for (int i = 0; i < arr.length(); i++) {
							DocumentInfo documentInfo = new DocumentInfo();
							JSONObject obj = arr.optJSONObject(i);
							String id = obj.optString("id");
							String name = obj.optString("name");
							int number = obj.optInt("number");
							int type = obj.optInt("type");
							documentInfo.setId(id);
							documentInfo.setName(name);
							documentInfo.setNumber(number);
							documentInfo.setType(type);
							// Entries of type 1 are dropped, so they are neither shown nor cached.
							if(type != 1){
								array.add(documentInfo);
							}
						}
						// Sorts by type in descending order. For example, types 0, 3, 2 become 3,
						// 2, 0, and because Collections.sort is stable, equal types keep the
						// server order.
						Collections.sort(array ,new Comparator<DocumentInfo>() {  
					        @Override  
					        public int compare(DocumentInfo lhs, DocumentInfo rhs) {  
					            int a = lhs.getType();  
					            int b = rhs.getType(); 
					            return b-a;  
					        }   
					    });
						// The filtered, sorted list is written into the table emptied above.
						for (int i = 0; i < array.size(); i++) {
							SQLiteUtils.getInstance().insertdocumentListtable(array.get(i).getId(),Userid,devicesn,
									array.get(i).getName(),array.get(i).getNumber(),array.get(i).getType());
						}
						FragmentAdapter adapter = new FragmentAdapter(context,array,1);
						listView.setAdapter(adapter);
						// The pull-to-refresh indicator is closed with 0 only when a pull started
						// this request. IsRefresh is set only in onRefresh and cleared here.
						if(IsRefresh)
						ptrl.refreshFinish(0);
						IsRefresh = false;
					}
					  break;
					// These three codes and the default all call refreshFinish(1); only the
					// default also shows a toast, and only while attached.
					case 16851456:
						ptrl.refreshFinish(1);
						break;
					case 16851473:
						ptrl.refreshFinish(1);
						break;
					case 287440912:
						ptrl.refreshFinish(1);
					break;
					default:
						ptrl.refreshFinish(1);
						if(getActivity() != null){
							MyToast.getInstance().showToast(getActivity(),"服务器异常");
						}
					  break;
				} 
			} catch (Exception e) {
             	e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 下拉刷新的监听器
	 */
	class MyListener implements PullOnlyRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullOnlyRefreshLayout pullToRefreshLayout) {
			Request request = new Request(getActivity(), handler);
			request.getDocumentList(devicesn);
			// Set here so the document-list reply closes this pull with refreshFinish(0).
			IsRefresh = true;
		}
		@Override
		public void onLoadMore(PullOnlyRefreshLayout pullToRefreshLayout) {
			// Load-more has no data source here, so the gesture is closed at once with code 3.
			pullToRefreshLayout.loadmoreFinish(3);
		}
	}
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("org.crazyit.action.refuse");
		// Registered on the activity context; onDetach must unregister the same receiver.
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("org.crazyit.action.refuse")) {
				// Re-reads the serial and user so the list follows whichever device is now saved.
				devicesn = SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("devicesn");
				Userid = SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("userName");
				if(devicesn == null || devicesn.trim().compareTo("") == 0){
					// With no device the adapter is removed; array is replaced only in the other
					// branch.
					listView.setAdapter(null);
				} else {
					//加载本地音乐分类列表
					array = SQLiteUtils.getInstance().getlocaldocumentInfo(Userid,devicesn);
					// Unlike onCreateView, an empty cached list still replaces the adapter here,
					// which clears the previous device's rows.
					if(array != null){
						FragmentAdapter adapter = new FragmentAdapter(context,array,1);
						listView.setAdapter(adapter);
					}
					Request request = new Request(getActivity(), handler);
					request.getDocumentList(devicesn);
				}
			}
		}
	};

	public void onDetach() {
		context.unregisterReceiver(mBroadcastReceiver);
		array.clear();
		super.onDetach();
	}
}
