/*
 * Shows the signed-in user's notifications and, when one is tapped, fetches the picture it refers
 * to and opens DeseForRankActivity with it. initFragmentData asks listNotification for page 0 with
 * Integer.MAX_VALUE as the page size, so everything arrives in one request, and the decoded list
 * is bound through the inner MyAdapter. Tapping a row's text calls listonePic with that
 * notification's pic_id. Both requests are signed with a seconds timestamp t and ck = MD5Encrypt(t
 * + strUkey), and both return silently when strUid or strUkey is null.
 */
package com.obnetro.woqu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetro.woqu.DeseForRankActivity;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.NotificationMsg;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.JsonGetUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyMessageFragment extends BaseFragment {
	private View view;
	private ListView messageList;
	private TextView noMessageText;
	protected static final String TAG = null;
	@Override
	public View initFragmentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.details_mymessage, null);
		return view;
	}

	@Override
	public void initFragmentData(Bundle savedInstanceState) {
		messageList = (ListView) view.findViewById(R.id.message_list);
		noMessageText = (TextView) view.findViewById(R.id.no_message_text);
		// Passing Integer.MAX_VALUE as the page size fetches every notification as a single page.
		listNotification(0, Integer.MAX_VALUE);
				
	}
	/**
	 * 获取通知信息列表
	 * @param page 页数,用来分页
	 * @param pageSize 页面容量,用来分页
	 */
	private void listNotification(int page,int pageSize) {

		if (BaseApplication.strUid==null || BaseApplication.strUkey==null) {
			return;
		}
	    long currentTime = System.currentTimeMillis()/1000; 
	    String currentTimeStr = String.valueOf(currentTime);
	    System.out.println("系统时间戳 " + currentTimeStr); 
		
	    // ck是md5(t+ukey)
	    String ckStr = MainActivity.MD5Encrypt(currentTimeStr+BaseApplication.strUkey);
	    String urllistNotification ="http://api.example/listNotification?";
	    String urlDolistNotification = urllistNotification + "uid="+BaseApplication.strUid+"&page="+page+"&pagesize="+pageSize+"&t="+currentTimeStr+"&ck="+ckStr;
	    
	    HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),urlDolistNotification,
				new HttpNativeClient.HttpNativeGetCallBack() {
			public void HttpGetCallBackSuccess(JSONObject json) {
				Log.e(TAG, "listNotification"+json.toString());
				try {
					// A nonzero errno leaves the list empty and the no-message text showing. Any
					// exception while decoding is printed and swallowed, which leaves the same
					// state.
					int errno = json.getInt("errno");
					if (errno==0) {
						ArrayList<NotificationMsg> notificationMsgList = NotificationMsg.NotificationMsgsDecodeJson(json);
						// The placeholder is hidden only when at least one notification came back,
						// but the adapter is set even for an empty list.
						if (notificationMsgList.size()>0) {
							noMessageText.setVisibility(View.GONE);
						}
						messageList.setAdapter(new MyAdapter(notificationMsgList));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	    
	}
	
	
	public class MyAdapter extends BaseAdapter {
		private ArrayList<NotificationMsg> list;
		
		/**
		 * Keeps the given list by reference; getCount, getItem and getView all read from it by
		 * position.
		 */
		public MyAdapter(ArrayList<NotificationMsg> list) {
			super();
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// Rows are recycled, so each bind replaces the text's click listener with one that
			// captures the current position; a recycled row never opens an old picture.
			if (convertView!= null) {
				view = convertView;
			}else {
				 view = View.inflate(getActivity(), R.layout.listitem_notification, null);
			}
			TextView notificationContent = (TextView) view.findViewById(R.id.notification_content);
			// Every row shows the notification content followed by a fixed "tap to view details"
			// suffix.
			notificationContent.setText(list.get(position).getContent()+"（点击查看详情）");
			notificationContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String picid = list.get(position).getPic_id();
					listonePic(picid);
				}
			});
			TextView notificationCtime = (TextView) view.findViewById(R.id.notification_ctime);
			notificationCtime.setText(list.get(position).getCtime());
	        return view;
		}
		
	}
	
	/**
	 * 展示一张图片，调用排名页面来进行展示
	 * @param picid
	 */
	public void listonePic(String picid){

		if (BaseApplication.strUid==null || BaseApplication.strUkey==null) {
			return;
		}
	    long currentTime = System.currentTimeMillis()/1000; 
	    String currentTimeStr = String.valueOf(currentTime);
	    System.out.println("系统时间戳 " + currentTimeStr); 
		
	    String ckStr = MainActivity.MD5Encrypt(currentTimeStr+BaseApplication.strUkey);
	    System.out.println("计算的ck " + ckStr);   
	    System.out.println("uid " + BaseApplication.strUid); 
	    String urlListOnePic ="http://api.example/listonepic?";
	    String urlDoListOnePic = urlListOnePic + "&t="+ currentTimeStr+"&ck="+ckStr+"&uid="+BaseApplication.strUid+ "&picid=" + picid;
	    System.out.println("最后的urlxxxxxxx " + urlDoListOnePic);   
	    HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),urlDoListOnePic,
				new HttpNativeClient.HttpNativeGetCallBack() {
			public void HttpGetCallBackSuccess(JSONObject json) {
				
				int errno = JsonGetUtil.getInt(json, "errno");
				
				// If the fragment has detached before the reply arrives, getActivity is null and
				// nothing is opened.
				if (errno==0 && getActivity() != null) {
					System.out.println("qqqqqq----------xx"+json.toString());
					TuTuMyPic tuTuMypic = TuTuMyPic.tutuOnePicDecodeJson(json);
					System.out.println("ccccqqqqqq----------xx"+tuTuMypic.toString());
					ArrayList<TuTuMyPic> tuTuMyPics = new ArrayList<TuTuMyPic>();
					tuTuMyPics.add(tuTuMypic); 
					// The single decoded picture goes through DeseForRankActivity's static
					// tuTuMyPicsThis rather than the intent, so it is set before startActivity.
					// The intent carries only flag 1.
					DeseForRankActivity.tuTuMyPicsThis = tuTuMyPics;
					
					Intent intentToDeseActivity = new Intent(getActivity(),DeseForRankActivity.class);
					intentToDeseActivity.putExtra("flag", 1);//跳转到展示界面
					getActivity().startActivity(intentToDeseActivity);
					
				}

			}
		});  
	    
	 
	}
}
