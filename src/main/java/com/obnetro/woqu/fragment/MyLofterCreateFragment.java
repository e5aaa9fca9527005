/*
 * Lists the signed-in user's own activity posts in a pull-to-refresh list that loads further pages
 * on scroll, and can switch the list into a delete mode. firstActList, refreshActList and
 * getMoreActList each send a GET signed with a seconds timestamp and strUkey. Each decodes the
 * reply into piaActiveListThis, builds or updates lofterlAdapter, and posts a message to handler,
 * which binds the adapter and stops the spinner or footer. initFragmentData must call
 * initSwipeList before firstActList so that the views exist when the callbacks run. canDelete
 * picks the adapter mode for every rebuild, and threadLoadTimeout clears a stuck indicator after
 * eight seconds.
 */
package com.obnetro.woqu.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cloay.stunningrefreshloadmoredemo.widgets.LoadMoreReturnListView;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.MyInfoActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.SecFragmentsActivity;
import com.obnetro.woqu.adapter.LofterlAdapter;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.T;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyLofterCreateFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener ,LoadMoreReturnListView.OnLoadMoreListener{
	private SwipeRefreshLayout swipeLayout;//列表下拉刷新
	private Context mContext;
	private BaseApplication mApplication;
	private View view;
	private ProgressDialog pd;
	private LofterlAdapter lofterlAdapter;
	Intent intentToDetail;
	
	private LinearLayout bottomNewTopicLl;
	
	private LoadMoreReturnListView listViewRturn;//列表
	
	Message msg = new Message();
	
	private final String TAG = "MyLofterFragmentCreate";
	protected final int MSG_FIRST_LOAD = 1;
	protected final int MSG_REFRESHLIST = 2;
	protected final int MSG_LOAD_MORE = 3;
	
	int iNumNoPicUrl = 0;
	int iNumRefresh = 0;
	
	/**
	 * Backing list shared with the adapter: refreshActList clears and refills this same object,
	 * while firstActList replaces the reference with a freshly decoded list.
	 */
	private ArrayList<PicActive> piaActiveListThis = new ArrayList<PicActive>();
	/**
	 * Grows only by the size of each load-more reply; it starts at zero and no other method resets
	 * it or adds to it.
	 */
	private int picActListSize = 0;//记录下来随时变化
	
	/**
	 * Decides the adapter mode on every rebuild: false builds LofterlAdapter with mode 0, true
	 * builds it with mode 1 and also hands it handler, whose message 17 reloads the list.
	 */
	Boolean canDelete = false;
	/**
	 * Sent as the type query parameter on every list request here.
	 */
	private String typeBeSet = "1";//进行“我”的相关操作，act该值恒为1
	
	public static MyLofterCreateFragment newInstance(int num) {
		MyLofterCreateFragment f = new MyLofterCreateFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        // Stored under "num"; nothing in this class reads it back.
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
	
	@Override
	public View initFragmentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_mylofter_create, null);
		return view;
	}

	@Override
	public void initFragmentData(Bundle savedInstanceState) {

		mApplication = (BaseApplication)getActivity().getApplication();
		
		intentToDetail = new Intent(getActivity(), SecFragmentsActivity.class);  
		
		mContext = getActivity();
		// Must run before firstActList: it looks up the list and swipe views and turns on the
		// spinner that MSG_FIRST_LOAD later clears.
		initSwipeList();
		
		firstActList();
		
		//listViewRturn的点击事件
		listViewRturn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e(TAG, "xxxxxxxxxxxxxxxxposition" +position);
				
				// The tapped item comes from the adapter, and its uid is overwritten with strUid
				// parsed as an integer before it is serialised into the detail intent.
				PicActive picActive = (PicActive)listViewRturn.getItemAtPosition(position);
				picActive.setUid(Integer.valueOf(BaseApplication.strUid));
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("picActive", picActive);
				
				// intentToDetail is reused for every tap and is also given to each adapter, so
				// each tap overwrites the "picActive" extra on that same intent.
				intentToDetail.putExtras(bundle);
				
				getActivity().startActivity(intentToDetail);
			}
		});
	   int mTouchSlop = (int) (ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 0.9);  

	}
	//lofter_绑定swipe
 	void initSwipeList(){
    	// Views are found through the activity rather than this fragment's own view, so they must
    	// already be in the activity's layout when initFragmentData runs.
    	bottomNewTopicLl = (LinearLayout)getActivity().findViewById(R.id.fragment_lofter_bottom);
    	bottomNewTopicLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intentToNewTopic();
			}
		});
    	
		
		swipeLayout = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipe_refresh_mylofter_create);
		swipeLayout.setOnRefreshListener(this);                
		swipeLayout.setColorScheme(android.R.color.holo_red_light,android.R.color.holo_green_light,  
				android.R.color.holo_blue_bright,android.R.color.holo_orange_light);  

		listViewRturn = (LoadMoreReturnListView)getActivity().findViewById(R.id.listview_mylofter_create);
		listViewRturn.setOnLoadMoreListener(this);
		
		// Turned on for the first load; it is turned off by MSG_FIRST_LOAD or by the timeout,
		// whichever comes first.
		swipeLayout.setRefreshing(true); 
	}
 	
 	void intentToNewTopic(){
 		
 		Intent intent = new Intent(getActivity(), MyInfoActivity.class);
		intent.putExtra("position", 9);
		// Request code 8 makes onActivityResult reload page 0 when that screen returns, whatever
		// the result code.
		startActivityForResult(intent,8);
		
 	}
	
	/**
	 *LOfter本地刷新
	 */
	private Handler handler = new Handler() {
		// Network callbacks post here instead of touching views themselves. FIRST_LOAD and
		// REFRESHLIST bind the newly built adapter and stop the pull spinner. LOAD_MORE only
		// notifies, because that path appended to the list the current adapter already holds.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FIRST_LOAD:
				listViewRturn.setAdapter(lofterlAdapter);
				swipeLayout.setRefreshing(false); 
				break;
			case MSG_REFRESHLIST:
				listViewRturn.setAdapter(lofterlAdapter);
				swipeLayout.setRefreshing(false); 
				break;
			case MSG_LOAD_MORE:
				lofterlAdapter.notifyDataSetChanged();
				listViewRturn.onLoadMoreComplete();
				break;
			default:
				break;

			// Reloads from page 0 and keeps the current delete mode, since canDelete is passed
			// through.
			case 17://点击Lofter全部删除
				refreshActList(canDelete);
				break;
			}
		};
	};
	/**
	 * 点击Lofter批量管理、全部删除选项之后；设置ListView的删除功能
	 */
	public void setDeleteManager() {
		// Toggles the mode: it rebuilds the adapter over the same list in the opposite mode, flips
		// canDelete, then calls handleMessage directly so the REFRESHLIST branch binds it at once
		// on the calling thread.
		if (piaActiveListThis != null) {// 获取到listview的所有数据，重新刷新数据
			if (canDelete) {// 如果是删除状态则返回原始适配器
				lofterlAdapter = new LofterlAdapter(mApplication,mContext,piaActiveListThis, 0, intentToDetail);
				canDelete = false;

			} else {// 如果是非删除状态则要变成删除状态
				lofterlAdapter = new LofterlAdapter(mApplication,mContext, piaActiveListThis,1, intentToDetail,handler);
				canDelete = true;
			}
			msg.what = MSG_REFRESHLIST;
			handler.handleMessage(msg);
		}
	}

	/*
	 * 最新的Act列表
	 * 
	 */
	public void firstActList(){
		Log.e(TAG, "which refresh");
		if (BaseApplication.strUid!=null && BaseApplication.strUkey!=null) {
		    // Timestamp is in whole seconds. ck is MD5Encrypt of that string followed by strUkey,
		    // so a request made at t=1000 hashes "1000" plus strUkey.
		    long currentTime = System.currentTimeMillis()/1000; 
		    String currentTimeStr = String.valueOf(currentTime);
		    System.out.println("系统时间戳 " + currentTimeStr);   
		    
		    Log.i(TAG, "系统时间戳 " + currentTimeStr);   
		    String ckStr = MainActivity.MD5Encrypt(currentTimeStr+BaseApplication.strUkey);
		    
		    System.out.println("计算的ck " + ckStr);   
		    System.out.println("uid " + BaseApplication.strUid);   
		    
		    String urlGetAct ="http://api.example/listmyact?";
		    // Always asks for page 0 with actPicPageSize items.
		    String urlDoGet = urlGetAct + "t="+ currentTimeStr+"&ck="+ckStr
		    		+ "&page=" + "0" 
					+ "&pagesize=" + BaseApplication.actPicPageSize 
					+ "&type="+typeBeSet+"&uid="+BaseApplication.strUid;
		    System.out.println("最后的url " + urlDoGet);
		    HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),urlDoGet,
					new HttpNativeClient.HttpNativeGetCallBack() {
				public void HttpGetCallBackSuccess(JSONObject json) {
					System.out.println("返回ACT,URL=" + urlDoGet +" json返回" + json.toString());
					
					// The adapter built here reaches the ListView only when the main thread
					// handles MSG_FIRST_LOAD.
					piaActiveListThis = PicActive.picActivesDecodeJson(json);
					
					lofterlAdapter = new LofterlAdapter(mApplication, mContext, piaActiveListThis, 0, intentToDetail);
					Message msg = handler.obtainMessage();
					msg.what = MSG_FIRST_LOAD;
					handler.sendMessage(msg);//FIRST_LOAD
				}
				});  
		}
	}
	
	public void refreshActList(final Boolean isDelete){
		
		Log.e(TAG, "which refresh");
		if (BaseApplication.strUid!=null && BaseApplication.strUkey!=null) {
		    long currentTime = System.currentTimeMillis()/1000; 
		    String currentTimeStr = String.valueOf(currentTime);
		    System.out.println("系统时间戳 " + currentTimeStr);   
		    
		    Log.i(TAG, "系统时间戳 " + currentTimeStr);   
		    String ckStr = MainActivity.MD5Encrypt(currentTimeStr+BaseApplication.strUkey);
		    
		    System.out.println("计算的ck " + ckStr);   
		    System.out.println("uid " + BaseApplication.strUid);   
		    
		    String urlGetAct ="http://api.example/listmyact?";
		    String urlDoGet = urlGetAct + "t="+ currentTimeStr+"&ck="+ckStr
		    		+ "&page=" + "0" 
					+ "&pagesize=" + BaseApplication.actPicPageSize 
					+ "&type="+typeBeSet+"&uid="+BaseApplication.strUid;
		    System.out.println("最后的url " + urlDoGet);
		    HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),urlDoGet,
					new HttpNativeClient.HttpNativeGetCallBack() {
				public void HttpGetCallBackSuccess(JSONObject json) {
					System.out.println("返回ACT,URL=" + urlDoGet +" json返回" + json.toString());
					
					ArrayList<PicActive> picActiveListMore = PicActive.picActivesDecodeJson(json);
					Log.e("picActiveListMore", "" + picActiveListMore.size());
					// Cleared and refilled in place, so the fresh first page replaces everything
					// loaded so far, including pages added by load-more.
					piaActiveListThis.clear();
					piaActiveListThis.addAll(picActiveListMore);// 第一页的内容添加到原数据中，放到第一位
					if (isDelete) {//在删除状态
						lofterlAdapter = new LofterlAdapter(mApplication, mContext, piaActiveListThis, 1,intentToDetail,handler);
					} else {//正常模式
						lofterlAdapter = new LofterlAdapter(mApplication, mContext, piaActiveListThis, 0,intentToDetail);
					}
					Message msg = handler.obtainMessage();
					msg.what = MSG_REFRESHLIST;
					handler.sendMessage(msg);// REFESHLIST
				}
				});  
		}
	}

	
	/*
	 * ACT的列表
	 */
	public void getMoreActList(){
		// Fetches only when the list holds whole pages. With a page size of 10, a size of 20
		// requests page 2 (zero-based). A size of 23 means the last page was short, so nothing is
		// sent and the footer is left for the timeout to clear.
		if (BaseApplication.strUid!=null && BaseApplication.strUkey!=null && piaActiveListThis.size()%BaseApplication.actPicPageSize==0) {
			int pageThis = piaActiveListThis.size()/BaseApplication.actPicPageSize;
			Log.e("More pageThis", ""+pageThis);
		    long currentTime = System.currentTimeMillis()/1000; 
		    String currentTimeStr = String.valueOf(currentTime);
		    System.out.println("系统时间戳 " + currentTimeStr);   
		    
		    Log.i(TAG, "系统时间戳 " + currentTimeStr);   
		    String ckStr = MainActivity.MD5Encrypt(currentTimeStr+BaseApplication.strUkey);
		    
		    System.out.println("计算的ck " + ckStr);   
		    System.out.println("uid " + BaseApplication.strUid);   
		    
		    String urlGetAct ="http://api.example/listmyact?";
		    String urlDoGet = urlGetAct + "t="+ currentTimeStr+"&ck="+ckStr
		    		+ "&page=" + pageThis
					+ "&pagesize=" + BaseApplication.actPicPageSize 
					+ "&type="+typeBeSet+"&uid="+BaseApplication.strUid;
		    System.out.println("最后的url " + urlDoGet);
		    HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),urlDoGet,
					new HttpNativeClient.HttpNativeGetCallBack() {
				public void HttpGetCallBackSuccess(JSONObject json) {
					System.out.println("返回ACT,URL=" + urlDoGet +" json返回" + json.toString());
					
					ArrayList<PicActive> picActiveListMore = PicActive.picActivesDecodeJson(json);
					Log.e("picActiveListMore", "" + picActiveListMore.size());
					//总数size变化了
					picActListSize = picActListSize + picActiveListMore.size();
					Log.e("picActListSize  afterMore", ""+picActListSize);
					// Appends to the list the current adapter already holds, so LOAD_MORE only
					// needs notifyDataSetChanged.
					piaActiveListThis.addAll(picActiveListMore);
					
					Message msg = handler.obtainMessage();
					msg.what = MSG_LOAD_MORE;
					handler.sendMessage(msg);//LOAD_MORE
				}
				});  
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 8 comes from intentToNewTopic and reloads in the current delete mode; code 7 only
		// shows a short toast.
		switch (requestCode) {
		case 7:
			T.showShort(getActivity(), "");
			break;
		case 8:
			refreshActList(canDelete);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// The timeout is started before the request, so the footer is cleared after eight seconds
		// even when getMoreActList sends nothing.
		threadLoadTimeout();//监听刷新超时
		getMoreActList();
	}
	@Override
	public void onRefresh() {
		refreshActList(canDelete);
		threadLoadTimeout();//监听刷新超时
		
	}
	void threadLoadTimeout(){
		 new AsyncTask<Void, Void, Void>() {  
			    @Override  
			    protected Void doInBackground(Void... params) {  
			        try {
			            // Sleeps on a background thread so that onPostExecute runs on the main
			            // thread about eight seconds later.
			            Thread.sleep(8000);  
			        } catch (InterruptedException e) {  
			            e.printStackTrace();  
			        }  
			        return null;  
			    }  
			  
			    @Override  
			    protected void onPostExecute(Void result) {  
			    	// Clears at most one indicator. A still-showing pull spinner is stopped first;
			    	// otherwise a still-loading footer is completed. If the reply already arrived,
			    	// nothing changes.
			    	if (swipeLayout.isRefreshing()) {
			    		swipeLayout.setRefreshing(false);  
					}else if (listViewRturn.isLoadingMore()) {
						listViewRturn.onLoadMoreComplete();
					}
			    }  
			}.execute();  
	}
	
	@Override
	public void onScrollUp() {
	}

	@Override
	public void onScrollDown() {
	}
	public void dismissPhotoViewBottom(){
		Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_down);
		// The visibility guard stops repeated calls from replaying the hide animation;
		// showPhotoViewBottom mirrors it for GONE.
		if (bottomNewTopicLl.getVisibility() == View.VISIBLE) {
			bottomNewTopicLl.startAnimation(hideAnimation);
			bottomNewTopicLl.setVisibility(View.GONE);
		}
	}
	public void showPhotoViewBottom() {
	    if (bottomNewTopicLl.getVisibility() == View.GONE) {
		    Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_up);
		    bottomNewTopicLl.startAnimation(showAnimation);
		    bottomNewTopicLl.setVisibility(View.VISIBLE);
	    }
	}
	
}
