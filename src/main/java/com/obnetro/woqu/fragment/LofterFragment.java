/*
 * Shows a searchable list of PicActive items that can be pulled down to reload and loads more
 * pages as you scroll, and it hides or shows a bottom "new topic" bar as the list is dragged.
 * initFragmentData wires the host activity's views and starts the first fetch. getActListFirst,
 * refreshActList and getMoreActList each sign a GET request with a seconds timestamp and an MD5 of
 * that timestamp plus strUkey. They then post a message to handler, which makes the list-view
 * changes. All three share piaActiveListThis, the list the adapter displays, and strKeyWordsThis,
 * the encoded keyword that load-more pages through. threadLoadTimeout clears any spinner still
 * running after eight seconds.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LofterFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreReturnListView.OnLoadMoreListener {

	private static final String TAG = "LofterFragment";
	private View view;
	private Context mContext;
	private BaseApplication mApplication;
	private EditText editText;
	private SwipeRefreshLayout swipeLayout;
	private LoadMoreReturnListView listViewRturn;
	private LofterlAdapter lofterlAdapter;
	/**
	 * One intent object is reused for every item tap, so each tap replaces the "picActive" extra
	 * set by the tap before it.
	 */
	Intent intentToDetail;
	private Button selectCancle;
	private ProgressDialog pd;
	private TextView loadingText;
	private LinearLayout bottomNewTopicLl;
	int iNumNoPicUrl = 0;
	int iNumRefresh = 0;
	/**
	 * The list the adapter displays. Refresh clears and refills it in place, and load-more appends
	 * to it, so its size also decides which page to request next.
	 */
	public ArrayList<PicActive> piaActiveListThis = new ArrayList<PicActive>();
	/**
	 * Adds up the number of items that load-more appends, and it is only read for logging.
	 */
	private int picActListSize = 0;
	/**
	 * The URL-encoded keyword of the results on screen. getMoreActList appends it unchanged, so
	 * later pages stay filtered by the same search.
	 */
	String strKeyWordsThis = "";
	/**
	 * what-codes for handler: first fill, replacement after refresh or search, and appended page.
	 */
	protected static final int MSG_FIRST_LOAD = 1;
	protected static final int MSG_REFRESHLIST = 2;
	protected static final int MSG_LOAD_MORE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View initFragmentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_lofter, null);
		return view;
	}

	@Override
	public void initFragmentData(Bundle savedInstanceState) {
		// The views below are looked up through getActivity(), so this must run after the
		// activity's layout holds them.
		mApplication = (BaseApplication) getActivity().getApplication();
		intentToDetail = new Intent(getActivity(), SecFragmentsActivity.class);
		mContext = getActivity();

		selectCancle = (Button) getActivity().findViewById(
				R.id.select_cancle);
		// Clearing a search reloads the unfiltered list, starts the timeout so the spinner cannot
		// stay stuck, and resets the search UI.
		selectCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshActList("");
				threadLoadTimeout();
				selectCancle.setVisibility(View.GONE);
				editText.setText("");
			}
		});
		initSwipeList();
		//首次加载数据
		getActListFirst();

		// 设置listItem的点击事件
		listViewRturn
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.e(TAG, "xxxxxxxxxxxxxxxxposition" + position);
						// getItemAtPosition is asked rather than the list field, so the position
						// is resolved by the list view's own adapter.
						PicActive picActive = (PicActive) listViewRturn
								.getItemAtPosition(position);
						Bundle bundle = new Bundle();
						bundle.putSerializable("picActive", picActive);
						intentToDetail.putExtras(bundle);
						getActivity().startActivity(intentToDetail);
					}
				});

		// Uses ninety percent of the platform touch slop, truncated to an int. For example, a
		// scaled slop of 24 gives 21 (from 21.6).
		int touchSlop = (int) (ViewConfiguration.get(getActivity())
				.getScaledTouchSlop() * 0.9);
		listViewRturn.setOnTouchListener(getOnScrollTouchListener(touchSlop));
	}

	void initSwipeList() {
		//输入栏
		editText = (EditText) getActivity().findViewById(
				R.id.activity_selector_edit);
		loadingText = (TextView) getActivity().findViewById(
				R.id.lofter_loading_text);
		// 发布新话题布局
		bottomNewTopicLl = (LinearLayout) getActivity().findViewById(
				R.id.fragment_lofter_bottom);
		// 发布新话题
		bottomNewTopicLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intentToNewTopic();
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the IME search action runs a query. Returning false lets the editor keep
				// its default handling. Unlike the cancel button, this path does not start
				// threadLoadTimeout.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (editText.getText().toString().equals("")) {
						T.showShort(getActivity(), "内容为空");
					} else {

						selectCancle.setVisibility(View.VISIBLE);
						refreshActList(editText.getText().toString());
					}
				}
				return false;
			}
		});

		swipeLayout = (SwipeRefreshLayout) getActivity().findViewById(
				R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);

		listViewRturn = (LoadMoreReturnListView) getActivity().findViewById(
				R.id.listview);
		listViewRturn.setOnLoadMoreListener(this);
		// Shows the spinner until the MSG_FIRST_LOAD message turns it off, or until a timeout
		// does.
		swipeLayout.setRefreshing(true);
	}

	/**
	 * 新建话题界面
	 */
	void intentToNewTopic(){
		Intent intent = new Intent(getActivity(),
				MyInfoActivity.class);
		intent.putExtra("position", 9);
		// Started through the activity with request code 8, so the result goes to the activity's
		// onActivityResult and not to this fragment's.
		getActivity().startActivityForResult(
				intent, 8);
	}
	/**
	 * Returns a listener that compares each move with the Y where the finger went down. A drag
	 * upward past touchSlop hides the bottom bar, and a drag downward shows it.
	 */
	View.OnTouchListener getOnScrollTouchListener(final int touchSlop) {
		return new View.OnTouchListener() {
			float lastY = 0;
			float currentY = 0;
			int lastDirection = 0;
			int currentDirection = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// 开始
				case MotionEvent.ACTION_DOWN:
					// Both positions and directions are reset on every new press, so each gesture
					// is judged on its own.
					lastY = event.getY();
					currentY = event.getY();
					currentDirection = 0;
					lastDirection = 0;
					break;
				// 移动
				case MotionEvent.ACTION_MOVE:
					float tmpCurrentY = event.getY();
					//防抖动，超过touchSlop才算滑动
					if (Math.abs(tmpCurrentY - lastY) > touchSlop) {
						currentY = tmpCurrentY;
						//向下滑动为正，向上滑动为负
						currentDirection = (int) (currentY - lastY);
						//滑动方向发生改变的时候
						if (lastDirection != currentDirection) {
							if (currentDirection < 0) {// 向上滑 隐藏
								dismissPhotoViewBottom();
							} else {// 向下滑动：显示
								showPhotoViewBottom();
							}
						}
					}
					break;
				// 结束
				case MotionEvent.ACTION_UP:
					currentDirection = 0;
					lastDirection = 0;
					v.performClick();
					break;
				default:
					break;
				}
				// Returning false leaves the event to the list view, so scrolling and item clicks
				// still work.
				return false;
			}
		};
	}

	public void getActListFirst() {
		// Without a uid and key no request can be signed, so nothing is fetched and the initial
		// spinner stays until the user refreshes.
		if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
			return;
		} else {
			long currentTime = System.currentTimeMillis()/1000;// 获取秒级时间戳
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i(TAG, "系统时间戳 " + currentTimeStr);
			// ck is the MD5 of the seconds timestamp joined with strUkey. The server is given t
			// and ck together, so both must come from the same currentTimeStr.
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);
			String	 urlGetAct = "http://a.appserver.example/jsona.php?mod=tutu&act=listact";
			String urlDoGet = urlGetAct + "&uid=" + BaseApplication.strUid + "&t=" + currentTimeStr
					+ "&ck=" + ckStr + "&page=0&pagesize="+ BaseApplication.actPicPageSize +"&keyword=";
			System.out.println("最后的url " + urlDoGet);
			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoGet,
					new HttpNativeClient.HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("返回ACT 的json" + json.toString());
							// A null decode keeps whatever list is already held, so the adapter
							// below is never built on null.
							if (PicActive.picActivesDecodeJson(json) != null)
								piaActiveListThis = PicActive.picActivesDecodeJson(json);
							// The adapter is built here and attached in handleMessage, so the list
							// view is changed only on the handler's thread.
							lofterlAdapter = new LofterlAdapter(mApplication,
									mContext, piaActiveListThis, 0, intentToDetail);
							Message msg = handler.obtainMessage();
							msg.what = MSG_FIRST_LOAD;
							handler.sendMessage(msg);
						}
					});

		}
	}

	public void refreshActList(String keyword) {
		// The keyword in use before this call is kept so it can be put back if the new search
		// returns nothing. That way load-more keeps paging the results still on screen.
		final String strKeyShown = strKeyWordsThis;
		String strKey = "";
		try {
			// UTF-8 is a required charset, so the catch is not expected to run. For example, "a b"
			// is encoded as "a+b".
			strKey = URLEncoder.encode(keyword, "UTF-8");
			strKeyWordsThis = strKey;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
			return;
		} else {
			long currentTime = System.currentTimeMillis()/1000;// 获取秒级时间戳
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i(TAG, "系统时间戳 " + currentTimeStr);
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);
			String	 urlGetAct = "http://a.appserver.example/jsona.php?mod=tutu&act=listact";
			String urlDoGet = urlGetAct + "&uid=" + BaseApplication.strUid + "&t=" + currentTimeStr
					+ "&ck=" + ckStr + "&page=0&pagesize="+ BaseApplication.actPicPageSize+"&keyword=" + strKey;
			System.out.println("最后的url " + urlDoGet);
			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoGet,
					new HttpNativeClient.HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("返回ACTkey 的json" + json.toString());
							try {
								int errno = json.getInt("errno");
								// A nonzero errno only shows a toast. Parsing still goes on below.
								if(errno != 0){
									T.showShort(getActivity(), "没有此活动");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ArrayList<PicActive> picActiveListMore = PicActive.picActivesDecodeJson(json);
							if(picActiveListMore == null || picActiveListMore.size() ==0){
								// With no results, the old keyword comes back and no message is
								// sent, so the list keeps its content and only threadLoadTimeout
								// clears the spinner.
								strKeyWordsThis = strKeyShown;
								Log.i(TAG, "活动列表无法解析");
							}else{
								Log.i(TAG, "活动列表无法解析"+ picActiveListMore.toString());
								Log.e("picActiveListMore", "" + picActiveListMore.size());
								// The shared list is refilled in place rather than replaced, so
								// load-more keeps appending to the same object the new adapter
								// holds.
								piaActiveListThis.clear();
								piaActiveListThis.addAll(picActiveListMore);

								lofterlAdapter = new LofterlAdapter(mApplication,
										mContext, piaActiveListThis, 0, intentToDetail);
								Message msg = handler.obtainMessage();
								msg.what = MSG_REFRESHLIST;
								handler.sendMessage(msg);
							}
						}
					});

		}
	}

	public void getMoreActList() {
		if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
			return;
		} else {
			// A size that is not a whole number of pages means the last page came back short, so
			// there is nothing more to load. The load-more footer is then cleared by the timer
			// that onLoadMore started.
			if(piaActiveListThis.size()%BaseApplication.actPicPageSize !=0){
				return;
			}
			// Pages are zero-based. With a page size of 10 and 20 items held, page 2 is requested.
			// An empty list also passes the check above and asks for page 0.
			int pageThis = piaActiveListThis.size()/BaseApplication.actPicPageSize;
			Log.e("More pageThis", ""+ pageThis);
			long currentTime = System.currentTimeMillis()/1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i(TAG, "系统时间戳 " + currentTimeStr);
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);
			String urlGetAct = "http://a.appserver.example/jsona.php?mod=tutu&act=listact";
			String urlDoGet = urlGetAct + "&uid=" + BaseApplication.strUid + "&t=" + currentTimeStr
					+ "&ck=" + ckStr + "&page=" +pageThis + "&pagesize="+ BaseApplication.actPicPageSize+ "&keyword=" + strKeyWordsThis;
			System.out.println("最后的url " + urlDoGet);
			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoGet,
					new HttpNativeClient.HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("返回ACT 的json" + json.toString());
							ArrayList<PicActive> picActiveListMore = PicActive.picActivesDecodeJson(json);
							//没有加载到数据
							if(picActiveListMore == null){
								Message msg = handler.obtainMessage();
								msg.what = MSG_LOAD_MORE;
								handler.sendMessage(msg);
							}else{
								Log.e("picActiveListMore", ""+ picActiveListMore.size());
								picActListSize += picActiveListMore.size();
								Log.e("picActListSize  afterMore", "" + picActListSize);
								piaActiveListThis.addAll(picActiveListMore);
								Message msg = handler.obtainMessage();
								msg.what = MSG_LOAD_MORE;
								handler.sendMessage(msg);
							}
						}
					});
		}
	}

	/**
	 * Created when the fragment is constructed, so its messages run on that thread, normally the
	 * main one. All view changes after a fetch happen here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_FIRST_LOAD:
				// Also ends a load-more that may have started before the first list arrived.
				listViewRturn.setAdapter(lofterlAdapter);			
				swipeLayout.setRefreshing(false);
				loadingText.setVisibility(View.GONE);
				if(listViewRturn.isLoadingMore()){
					listViewRturn.onLoadMoreComplete();
				}
				break;
			case MSG_REFRESHLIST:
				listViewRturn.setAdapter(lofterlAdapter);
				swipeLayout.setRefreshing(false);
				// Re-enables the list that onRefresh disabled while the reload was running.
				listViewRturn.setEnabled(true);
				break;			
			case MSG_LOAD_MORE:
				// Only notifies, because the appended items went into the same list the current
				// adapter holds.
				lofterlAdapter.notifyDataSetChanged();
				listViewRturn.onLoadMoreComplete();
				break;
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 7:
			// Request code 7 shows a toast with empty text.
			T.showShort(getActivity(), "");
			break;
		}
	}

	/***
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Starts the timer first, because getMoreActList may return without sending any message,
		// and then nothing else would end the footer.
		threadLoadTimeout();
		getMoreActList();

	}

	@Override
	public void onRefresh() {
		// The list stays disabled during the reload. MSG_REFRESHLIST or the timeout enables it
		// again.
		listViewRturn.setEnabled(false);
		strKeyWordsThis = "";
		refreshActList("");
		threadLoadTimeout();
		
	}

	@Override
	public void onScrollUp() {
	}

	@Override
	public void onScrollDown() {
	}

	/**
	 * After an eight-second background sleep, the UI-thread step clears the refresh spinner and
	 * enables the list, or else ends a running load-more. It does not check which request it
	 * belongs to.
	 */
	void threadLoadTimeout() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					Thread.sleep(8000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (swipeLayout.isRefreshing()) {
					swipeLayout.setRefreshing(false);
					listViewRturn.setEnabled(true);
				}else if (listViewRturn.isLoadingMore()){
					listViewRturn.onLoadMoreComplete();
				}
			}
		}.execute();
	}

	/***
	 * 向上滑动 布局不显示
	 */
	public void dismissPhotoViewBottom() {
		Animation popDownAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.pop_down);
		// The visibility check makes the animation play only when the bar is actually shown, so
		// repeated move events don't restart it.
		if(bottomNewTopicLl.getVisibility() == View.VISIBLE) {
			bottomNewTopicLl.startAnimation(popDownAnim);
			bottomNewTopicLl.setVisibility(View.GONE);
		}
	}

	/***
	 * 向下滑动 布局显示
	 */
	public void showPhotoViewBottom() {
		// The animation runs only when the bar is currently gone, so each downward gesture shows
		// it only once.
		if(bottomNewTopicLl.getVisibility() == View.GONE){
			Animation popUpAnim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.pop_up);
			bottomNewTopicLl.startAnimation(popUpAnim);
			bottomNewTopicLl.setVisibility(View.VISIBLE);
		}
	}

}
