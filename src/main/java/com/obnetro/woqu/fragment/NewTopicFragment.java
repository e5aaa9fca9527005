/*
 * Builds the screen for creating a new topic: a title, a description with a live character count,
 * and a choice between a date deadline picked from a calendar and a photo time limit in hours
 * picked from a list. Both choices write into the single validdate string, so whichever was set
 * last is what gets sent, and the two check boxes mirror which row was tapped last.
 * initFragmentData must run initView before initMaterialDialog, because the latter writes the
 * default deadline into a label that initView looks up. finishNew validates the inputs and passes
 * them to postNewTopic, whose success callback opens SecFragmentsActivity with the returned photo
 * data and then finishes the host activity through the handler.
 */
package com.obnetro.woqu.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.SecFragmentsActivity;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.T;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTopicFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "NewTopicFragment";
	private ProgressDialog pd;

	private String title, description;
	private EditText myTopicTitle, myTopicContent;
	private TextView myTopicContentNum;

	private RelativeLayout topicTimeDeadLl,topicPicTimeDeadLl;

	private CheckBox check1,check2;
	private RelativeLayout passSetLl;
	private TextView topicTimeDeadTv, topicPicTimeDeadTv;
	/**
	 * Dates are packed as year*10000 + month*100 + day with a 1-based month, so plain integer
	 * comparison and subtraction follow calendar order.
	 */
	private int currentYear, currentMonth, currentDay, currentDateInt,selectDateInt;//日期
	/**
	 * Hours offered by the photo-limit list; index i must match the i-th row added in
	 * initMaterialDialog, because the click handler indexes this array by row position.
	 */
	private int[] timeLimit = {24,48,72,96};
	MaterialDialog mMaterialDialog;
	/**
	 * Holds either a packed yyyymmdd date or an hour count from timeLimit, depending on which
	 * dialog wrote it last; finishNew sends it as is.
	 */
	private String validdate = "";

	public final int MSG_NEW_FINISH = 11;
	/**
	 * Finishing through a posted message lets the success callback return, after startActivity,
	 * before the host activity is closed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEW_FINISH:
				NewTopicFragment.this.getActivity().finish();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public View initFragmentView(LayoutInflater inflater) {
		view = View.inflate(getActivity(), R.layout.fragment_newtopic, null);
		return view;
	}

	@Override
	public void initFragmentData(Bundle savedInstanceState) {

		initView();
		initPd();
		initMaterialDialog();
	}
	
	/**
	 * Lookups go through the activity, so they only find these views once the inflated layout is
	 * attached to the activity's hierarchy.
	 */
	private void initView(){
		myTopicTitle = (EditText) getActivity().findViewById(R.id.frgm_newtopic_et_title);
		myTopicContent = (EditText) getActivity().findViewById(R.id.frgm_newtopic_et_content);
		myTopicContentNum=(TextView) getActivity().findViewById(R.id.frgm_newtopic_limitcontent);
		myTopicContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				int thecontentLength=myTopicContent.getText().toString().length();
				// The counter reads the whole field again on every change, and its limit of 500
				// matches the description check in finishNew.
				myTopicContentNum.setText(thecontentLength+"/500");
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});;
		topicTimeDeadLl=(RelativeLayout) getActivity().findViewById(R.id.frgm_newtopic_topicdeadline_rl);
		topicTimeDeadLl.setOnClickListener(this);
		check1 = (CheckBox) getActivity().findViewById(R.id.frgm_newtopic_topicdeadline_check1);
		check2 = (CheckBox) getActivity().findViewById(R.id.frgm_newtopic_topicdeadline_check2);
		check1.setChecked(true);
		check2.setChecked(false);
		topicPicTimeDeadLl = (RelativeLayout) getActivity().findViewById(R.id.frgm_newtopic_picdead_rl);
		topicPicTimeDeadLl.setOnClickListener(this);
		passSetLl=(RelativeLayout) getActivity().findViewById(R.id.frgm_newtopic_password_rl);
		passSetLl.setOnClickListener(this);

		topicTimeDeadTv = (TextView) getActivity().findViewById(R.id.frgm_newtopic_topicdeadline_tv);
		topicPicTimeDeadTv = (TextView) getActivity().findViewById(R.id.frgm_newtopic_picdead_tv);

	}


	void initMaterialDialog(){
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), 
                android.R.layout.simple_list_item_1);
		arrayAdapter.add("24小时");
		arrayAdapter.add("48小时");
		arrayAdapter.add("72小时");
		arrayAdapter.add("96小时");
        
		ListView listView = new ListView(getActivity());
		float scale = getResources().getDisplayMetrics().density;
		// Converts 8dp to pixels with rounding; at density 2.0 this gives (int)(16.5) = 16 px.
		int dpAsPixels = (int) (8*scale + 0.5f);
        listView.setPadding(0, dpAsPixels, 0, dpAsPixels);
        listView.setDividerHeight(0);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
            		int arg2, long arg3) {
            	mMaterialDialog.dismiss();
            	// The row position picks the hour count, so row 1 stores "48" and shows 48小时.
            	validdate = ""+timeLimit[arg2];
            	topicPicTimeDeadTv.setText(timeLimit[arg2]+"小时" );
            }
        });
        mMaterialDialog = new MaterialDialog(getActivity())
		.setTitle("照片时限")
		.setContentView(listView)
        .setCanceledOnTouchOutside(true);
		//当前时间
		Time time = new Time("GMT+8");
		time.setToNow();
		currentYear = time.year; // 获取年份
		currentMonth = time.month;// 获取月份，月份取值为0－11
		currentDay = time.monthDay; // 返回指定月份的第几天。取值范围是1-31。
		
		currentDateInt = currentYear*10000 + (currentMonth+1)*100 + currentDay;//当前天的整数型
		// Example: month index 0 with day 31 gives deadDay 28 or 29, the length of February in
		// that year; for month index 11 the month argument 12 rolls over into January of the next
		// year, which has 31 days.
		int deadDay = Math.min(currentDay, new GregorianCalendar(currentYear, currentMonth + 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));//下月没有这一天时取下月最后一天
		validdate = ""+(currentYear*10000 + (currentMonth+2)*100 + deadDay);
		// Month index 11 would otherwise encode month 13, so the default deadline moves to January
		// of the following year.
		if((currentMonth+2)>12){
			validdate = ""+((currentYear+1)*10000 + 100+ deadDay);
			topicTimeDeadTv.setText(currentYear+1+"-"+1+"-"+deadDay);
		}else{
			topicTimeDeadTv.setText(currentYear+"-"+(currentMonth+2)+"-"+deadDay);
		}
	}

	void showDatePicker(){

		DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {


				// Example: with currentDateInt Y0615, picking Y+1 June 15 gives a difference of
				// 10000 and is accepted, June 16 gives 10001 and is rejected, and today gives 0
				// and is rejected.
				selectDateInt = year*10000 + (month+1)*100 + dayOfMonth;//选择的天的整数型
				if((selectDateInt-currentDateInt)>0&&(selectDateInt-currentDateInt)<=10000){
					String parten = "00"; 
					// The "00" pattern pads the month and day to two digits, so 3 is shown as 03.
					DecimalFormat decimal = new DecimalFormat(parten); 
					validdate = ""+(year*10000 + (month+1)*100 + dayOfMonth);
					topicTimeDeadTv.setText(year + "-" + decimal.format((month+1)) + "-" +decimal.format(dayOfMonth)); 
				}
				else 
				{  
					Log.e("时间错误", ""+(selectDateInt-currentDateInt));
					T.showShort(getActivity(), "请选择一年以内的时间");
				}
			}
		};	

		// Opens on today's date; month is the 0-based index that the dialog expects, the same as
		// Time.month.
		DatePickerDialog dpd = new DatePickerDialog(getActivity(), listener, currentYear, currentMonth,currentDay );

		dpd.show();
	}

	public interface myCallBackListener{
		public void myCallBack(int i);
	}

	public void cropImage(Uri uri, int outputX, int outputY, int requestCode){
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.frgm_newtopic_topicdeadline_rl:
			showDatePicker();
			// Only one check box is ticked at a time, marking the row tapped last, and with it the
			// kind of value that validdate now holds.
			check1.setChecked(true);
			check2.setChecked(false);
			break;
		case R.id.frgm_newtopic_picdead_rl:
			mMaterialDialog.show();
			check2.setChecked(true);
			check1.setChecked(false);
			break;
		default:
			break;
		}
	}

	public void getPackageList(){

	}

	/**
	 * 隐藏软件盘
	 * 
	 * @param view
	 */
	protected void hideKeyBoardView(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(this.getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	
	protected void hideKeyBoard() {
		Log.e("", "hide");
		// getCurrentFocus can return null when no view has focus, so the keyboard is only hidden
		// when a window token is available.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(
							this.getActivity().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	//点击完成
	public void finishNew() {




		// Accepted ranges are 5 to 20 characters for the title and 7 to 500 for the description;
		// the first failing check shows its message and nothing is sent.
		title = myTopicTitle.getText().toString();
		description = myTopicContent.getText().toString();
		if(title.length()==0){
			T.showShort(getActivity(), "请填写标题");
		}
		
		else if(title.length()>20){
			T.showShort(getActivity(), "标题请少于20个字");
		}
		else if(title.length()<=4){
			T.showShort(getActivity(), "标题请大于4个字");
		}else if(description.length()==0){
			T.showShort(getActivity(), "请填写描述");
		}
		else if(description.length()>500){
			T.showShort(getActivity(), "描述请少于500个字");
		}else if(description.length()<=6){
			T.showShort(getActivity(), "描述请大于6个字");
		}else if(validdate.equals("")){
			T.showShort(getActivity(), "请选择话题设置");
		}
		else{//发送post请求
			postNewTopic(title, description, validdate);
		}



	}

	//post新建话题请求
	private void postNewTopic(String title, String description, String validdate){
		// Without both user values no request is made, and the user gets no message.
		if(null==BaseApplication.strUid||null==BaseApplication.strUkey){//未获取用户信息（uid,ukey）
			return ;
		}

		long tempTimeLong=System.currentTimeMillis()/1000;//获取系统时间戳
		final String currentTimeStr=String.valueOf(tempTimeLong);
		System.out.println("系统时间戳  t"+currentTimeStr);
		// ck is computed from the seconds timestamp concatenated with the ukey, and the same
		// timestamp is sent as t alongside it.
		String ckStr= MainActivity.MD5Encrypt(currentTimeStr+BaseApplication.strUkey);//通过加密时间辍+Ukey 得到ck

		String url_addact="http://api.service.example/jsona.php?mod=tutu&act=addact";

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Log.e("uid", BaseApplication.strUid);
		nvps.add(new BasicNameValuePair("uid",BaseApplication.strUid));
		nvps.add(new BasicNameValuePair("t",currentTimeStr));
		nvps.add(new BasicNameValuePair("ck",ckStr));
		nvps.add(new BasicNameValuePair("topic",title));
		nvps.add(new BasicNameValuePair("description", description));
		nvps.add(new BasicNameValuePair("validdate",validdate));

		// The callback only runs on a parsed JSON reply; errno 0 means the topic was created and
		// data holds the first photo entry.
		HttpNativeClient.getInstance().HttpPostNewTopic(BaseApplication.getInstance(), url_addact, nvps,
				new HttpNativeClient.HttpPostCallBack(){

			@Override
			public void HttpPostCallBackSuccess(JSONObject json){
				System.out.println(" "+json.toString());
				Log.e("json", json.toString());
				try {
					if(json.getInt("errno")==0){//新建成功后
						T.showShort(getActivity(), "新建话题成功,自己先分享一张照片吧");
						JSONObject jsPicActive=json.getJSONObject("data");//获取相应图片信息
						PicActive picForIntent=PicActive.picActiveOneDecodeJson(jsPicActive);
						
						Bundle bundle = new Bundle();

						// SecFragmentsActivity receives the decoded PicActive under the key
						// picActive.
						bundle.putSerializable("picActive",picForIntent); 
						Intent intentToDetail=new Intent(getActivity(), SecFragmentsActivity.class);
						intentToDetail.putExtras(bundle);
						getActivity().startActivity(intentToDetail);
						Message msg=handler.obtainMessage();
						msg.what=MSG_NEW_FINISH;
						handler.sendMessage(msg);
						
					}else {
						// The server's msg text is shown when present, otherwise a generic failure
						// message; a missing errno or data key is caught as a JSONException and
						// only printed.
						if(json.has("msg")){
							T.showShort(getActivity(),json.getString("msg"));
						}else T.showShort(getActivity(),"新建失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});

	}

	private void initPd() {
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCancelable(true);
	}

	/**
	 * Checks for null and the current state so that repeated calls neither show a dialog that does
	 * not exist nor show one twice.
	 */
	private void pdShow(){
		if (pd != null) {
			if (!pd.isShowing()) {
				pd.show();	
			}
		}
	}

	private void pdDismiss(){
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();	
			}
		}
	}

}
