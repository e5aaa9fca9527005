/*
 * Shows the user's prop counts and the prop packages on sale, and runs the phone-binding flow that
 * decides which package is offered. initFragmentView inflates the layout; initFragmentData then
 * finds the views, wires the listeners and starts two signed GET requests. One request fetches the
 * package list, which also reports whether a mobile is bound. The other fetches the user's props
 * and caches them in BaseApplication.myPropList. Binding, unbinding and captcha requests use the
 * same uid/t/ck signing, and a successful bind or unbind re-requests the package list so the bound
 * or unbound layout is redrawn. hasBoundMob, packageListThis and myPackage are written by the
 * package-list callback and read by the list click handler.
 */
package com.obnetro.woqu.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.PayActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.Prop;
import com.obnetro.woqu.entity.PropPackage;
import com.obnetro.woqu.util.ClassPathResource;
import com.obnetro.woqu.util.HttpClient;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.T;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also acts as the click listener for the captcha, bind and unbind buttons,
 * dispatching on the view id in onClick.
 */
public class PropFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PropActivity";
    private RelativeLayout ptype1Layout;
    private RelativeLayout ptype2Layout;
    private RelativeLayout ptype3Layout;
    private RelativeLayout ptype4Layout;
    private RelativeLayout disBandInfoLayout;
    private TextView ptype1Num;
    private TextView ptype2Num;
    private TextView ptype3Num;
    private TextView ptype4Num;
    private TextView myUid;
    private EditText phoneText;
    private EditText captcha;
    private EditText passWord;
    private Button getCaptcha;
    private Button bandButton;
    private Button removeBandButton;
    private LinearLayout moreInfoLayout;
    private CheckBox checkBox;
    private TextView myPhone;
    /**
     * Countdown that locks the captcha button; created anew on each valid captcha request and
     * cancelled early by sendvrycode when the server rejects the request.
     */
    private MyCount mc;
    private ProgressDialog bindDialog;
    private static Boolean isFromPay = false;

    /**
     * Set only by the package-list callback from the "boundmobile" field; it stays null until that
     * response arrives.
     */
    private Boolean hasBoundMob;

    private LayoutInflater lyInflater;

    private ListView listView;

    private TextView propInPackage;
    /**
     * Starts empty and is replaced wholesale, not appended to, each time a package-list response
     * is decoded.
     */
    private ArrayList<PropPackage> packageListThis = new ArrayList<PropPackage>();
    private packageAdapter adapter;

    /**
     * Contents of the package currently offered, keyed "1" to "4" to match prop types 1 to 4;
     * index 1 of the list is used when a mobile is bound, index 0 otherwise.
     */
    private HashMap<String, Integer> myPackage;

    private ProgressDialog unbindDialog;

    private ScrollView scrollView;

    private View view;

    /**
     * Bound mobile number as returned by the server; the unbind request reads the same value back
     * from myPhone's text.
     */
    String mobileStr;

    @Override
    public View initFragmentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.details_prop_layout, null);
        // The title inside the shared layout is hidden here, so this fragment shows the layout
        // without its own heading.
        view.findViewById(R.id.prop_title).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void initFragmentData(Bundle savedInstanceState) {
        // Kept for the adapter, which inflates one row view per getView call with this inflater.
        lyInflater = LayoutInflater.from(getActivity());
        initView();
        initListener();
        initData();
    }

    private void initView() {
        checkBox = (CheckBox) view.findViewById(R.id.ismoreinfo);
        moreInfoLayout = (LinearLayout) view.findViewById(R.id.moreinfo);
        disBandInfoLayout = (RelativeLayout) view
                .findViewById(R.id.hasbandinfo);
        ptype1Num = (TextView) view.findViewById(R.id.ptype1num);
        ptype2Num = (TextView) view.findViewById(R.id.ptype2num);
        ptype3Num = (TextView) view.findViewById(R.id.ptype3num);
        ptype4Num = (TextView) view.findViewById(R.id.ptype4num);
        myPhone = (TextView) view.findViewById(R.id.myphone);
        ptype1Layout = (RelativeLayout) view.findViewById(R.id.ptype1Layout);
        ptype2Layout = (RelativeLayout) view.findViewById(R.id.ptype2Layout);
        ptype3Layout = (RelativeLayout) view.findViewById(R.id.ptype3Layout);
        ptype4Layout = (RelativeLayout) view.findViewById(R.id.ptype4Layout);
        phoneText = (EditText) view.findViewById(R.id.phone);
        captcha = (EditText) view.findViewById(R.id.captcha);
        passWord = (EditText) view.findViewById(R.id.password);
        getCaptcha = (Button) view.findViewById(R.id.getcaptcha);
        bandButton = (Button) view.findViewById(R.id.band_button);
        removeBandButton = (Button) view.findViewById(R.id.remove_band);

        listView = (ListView) view.findViewById(R.id.PackageListView);
        propInPackage = (TextView) view.findViewById(R.id.propinpackage);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        myUid = (TextView) view.findViewById(R.id.myuid);
        // Reads the uid from shared application state at view setup; a uid that changes later is
        // not reflected here.
        myUid.setText("ID:" + BaseApplication.strUid);
    }

    private void initData() {

        // The adapter below wraps whatever list is held at this moment; the request's success
        // callback builds a new adapter from the decoded list, so the rows appear once the
        // response is handled.
        getPackageList();
        Log.i(TAG, "ssssssssss" + packageListThis.size());
        adapter = new packageAdapter(packageListThis);
        listView.setAdapter(adapter);

        // Refreshes prop counts from the server; the loop below shows the cached counts from an
        // earlier fetch so the view is filled in before that response arrives.
        getMyTools();

        if (BaseApplication.myPropList != null) {
            ArrayList<Prop> myProp = BaseApplication.myPropList;

            // Only types 1 to 4 with a non-zero amount are shown, as "x" plus the amount; rows are
            // only ever made visible here, never hidden.
            for (Prop prop : myProp) {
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
                // Row 0 always opens payment for the first package. Row 1 either opens payment for
                // the second package or, without a bound mobile, opens the binding form instead.
                switch (position) {
                    case 0:

                        Intent intent = new Intent(getActivity(), PayActivity.class);
                        Bundle bundle = new Bundle();
                        // PayActivity receives the chosen package only through the "packageid"
                        // extra.
                        bundle.putInt("packageid", packageListThis.get(0).getPack_id());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);

                        break;

                    case 1:
                        // Without a bound mobile, checking the box opens the binding form via the
                        // checkbox listener; the scroll is posted 100 ms later so it runs after
                        // the form has become visible.
                        if (hasBoundMob != true) {
                            checkBox.setChecked(true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView
                                            .fullScroll(View.FOCUS_DOWN);
                                }
                            }, 100);

                        } else {

                            Intent intent2 = new Intent(getActivity(), PayActivity.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("packageid", packageListThis.get(1)
                                    .getPack_id());
                            intent2.putExtras(bundle2);
                            startActivity(intent2);

                        }

                        break;
                }
            }


        });

        getCaptcha.setOnClickListener(this);
        bandButton.setOnClickListener(this);
        removeBandButton.setOnClickListener(this);
        // The checkbox toggles the binding form. While a mobile is bound, the package-list
        // callback checks it and makes it unclickable, so the form stays hidden.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    moreInfoLayout.setVisibility(View.VISIBLE);
                    // Delay lets the form, just made visible, be laid out before scrolling to the
                    // bottom so it is in view.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView
                                    .fullScroll(View.FOCUS_DOWN);
                        }
                    }, 100);

                } else {
                    moreInfoLayout.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * 获取道具包列表
     */
    @SuppressWarnings("deprecation")
    public void getPackageList() {
        // Without a uid and key no request is made, and the list and bound state keep their
        // earlier values.
        if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {

            // Requests are signed with t, the current time in whole seconds, and ck = MD5Encrypt(t
            // + ukey). For example, with t "100" and key k, ck is MD5Encrypt("100" + k).
            long curret = System.currentTimeMillis() / 1000;
            String alsoCurret = String.valueOf(curret);
            System.out.println("系统时间戳 " + alsoCurret);
            Log.i("", "系统时间戳 " + alsoCurret);
            String ckStr = MainActivity.MD5Encrypt(alsoCurret
                    + BaseApplication.strUkey);
            System.out.println("计算的ck " + ckStr);
            System.out.println("uid " + BaseApplication.strUid);
            String urlGetAct = "http://api.service.example/tutu/listproppackage";

            // plat=2 is sent only on this request; the other endpoints get just uid, t, ck and
            // their own fields.
            String urlDoGet = urlGetAct + "?uid=" + BaseApplication.strUid + "&t="
                    + alsoCurret + "&ck=" + ckStr + "&plat=2";

            System.out.println("最后的url " + urlDoGet);
            HttpNativeClient.getInstance().HttpGet(
                    BaseApplication.getInstance(), urlDoGet,
                    new HttpNativeClient.HttpNativeGetCallBack() {
                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("返回包的json" + json.toString());

                            try {
                                int errno = json.getInt("errno");
                                // Any non-zero errno only raises a short busy toast; the previous
                                // list, adapter and bound state are left unchanged.
                                if (errno != 0) {

                                    T.showShort(getActivity(), "系统繁忙");
                                } else {
                                    JSONObject jsData = json
                                            .getJSONObject("data");

                                    // "boundmobile" equal to 1 means bound; any other value is
                                    // treated as unbound.
                                    hasBoundMob = jsData.getInt("boundmobile") == 1 ? true
                                            : false;
                                    Log.i(TAG, "hasBoundMob"
                                            + String.valueOf(hasBoundMob));
                                    packageListThis = PropPackage
                                            .propPackageDecodeJson(jsData);
                                    Log.i(TAG, "完ssssssssss" + packageListThis.size());
                                    // A new adapter is set rather than notifying the old one,
                                    // because the old adapter still holds the list it was created
                                    // with.
                                    adapter = new packageAdapter(packageListThis);
                                    listView.setAdapter(adapter);

                                    // Bound: package 1 is offered, the checkbox is locked on, the
                                    // form is hidden and the bound number is shown. Unbound:
                                    // package 0 is offered and the checkbox is unlocked and
                                    // cleared, which hides the form through its listener.
                                    if (hasBoundMob == true) {
                                        myPackage = packageListThis.get(1)
                                                .getMapPac();
                                        checkBox.setChecked(true);
                                        checkBox.setClickable(false);
                                        disBandInfoLayout
                                                .setVisibility(View.VISIBLE);
                                        moreInfoLayout.setVisibility(View.GONE);
                                        mobileStr = jsData
                                                .getString("mobile");
                                        myPhone.setText(mobileStr);
                                    } else {
                                        disBandInfoLayout
                                                .setVisibility(View.GONE);
                                        myPackage = packageListThis.get(0)
                                                .getMapPac();
                                        checkBox.setChecked(false);
                                        checkBox.setClickable(true);
                                    }

                                    Log.i(TAG, "" + myPackage.get("1"));
                                    Log.i(TAG, "" + myPackage.get("2"));
                                    Log.i(TAG, "" + myPackage.get("3"));
                                    Log.i(TAG, "" + myPackage.get("4"));
                                    // Summary text takes its four counts from myPackage keys "1"
                                    // to "4", in the same order as the four prop rows.
                                    propInPackage.setText("包含橡皮x"
                                            + myPackage.get("1") + "，鲜花x"
                                            + myPackage.get("2") + "，卖萌x"
                                            + myPackage.get("3") + "，沙漏x"
                                            + myPackage.get("4"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Adapter over a fixed list; a new list needs a new adapter instance, as getPackageList does.
     */
    public class packageAdapter extends BaseAdapter {
        ArrayList<PropPackage> list = null;

        public packageAdapter(ArrayList<PropPackage> list) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "ssssssssssssssssssssss" + list.get(position).getPrice());

            // A fresh row is inflated on every call and convertView is not reused.
            View view = lyInflater.inflate(R.layout.details_package_item, null);

            TextView packName = (TextView) view.findViewById(R.id.package_name);
            TextView packageCost = (TextView) view
                    .findViewById(R.id.package_cost);

            // Price is divided by 100 for display. For example, a price of 2400 shows "￥24/个".
            packageCost.setText("￥" + list.get(position).getPrice() / 100
                    + "/个");
            // The row name is chosen only by price: 24 after division gives the plain package
            // name, 12 gives the binding-exclusive name, and any other price keeps the layout's
            // default text.
            if (list.get(position).getPrice() / 100 == 24) {
                packName.setText("道具包");
            } else if (list.get(position).getPrice() / 100 == 12) {
                packName.setText("道具包(手机绑定专享)");
            }

            return view;
        }

    }

    /**
     * Also called from onResume, so the counts are re-fetched each time the fragment comes back
     * into view, for instance after returning from PayActivity.
     */
    protected void getMyTools() {
        if (BaseApplication.strUid != null && BaseApplication.strUkey !=
                null) {

            long curret = System.currentTimeMillis() / 1000;
            String alsoCurret = String.valueOf(curret);
            System.out.println("系统时间戳 " + alsoCurret);
            String ckStr = MainActivity.MD5Encrypt(alsoCurret +
                    BaseApplication.strUkey);

            // This endpoint takes its parameters after an existing query string, so uid is joined
            // with "&" rather than "?".
            String urlGetMyTools = "http://api.service.example/jsona.php?mod=tutu&act=listprop";

            String urlDoGetMyTools = urlGetMyTools + "&uid=" + BaseApplication
                    .strUid
                    + "&t=" + alsoCurret + "&ck=" + ckStr;
            HttpClient.HttpGet(BaseApplication.getInstance(), urlDoGetMyTools,
                    new HttpClient.HttpGetCallBack() {
                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println(json.toString());
                            ArrayList<Prop> myProp = Prop.PropsDecodeJson
                                    (json);
                            // Overwrites the shared cache that initData reads on the next start of
                            // this fragment.
                            BaseApplication.myPropList = myProp;

                            // Unlike the other callbacks, no errno check is made here; whatever
                            // Prop.PropsDecodeJson returns is cached and then displayed.
                            for (Prop prop : BaseApplication.myPropList) {
                                if (prop.getType() == 1 && prop.getAmount() !=
                                        0) {
                                    ptype1Layout.setVisibility(View.VISIBLE);
                                    ptype1Num.setText("x" + prop.getAmount());
                                } else if (prop.getType() == 2 && prop
                                        .getAmount() != 0) {
                                    ptype2Layout.setVisibility(View.VISIBLE);
                                    ptype2Num.setText("x" + prop.getAmount());
                                } else if (prop.getType() == 3 && prop
                                        .getAmount() != 0) {
                                    ptype3Layout.setVisibility(View.VISIBLE);
                                    ptype3Num.setText("x" + prop.getAmount());
                                } else if (prop.getType() == 4 && prop
                                        .getAmount() != 0) {
                                    ptype4Layout.setVisibility(View.VISIBLE);
                                    ptype4Num.setText("x" + prop.getAmount());
                                }
                            }
                        }

                    });
        }
    }

    @Override
    public void onClick(View v) {
        String phone;
        switch (v.getId()) {
            // A non-cancellable confirmation dialog guards the unbind request; the negative button
            // does nothing beyond the dialog's own dismissal.
            case R.id.remove_band:
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setMessage("确定要解除绑定？");
                builder.setCancelable(false);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The progress dialog is stored in a field so that unbindmob's
                                // callback can dismiss it when the response arrives.
                                unbindDialog = ProgressDialog.show(getActivity(),
                                        null, "页面加载中，请稍后..");
                                unbindmob();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {


                            }
                        });
                builder.show();

                break;
            case R.id.getcaptcha:

                // 先判断手机号码是否可用

                phone = phoneText.getText().toString();
                // An invalid number only shows a toast; no countdown is started and no request is
                // sent.
                if (!ClassPathResource.isMobileNO(phone)) {
                    // 弹出toast

                    Toast.makeText(getActivity(), "请正确填写手机号，我们将向您发送一条验证码短信", Toast.LENGTH_SHORT)
                            .show();

                }


                if (ClassPathResource.isMobileNO(phone)) {
                    // 60 s countdown with 1 s ticks; the button is unclickable until
                    // MyCount.onFinish runs.
                    mc = new MyCount(60000, 1000);
                    mc.start();
                    getCaptcha.setClickable(false);

                    // 发送验证码
                    sendvrycode(phone);
                }

                Log.i(TAG, phone);
                break;
            case R.id.band_button:


                // The progress dialog is stored in a field because dobindmob's callback dismisses
                // it on both success and failure responses.
                bindDialog = ProgressDialog.show(getActivity(), null,
                        "页面加载中，请稍后..");
                dobindmob();
            default:
                break;
        }
    }

    /**
     * 发送验证码
     *
     * @param strMobile
     */
    public void sendvrycode(String strMobile) {
        // The mobile number is sent as typed, after passing isMobileNO in onClick.
        if (BaseApplication.strUid != null  && BaseApplication.strUkey !=null) {

            long curret = System.currentTimeMillis() / 1000;
            String alsoCurret = String.valueOf(curret);
            System.out.println("系统时间戳 " + alsoCurret);
            String ckStr = MainActivity.MD5Encrypt(alsoCurret +  BaseApplication.strUkey);

            String urlSendvrycode = "http://api.service.example/tutu/sendvrycode";

            String urlDoSendvrycode = urlSendvrycode + "?uid=" +  BaseApplication.strUid+ "&mobile="
                    + strMobile + "&t=" + alsoCurret + "&ck=" + ckStr;
            HttpClient.HttpGet(BaseApplication.getInstance(), urlDoSendvrycode,
                    new HttpClient.HttpGetCallBack() {
                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("sendvrycode" + json.toString());

                            try {
                                int errno = json.getInt("errno");
                                // Only failures are handled; on success the countdown keeps
                                // running.
                                if (errno != 0) {

                                    T.showShort(getActivity(),
                                            json.getString("msg"));
                                    if (mc != null) {
                                        // cancel() on a CountDownTimer does not call onFinish, so
                                        // it is called directly to restore the button text and
                                        // make it clickable again at once.
                                        mc.cancel();
                                        mc.onFinish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    });
        }

    }

    public void dobindmob() {
        if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {

            long curret = System.currentTimeMillis() / 1000;
            String alsoCurret = String.valueOf(curret);
            System.out.println("系统时间戳 " + alsoCurret);
            String ckStr = MainActivity.MD5Encrypt(alsoCurret + BaseApplication.strUkey);

            // Sent over https, unlike the other requests, and includes the password field.
            String urlDobindmob = "https://api.service.example/tutu/dobindmob";

            // user input is encoded so it cannot alter the query string
            String urlDoDobindmob = urlDobindmob + "?uid=" + BaseApplication.strUid + "&mobile="
                    + Uri.encode(phoneText.getText().toString()) + "&psw="
                    + Uri.encode(passWord.getText().toString()) + "&vcode="
                    + Uri.encode(captcha.getText().toString()) + "&t=" + alsoCurret + "&ck="
                    + ckStr;
            // Uses HttpNativeClient.getUrlConnData rather than HttpGet, the only call in this
            // class that does so.
            HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoDobindmob,
                    new HttpNativeClient.HttpNativeGetCallBack() {
                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("sendvrycode" + json.toString());

                            try {
                                int errno = json.getInt("errno");
                                if (errno != 0) {

                                    bindDialog.dismiss();
                                    if (json.has("msg")) {
                                        T.showShort(getActivity(),
                                                json.getString("msg"));
                                    } else {
                                        T.showShort(getActivity(), "绑定失败");
                                    }
                                } else {
                                    // A successful bind re-requests the package list; its response
                                    // switches the view to the bound state and offers the second
                                    // package.
                                    getPackageList();
                                    bindDialog.dismiss();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    });
        }
    }

    public void unbindmob() {
        if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {

            long curret = System.currentTimeMillis() / 1000;
            String alsoCurret = String.valueOf(curret);
            System.out.println("系统时间戳 " + alsoCurret);
            String ckStr = MainActivity.MD5Encrypt(alsoCurret + BaseApplication.strUkey);

            String urlUnbindmob = "http://api.service.example/tutu/unbindmob";

            // The mobile parameter is the number displayed in myPhone, which the package-list
            // callback filled from the server's "mobile" field.
            String urlDoUnbindmob = urlUnbindmob + "?uid=" + BaseApplication.strUid + "&mobile="
                    + myPhone.getText().toString() + "&t=" + alsoCurret + "&ck="
                    + ckStr;
            HttpClient.HttpGet(BaseApplication.getInstance(), urlDoUnbindmob,
                    new HttpClient.HttpGetCallBack() {
                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("unbindmob" + json.toString());

                            try {
                                int errno = json.getInt("errno");
                                if (errno != 0) {

                                    unbindDialog.dismiss();
                                    T.showShort(getActivity(), "解除绑定失败");

                                } else {
                                    T.showShort(getActivity(), "解除绑定成功");
                                    // Refreshing the package list afterwards switches the view
                                    // back to the unbound state and the first package.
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
     * Inner class so that its callbacks can reach getCaptcha directly.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the idle label and makes the button clickable again; also called directly
            // from sendvrycode after a cancel.
            getCaptcha.setText("获取验证码");
            getCaptcha.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates remaining milliseconds to seconds. For example, 59999 ms
            // gives 59 and 1500 ms gives 1.
            long time = millisUntilFinished / 1000;
            getCaptcha.setText(time + "秒");
            // The first tick arrives with close to the full 60000 ms left, so 60 would be shown;
            // it is replaced with 59 so the label never reads 60.
            if (time == 60) {
                getCaptcha.setText("59" + "秒");
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only prop counts are refreshed on resume; the package list and bound state are updated
        // only by initData and by successful bind or unbind responses.
        getMyTools();
    }
}
