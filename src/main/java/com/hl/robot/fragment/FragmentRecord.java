/*
 * Shows the record categories (type and count) for the signed-in user and bound device in a
 * pull-to-refresh list. Cached rows from SQLite are shown first. Then Request.getRecordUIInfo
 * fetches fresh data, which arrives in the handler as a JSON array that replaces both the list and
 * the SQLite cache. Tapping an item opens a photo, video or count screen under request code 161.
 * Returning from it with data, or receiving the refresh broadcast, repeats the cache-then-network
 * load.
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
import com.hl.robotapp.activity.CountActivity;
import com.hl.robotapp.activity.PhotoTestActivity;
import com.hl.robotapp.activity.R;
import com.hl.robotapp.activity.VideoTestActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRecord extends Fragment{
	private Context context;
	private ListView listView;
	private PullOnlyRefreshLayout ptrl;
	/**
	 * Set only by a pull-to-refresh, so that only a refresh-started load reports success to the
	 * layout.
	 */
	private Boolean IsRefresh=false;
	private List<DocumentInfo>array=null;
	private String Userid;
	private String devicesn;
	/**
	 * Every non-success code ends a pending refresh with state 1; the default branch also toasts
	 * when the fragment is attached.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 16851456:
					 ptrl.refreshFinish(1);
					break;
				case 16851473:
					ptrl.refreshFinish(1);
					break;
				// Success: the in-memory list and the cached rows for this user/device are both
				// wiped before the rebuild, so the cache mirrors the latest server answer. Missing
				// "number" or "type" fields become 0 via optInt.
				case 2232592:
					array.clear();
					SQLiteUtils.getInstance().deleteRecordListtable(Userid, devicesn);
					JSONArray arr=(JSONArray) msg.obj;
					for (int i=0;i<arr.length();i++) {
						DocumentInfo DocumentInfo=new DocumentInfo();
	   					JSONObject obj=arr.optJSONObject(i);
	   					int number=obj.optInt("number");
	   					int type=obj.optInt("type");
	   					DocumentInfo.setNumber(number);
	   					DocumentInfo.setType(type);
	   					array.add(DocumentInfo);
					}
					// Sorts ascending by type; the sort is stable, so equal types keep server
					// order. Example: types [3,1,2] become [1,2,3].
					Collections.sort(array, new Comparator<DocumentInfo>() {
						@Override
						public int compare(DocumentInfo object1,
								DocumentInfo object2) {
							int a= object1.getType();
							int b= object2.getType();
							return a-b;
						}
					});
					// Rows are cached in sorted order. Adapter mode 2 is shared with the
					// cached-load paths.
					for (int j=0;j<array.size();j++)
					{
					    SQLiteUtils.getInstance().insertRecordListtable(null, Userid, devicesn, null,array.get(j).getNumber(),array.get(j).getType());
					}
					FragmentAdapter adapter=new FragmentAdapter(context,array,2);
					listView.setAdapter(adapter);
					if(IsRefresh==true)
					  ptrl.refreshFinish(0);
					IsRefresh=false;
					break;
				case 270668048:
					ptrl.refreshFinish(1);
					break;
				default:
					ptrl.refreshFinish(1);
					if (getActivity()!=null) {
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
	 * The list is replaced by the SQLite result right away. An adapter is set only when the cache
	 * has rows, and the network fetch runs only for a non-blank SN.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragmentrecord, null);
		context=getActivity();
		registerBoradcastReceiver();
		IsRefresh=false;
		array=new ArrayList<DocumentInfo>();
		listView=(ListView) view.findViewById(R.id.classifylist);
		ptrl = ((PullOnlyRefreshLayout) view.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());	
		
		devicesn=SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("devicesn");
		Userid=SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("userName");
		array=SQLiteUtils.getInstance().getlocalRecordInfo(Userid, devicesn);
		if (array.size()>0) {
			FragmentAdapter adapter=new FragmentAdapter(context,array,2);
			listView.setAdapter(adapter);
		}
		if (devicesn.trim().compareTo("")!=0) {
			Request request=new Request(getActivity(), handler);
			request.getRecordUIInfo(devicesn);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				try {
					// Type 1 passes its count as the string extra "totalphoto". All types use
					// request code 161, which onActivityResult checks. The slide transition is
					// applied even when the type matches no screen.
					switch (array.get(position).getType()) {
					case 1:
					     Intent intentphoto=new Intent(getActivity(), PhotoTestActivity.class);
					     Bundle bundle=new Bundle();
					     bundle.putString("totalphoto", array.get(position).getNumber()+"");
					     intentphoto.putExtras(bundle);
					     startActivityForResult(intentphoto, 161);
						break;
					case 2:
					     Intent intentvideo=new Intent(getActivity(), VideoTestActivity.class);
					     startActivityForResult(intentvideo, 161);
						break;
					case 3:
					     Intent intentcount=new Intent(getActivity(), CountActivity.class);
					     startActivityForResult(intentcount, 161);
						break;
					default:
						break;
					}
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}
	/**
	 * Reloads only when the child returned an Intent; resultCode is not checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 161:
			if(data!=null)
			{
				array=SQLiteUtils.getInstance().getlocalRecordInfo(Userid, devicesn);
				if (array.size()>0) {
					FragmentAdapter adapter=new FragmentAdapter(context,array,2);
					listView.setAdapter(adapter);
				}
				if (devicesn.trim().compareTo("")!=0) {
					Request request=new Request(getActivity(), handler);
					request.getRecordUIInfo(devicesn);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void registerBoradcastReceiver() {
	     IntentFilter myIntentFilter = new IntentFilter();
	     myIntentFilter.addAction("org.crazyit.action.refuse");
	     context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	 /**
	  * Re-reads the SN and user. With a non-blank SN it shows the cache and then refetches.
	  * Otherwise the adapter is removed, leaving the list empty.
	  */
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	     @Override
	     public void onReceive(Context context, Intent intent) {
	         //判断Action
	         if (intent.getAction().equals("org.crazyit.action.refuse")) {
	        	 
	        	 devicesn = SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("devicesn");
	        	 Userid=SharedPreferencesTools.getInstance(getActivity()).readSharedPreferences("userName");
	        	 if (devicesn!=null&&devicesn.trim().compareTo("")!=0) {
	        		 array=SQLiteUtils.getInstance().getlocalRecordInfo(Userid, devicesn);
		        	 if (array!=null) {
		     			FragmentAdapter adapter=new FragmentAdapter(context,array,2);
		     			listView.setAdapter(adapter);
					}
					Request request=new Request(getActivity(), handler);
					request.getRecordUIInfo(devicesn);
				}
				else {
					listView.setAdapter(null);
				}
	        	 
	         }
	     }
	   };

	/**
	 * Unregisters the receiver and empties the list; the fragment's views are not used after this.
	 */
	@Override
	public void onDetach() {
		context.unregisterReceiver(mBroadcastReceiver);
		array.clear();
		super.onDetach();
	}
	/**
	 * A pull starts the same fetch as the other paths and sets IsRefresh, so the success branch
	 * calls refreshFinish(0). Load-more finishes immediately with state 3 because there is no
	 * paging.
	 */
	class MyListener implements PullOnlyRefreshLayout.OnRefreshListener {

		//刷新时
		@Override
		public void onRefresh(PullOnlyRefreshLayout pullToRefreshLayout) {
			Request request=new Request(getActivity(), handler);
			request.getRecordUIInfo(devicesn);
			IsRefresh=true;
		}
		@Override
		public void onLoadMore(PullOnlyRefreshLayout pullToRefreshLayout) {
			   pullToRefreshLayout.loadmoreFinish(3);
		}

	}
}
