/*
 * Shows the user's prop counts, the buyable prop packages and a phone-binding form, and syncs each
 * with the server. onCreate binds the views first, because the listener and data steps that follow
 * dereference them; it then requests the package list and the user's props. Every request signs
 * itself with uid, a timestamp in seconds and a ck built from that timestamp plus strUkey. The
 * package response sets hasBoundMob, which decides which package's contents are listed, whether
 * the second package opens the pay screen, and whether the form or the bound number shows. A
 * successful bind or unbind reloads the package list so the screen follows the new state.
 */
package com.obnetro.woqu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.Prop;
import com.obnetro.woqu.entity.PropPackage;
import com.obnetro.woqu.util.ClassPathResource;
import com.obnetro.woqu.util.HttpClient;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.T;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PropActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "PropActivity";
	private static Boolean isFromPay = false;

	/** 绑定手机的输入区域 **/
	private LinearLayout moreInfoLayout;

	/** RelativeLayout ，内容是已经绑定后的手机信息 **/
	private RelativeLayout disBandInfoLayout;

	/** 道具的数量 **/
	private TextView ptype1Num, ptype2Num, ptype3Num, ptype4Num;

	/** 道具的布局 **/
	private RelativeLayout ptype1Layout, ptype2Layout, ptype3Layout,
			ptype4Layout;

	// 绑定手机界面
	/** 绑定手机界面的几个输入框 **/
	private EditText phoneText, captcha, passWord;

	/**
	 * Kept for packageAdapter.getView, which inflates every row through it.
	 */
	private LayoutInflater lyInflater;

	/** listView，套餐列表信息 **/
	private ListView listView;

	/** packageListThis：与服务器交互获取套餐关系信息，将此信息转变成页面显示信息 **/
	private ArrayList<PropPackage> packageListThis = new ArrayList<PropPackage>();

	/** 绑定手机按钮、已绑定信息里的解除绑定按钮 **/
	private Button bandButton, removeBandButton;

	/** 显示是否绑定手机信息的多选框 **/
	private CheckBox checkBox;
	private Button getCaptcha;
	/**
	 * Shown by onClick before dobindmob runs and dismissed only inside the bind callback, so it
	 * stays up until the server answers.
	 */
	private ProgressDialog bindDialog;
	/**
	 * Shown from the confirm dialog before unbindmob runs and dismissed in its callback.
	 */
	private ProgressDialog unbindDialog;

	/**
	 * A new timer is made for each valid captcha request; the send callback cancels it and calls
	 * onFinish by hand when the server reports an error, which re-enables the button at once.
	 */
	private MyCount captchaTimer;

	/** 绑定手机的状态、对应的显示信息 **/
	private Boolean hasBoundMob;
	private TextView myPhone;
	/**
	 * Holds the number from the last bound response; unbindmob reads the same number back from
	 * myPhone's text, not from this field.
	 */
	String mobileStr;

	/** 当前套餐包含的道具类型和数量 **/
	private HashMap<String, Integer> myPackage;

	/** 页面显示的套餐内道具信息 **/
	private TextView propInPackage;

	private packageAdapter adapter;

	/** 主scrollView **/
	private ScrollView scrollView;

	/**
	 * initView must come before initListener and initData, because both use the view fields it
	 * assigns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_prop_layout);

		lyInflater = LayoutInflater.from(this);

		showTitle("道具");
		initView();

		initListener();
		initData();
	}

	private void initView() {

		checkBox = (CheckBox) findViewById(R.id.ismoreinfo);
		moreInfoLayout = (LinearLayout) findViewById(R.id.moreinfo);
		disBandInfoLayout = (RelativeLayout) findViewById(R.id.hasbandinfo);
		ptype1Num = (TextView) findViewById(R.id.ptype1num);
		ptype2Num = (TextView) findViewById(R.id.ptype2num);
		ptype3Num = (TextView) findViewById(R.id.ptype3num);
		ptype4Num = (TextView) findViewById(R.id.ptype4num);
		myPhone = (TextView) findViewById(R.id.myphone);

		ptype1Layout = (RelativeLayout) findViewById(R.id.ptype1Layout);
		ptype2Layout = (RelativeLayout) findViewById(R.id.ptype2Layout);
		ptype3Layout = (RelativeLayout) findViewById(R.id.ptype3Layout);
		ptype4Layout = (RelativeLayout) findViewById(R.id.ptype4Layout);
		phoneText = (EditText) findViewById(R.id.phone);
		captcha = (EditText) findViewById(R.id.captcha);
		passWord = (EditText) findViewById(R.id.password);
		getCaptcha = (Button) findViewById(R.id.getcaptcha);
		bandButton = (Button) findViewById(R.id.band_button);
		removeBandButton = (Button) findViewById(R.id.remove_band);

		listView = (ListView) findViewById(R.id.PackageListView);
		propInPackage = (TextView) findViewById(R.id.propinpackage);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

	}

	/**
	 * Fills the screen from cached data first and then starts both requests whose callbacks
	 * overwrite it.
	 */
	private void initData() {

		// 获取套餐列表
		getPackageList();

		// 将获取的packageListThis传递给adapter，同时设置数据适配器
		Log.i(TAG, "ssssssssss" + packageListThis.size());
		// The adapter wraps whatever packageListThis holds at this moment; the package callback
		// later builds a fresh adapter from the decoded list, so this one only covers the time
		// before that.
		adapter = new packageAdapter(packageListThis);
		listView.setAdapter(adapter);

		// 获得我的道具
		getMyTools();

		// Shows the counts cached in BaseApplication.myPropList straight away, before getMyTools
		// replaces them; types 1 to 4 map to the four rows, and an amount of 0 leaves that row's
		// visibility and text untouched.
		if (BaseApplication.myPropList != null) {

			for (Prop prop : BaseApplication.myPropList) {

				if (prop.getType() == 1 && prop.getAmount() != 0) {
					ptype1Layout.setVisibility(View.VISIBLE);
					ptype1Num.setText("x" + prop.getAmount());

				} else if (prop.getType() == 2 && prop.getAmount() != 0) {

					ptype2Layout.setVisibility(View.VISIBLE);
					ptype2Num.setText("x" + prop.getAmount());

				} else if (prop.getType() == 3 && prop.getAmount() != 0) {

					ptype3Layout.setVisibility(View.VISIBLE);
					ptype3Num.setText("x" + prop.getAmount());

				} else if (prop.getType() == 4 && prop.getAmount() != 0) {

					ptype4Layout.setVisibility(View.VISIBLE);
					ptype4Num.setText("x" + prop.getAmount());

				}
			}

		}

	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first two rows respond; clicks on any other position fall through with
				// no action.
				switch (position) {
				case 0:
					// 第一个套餐，跳转到支付页面
					Intent intent = new Intent(PropActivity.this,
							PayActivity.class);

					// PayActivity receives the package id under the key "packageid"; position 0
					// always reads element 0 of packageListThis.
					Bundle bundle = new Bundle();
					// 将包的Id传给payActivity
					bundle.putInt("packageid", packageListThis.get(0)
							.getPack_id());
					intent.putExtras(bundle);

					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;

				case 1:
					// 手机绑定专享套餐
					if (!hasBoundMob) {
						// 跳转到滚动条最下端，显示绑定手机的界面
						checkBox.setChecked(true);
						// The 100 ms delay lets the newly shown input area be laid out before the
						// scroll to the bottom, so the scroll reaches it.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						}, 100);
						return;
					}

					// 跳转到支付页面
					Intent intent2 = new Intent(PropActivity.this,
							PayActivity.class);

					Bundle bundle2 = new Bundle();

					// Reached only when hasBoundMob is true; passes the id of element 1 just as
					// case 0 passes element 0.
					bundle2.putInt("packageid", packageListThis.get(1)
							.getPack_id());
					intent2.putExtras(bundle2);
					startActivity(intent2);
					break;
				}
			}
		});

		getCaptcha.setOnClickListener(this);
		bandButton.setOnClickListener(this);
		removeBandButton.setOnClickListener(this);

		// Checking the box shows the binding form and scrolls down to it; unchecking hides the
		// form. The package callback also drives this box, so this listener fires from code as
		// well as from taps.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					moreInfoLayout.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 100);

				} else {
					moreInfoLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Does nothing unless both strUid and strUkey are set; the success callback rebuilds the list
	 * and the binding area in one pass.
	 */
	public void getPackageList() {

		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {

			// The timestamp is in whole seconds, e.g. 12345678 ms becomes 12345; ck is what
			// MainActivity.MD5Encrypt returns for that string followed by strUkey, so the same
			// second and key always give the same ck.
			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i("", "系统时间戳 " + currentTimeStr);

			// calculate ck
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);
			System.out.println("计算的ck " + ckStr);

			System.out.println("uid " + BaseApplication.strUid);

			// 生成doGet链接

			String urlGetAct = "http://api.service.example/tutu/listproppackage";
			// @uid：用户id @t：发送时间 @ck：用发送时间和ukey加密得出的串
			String urlDoGet = urlGetAct + "?uid=" + BaseApplication.strUid
					+ "&t=" + currentTimeStr + "&ck=" + ckStr + "&plat=2";
			System.out.println("最后的url " + urlDoGet);

			HttpNativeClient.getInstance().HttpGet(
					BaseApplication.getInstance(), urlDoGet,
					new HttpNativeClient.HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("返回包的json"
									+ json.toString());
							try {
								// A non-zero errno only shows a message; the list, the binding
								// state and the prop text keep their previous values.
								int errno = json.getInt("errno");
								// 如果errno!=0说明当前操作出现错误
								if (errno != 0) {
									T.showShort(PropActivity.this,
											"系统繁忙");
								} else {
									// 解析json

									JSONObject jsData = json
											.getJSONObject("data");
									// hasBoundMob is true only when boundmobile equals 1; any
									// other number counts as unbound.
									hasBoundMob = (jsData
											.getInt("boundmobile") == 1 ? true
											: false);
									Log.i(TAG, "hasBoundMob"
											+ String.valueOf(hasBoundMob));
									packageListThis = PropPackage
											.propPackageDecodeJson(jsData);
									Log.i(TAG,
											"完ssssssssss"
													+ packageListThis.size());

									// Re-creating and re-setting the adapter is what makes the
									// list show the newly decoded packages.
									adapter = new packageAdapter(
											packageListThis);
									listView.setAdapter(adapter);

									// A bound user sees the contents of element 1, an unbound user
									// those of element 0, so the response must hold at least two
									// packages when bound and at least one when not.
									if (hasBoundMob) {
										myPackage = packageListThis.get(1)
												.getMapPac();
										// Checking the box fires its listener, which makes the
										// form visible; the GONE below has to come after it so the
										// bound layout ends up hiding the form.
										checkBox.setChecked(true);
										checkBox.setClickable(false);
										disBandInfoLayout
												.setVisibility(View.VISIBLE);
										moreInfoLayout.setVisibility(View.GONE);
										mobileStr = jsData.getString("mobile");
										myPhone.setText(mobileStr);

									} else {
										disBandInfoLayout
												.setVisibility(View.GONE);
										myPackage = packageListThis.get(0)
												.getMapPac();
										// Unchecking fires the listener, which hides the form; the
										// box stays clickable so the user can open it again.
										checkBox.setChecked(false);
										checkBox.setClickable(true);
									}

									// myPackage is keyed by the strings "1" to "4", the same
									// numbering as the prop types.
									Log.i(TAG,
											""
													+ myPackage
															.get("1"));
									Log.i(TAG,
											""
													+ myPackage
															.get("2"));
									Log.i(TAG,
											""
													+ myPackage
															.get("3"));
									Log.i(TAG,
											""
													+ myPackage
															.get("4"));

									// HashMap.get returns null for a missing key, so any absent
									// prop type shows as "null" in this text.
									propInPackage
											.setText("包含橡皮x"
													+ myPackage
															.get("1")
													+ "，鲜花x"
													+ myPackage
															.get("2")
													+ "，卖萌x"
													+ myPackage
															.get("3")
													+ "，沙漏x"
													+ myPackage
															.get("4"));

								}

							} catch (JSONException e) {
								// A missing or mistyped field leaves the screen as the earlier
								// steps of this callback left it.
								e.printStackTrace();
							}

						}
					});

		}

	}

	/**
	 * 获取用户的道具信息
	 */
	protected void getMyTools() {
		// Uses the same uid, timestamp and ck signing as getPackageList, but sends it through
		// HttpClient rather than HttpNativeClient.
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 "
					+ currentTimeStr);
			// calculate ck
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);
			String urlGetMyTools = "http://api.service.example/jsona.php?mod=tutu&act=listprop";
			String urlDoGetMyTools = urlGetMyTools + "&uid="
					+ BaseApplication.strUid + "&t=" + currentTimeStr + "&ck="
					+ ckStr;

			HttpClient.HttpGet(BaseApplication.getInstance(), urlDoGetMyTools,
					new HttpClient.HttpGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println(json.toString());

							// The decoded list replaces the shared cache, so the next initData
							// shows these counts before its own request returns.
							BaseApplication.myPropList = Prop.PropsDecodeJson(json);
							// Same mapping as in initData: a type-1 prop with amount 3 makes row 1
							// visible and sets it to "x3".
							for (Prop prop : BaseApplication.myPropList) {
								if (prop.getType() == 1
										&& prop.getAmount() != 0) {
									ptype1Layout.setVisibility(View.VISIBLE);
									ptype1Num.setText("x" + prop.getAmount());

								} else if (prop.getType() == 2
										&& prop.getAmount() != 0) {

									ptype2Layout.setVisibility(View.VISIBLE);
									ptype2Num.setText("x" + prop.getAmount());

								} else if (prop.getType() == 3
										&& prop.getAmount() != 0) {

									ptype3Layout.setVisibility(View.VISIBLE);
									ptype3Num.setText("x" + prop.getAmount());

								} else if (prop.getType() == 4
										&& prop.getAmount() != 0) {

									ptype4Layout.setVisibility(View.VISIBLE);
									ptype4Num.setText("x" + prop.getAmount());

								}
							}
						}
					});

		}

	}

	/**
	 * Draws each package as its price per unit and, for two known prices, a package name.
	 */
	public class packageAdapter extends BaseAdapter {

		ArrayList<PropPackage> list;

		public packageAdapter(ArrayList<PropPackage> list) {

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
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.i(TAG, "ssssssssssssssssssssss" + list.get(position).getPrice());

			// A new row is inflated on every call and convertView is not used.
			View view = lyInflater.inflate(R.layout.details_package_item, null);
			TextView packName = (TextView) view.findViewById(R.id.package_name);
			TextView packageCost = (TextView) view
					.findViewById(R.id.package_cost);
			// The price is divided by 100 before display, so a price of 2400 shows as 24.
			packageCost.setText("￥" + list.get(position).getPrice() / 100
					+ "/个");

			// The name depends only on the scaled price: 2400 gives 24 and the plain package name,
			// 1200 gives 12 and the phone-bound-only name; any other price keeps the layout's
			// default name text.
			if (list.get(position).getPrice() / 100 == 24) {
				packName.setText("道具包");

			} else if (list.get(position).getPrice() / 100 == 12) {
				packName.setText("道具包(手机绑定专享)");
			}

			return view;
		}

	}

	@Override
	public void onClick(View v) {

		// Dispatches by view id for the three buttons registered in initListener.
		switch (v.getId()) {
		case R.id.band_button:
			bindDialog = ProgressDialog.show(PropActivity.this, null,
					"页面加载中，请稍后..");
			// 绑定手机
			dobindmob();

			break;

		case R.id.remove_band:
			// Unbinding waits for the user to confirm, and the dialog cannot be dismissed by
			// cancel; the negative button just closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要解除绑定？");
			builder.setCancelable(false);

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					unbindDialog = ProgressDialog.show(PropActivity.this,
							null, "页面加载中，请稍后..");
					// 取消绑定
					unbindmob();
				}
			});

			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});

			builder.show();

			break;

		case R.id.getcaptcha:

			// 发送验证码到服务器
			String phone = phoneText.getText().toString();
			// An invalid number only shows a hint; the timer, the button state and the request are
			// left alone.
			if (!ClassPathResource.isMobileNO(phone)) {

				Toast.makeText(this, "请正确填写手机号，我们将向您发送一条验证码短信", Toast.LENGTH_SHORT)
						.show();
			}

			if (ClassPathResource.isMobileNO(phone)) {
				// 60000 ms in steps of 1000 ms; the button stays unclickable until onFinish runs,
				// on timeout or on a failed send.
				captchaTimer = new MyCount(60000, 1000);
				captchaTimer.start();
				getCaptcha.setClickable(false);
				sendvrycode(phone);
			}

			Log.i(TAG, phone);
			break;

		}

	}

	/**
	 * 发送验证码到服务端
	 */
	public void sendvrycode(String strMobile) {

		// Sends the code request for strMobile; the phone is URL-encoded so characters the user
		// typed cannot break the query string.
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {

			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 "
					+ currentTimeStr);

			// calculate ck
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);

			// 生成doGet链接
			String urlSendvrycode = "http://api.service.example/tutu/sendvrycode";
			String urlDoSendvrycode = urlSendvrycode + "?uid="
					+ BaseApplication.strUid + "&mobile=" + encodeParam(strMobile) + "&t="
					+ currentTimeStr + "&ck=" + ckStr;

			HttpClient.HttpGet(BaseApplication.getInstance(),
					urlDoSendvrycode, new HttpClient.HttpGetCallBack() {

						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {

							System.out.println("sendvrycode" + json.toString());
							try {
								int errno = json.getInt("errno");
								// 如果errno!=0说明当前操作出现错误
								if (errno == 0) {
									// On success the countdown keeps running, so the button
									// unlocks only when the 60 seconds end.
									return;

								} else {
									T.showShort(PropActivity.this,
											json.getString("msg"));

									// Cancelling stops further ticks, and calling onFinish
									// directly restores the button text and clickability at once.
									if (captchaTimer != null) {
										captchaTimer.cancel();
										captchaTimer.onFinish();
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

	}

	/**
	 * 绑定手机
	 */
	public void dobindmob() {

		// Sends the typed number, password and verification code, each URL-encoded, over https,
		// unlike the other requests.
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {

			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 "
					+ currentTimeStr);

			// calculate ck
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);

			// 生成doGet链接
			String urlDobindmob = "https://api.service.example/tutu/dobindmob";
			// The fields are read when this runs, so edits made after pressing the button do not
			// take part.
			String urlDoDobindmob = urlDobindmob + "?uid="
					+ BaseApplication.strUid + "&mobile="
					+ encodeParam(phoneText.getText().toString()) + "&psw="
					+ encodeParam(passWord.getText().toString()) + "&vcode="
					+ encodeParam(captcha.getText().toString()) + "&t=" + currentTimeStr
					+ "&ck=" + ckStr;

			// On failure the message comes from msg when the server sends one, or a fixed
			// bind-failed text otherwise.
			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),
					urlDoDobindmob, new HttpNativeClient.HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("sendvrycode" + json.toString());
							try {
								int errno = json.getInt("errno");
								// 如果errno!=0说明当前操作出现错误
								if (errno != 0) {
									bindDialog.dismiss();
									if (json.has("msg")) {
										T.showShort(PropActivity.this,
												json.getString("msg"));
									} else {
										T.showShort(PropActivity.this,
												"绑定失败");
									}

								} else {
									// 绑定成功，刷新绑定详情
									getPackageList();
									// getPackageList starts its own request first; its callback
									// then switches the screen to the bound layout and shows the
									// new number.
									bindDialog.dismiss();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}

	}

	/**
	 * 解除绑定
	 */
	public void unbindmob() {

		// The number sent is the one myPhone shows, which the last bound package response put
		// there.
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {

			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 "
					+ currentTimeStr);

			// calculate ck
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);

			// 生成doGet链接
			String urlUnbindmob = "http://api.service.example/tutu/unbindmob";
			String urlDoUnbindmob = urlUnbindmob + "?uid="
					+ BaseApplication.strUid + "&mobile="
					+ encodeParam(myPhone.getText().toString()) + "&t=" + currentTimeStr
					+ "&ck=" + ckStr;

			HttpClient.HttpGet(BaseApplication.getInstance(),
					urlDoUnbindmob, new HttpClient.HttpGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("unbindmob" + json.toString());
							try {
								int errno = json.getInt("errno");
								// 如果errno!=0说明当前操作出现错误
								if (errno != 0) {
									unbindDialog.dismiss();
									T.showShort(PropActivity.this, "解除绑定失败");

								} else {
									// 解除绑定成功
									T.showShort(PropActivity.this, "解除绑定成功");
									// The refresh turns hasBoundMob false and sets the box
									// unchecked and clickable again, but myPhone keeps the old
									// number.
									getPackageList();
									unbindDialog.dismiss();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}

	}

	/**
	 * UTF-8 support is required on every Java platform, so the checked exception is rethrown as an
	 * unchecked one instead of being declared.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Counts down on the captcha button, showing the remaining seconds and restoring the button
	 * when done.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left; at 59500 ms this gives 59.
			long second = millisUntilFinished / 1000;
			getCaptcha.setText(second + "秒");
			// The first tick can arrive with close to 60000 ms left, giving 60; that tick shows 59
			// instead, so the display never shows the full 60.
			if (second == 60) {
				getCaptcha.setText(59 + "秒");

			}
		}

		@Override
		public void onFinish() {
			getCaptcha.setText("获取验证码");
			getCaptcha.setClickable(true);

		}
	}

	/**
	 * Runs after onCreate as well, so a fresh screen makes two prop requests; on returning from
	 * PayActivity this one refreshes the counts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getMyTools();

	}

}
