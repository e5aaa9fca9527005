/*
 * Lets the user write a description for one fixed image file on external storage and upload it
 * through UploadUtil.uploadAlbum. The upload also sends the user id, the theme aid, a seconds
 * timestamp, an MD5 check value and a location string. onCreate binds the views, builds the
 * progress dialog and wires the right-title button. That button checks the description length,
 * shows the dialog and starts the upload. Success sets RESULT_OK and finishes. The dialog's
 * dismiss listener also finishes the screen, so cancelling the dialog during an upload ends it
 * too.
 */
package com.obnetro.woqu;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.util.BaiduLocationUtil;
import com.obnetro.woqu.util.T;
import com.obnetro.woqu.util.UploadUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UpdatePicActivity extends BaseActivity {
    private EditText descEditText;
    private ProgressDialog pd;
    private String picPath = null;
    private TextView textNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepic);
        initViews();

        // picPath is always set here and never reassigned, so the null check in the click handler
        // never blocks the upload; whether the file exists is not checked in this code.
        picPath = Environment.getExternalStorageDirectory() + "/ZhenXGet/ImagesUse/tutuCut.png";

        showTitle("上传图片");
        // The dialog must exist before the button is wired, because the click handler calls
        // pd.setOnDismissListener without a null check.
        initPd();
        showRightTitle("上传").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both checks use the same text length: empty text is rejected first, then
                // anything over 200, so exactly 200 characters passes and 201 fails.
                if (descEditText.getText().toString().length() == 0) {
                    T.showShort(UpdatePicActivity.this, "别逗了，写点东西吧");
                }else if (descEditText.getText().length() > 200) {
                    T.showShort(UpdatePicActivity.this, "写的太多啦");
                } else {

                    pdShow();

                    if (picPath != null) {
                        Log.e("tutuPicCut", picPath);
                        MobclickAgent.onEvent(UpdatePicActivity.this, "upLoadPic");

                        // Milliseconds are cut to whole seconds, e.g. 1234567 ms gives "1234";
                        // that one string is both sent as the timestamp and hashed into ckStr, so
                        // the two always agree.
                        long currentTime = System.currentTimeMillis() / 1000;
                        String currentTimeStr = String.valueOf(currentTime);
                        // request check value: MD5 of timestamp plus user key
                        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey );
                        String uploadalbum = "http://uploads.example/upload/tutu";
                        String aidUp = ""+BaseApplication.getInstance().getSpUtil().getThemeAid();
                        // The three parts are joined with single spaces; a null part would appear
                        // as the text "null" through string concatenation.
                        String location = BaiduLocationUtil.getInstence().getProvince()+" "+
                                BaiduLocationUtil.getInstence().getCity()+" "+BaiduLocationUtil.getInstence().getDistrict();
                        Log.i("-------------------",""+descEditText.getText().toString());
                        UploadUtil.uploadAlbum(BaseApplication.getInstance(),picPath, uploadalbum,
                               BaseApplication.strUid, aidUp, descEditText.getText().toString(),currentTimeStr,ckStr,location, new UploadUtil.uploadAlbumCallback() {
                                    @Override
                                    public void uploadAlbumSuccess(JSONObject json) {
                                        System.out.println("图片上传成功  " + json.toString());

                                        MobclickAgent.onEvent(UpdatePicActivity.this, "updatePhoto");
                                        Toast.makeText(UpdatePicActivity.this, "图片成功上传", Toast.LENGTH_SHORT).show();
                                        // RESULT_OK is returned with no data Intent, so the caller
                                        // learns only that the upload succeeded.
                                        UpdatePicActivity.this.setResult(RESULT_OK, null);
                                        finish();
                                        pdDismiss();
                                    }
                                }
                        );


                       // Attached after the upload starts, so any later dismissal of pd, whether
                       // the user cancels with back or pdDismiss runs on success, calls finish.
                       pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                           @Override
                           public void onDismiss(DialogInterface dialog) {
                               finish();
                           }
                         });
                    }
                }

            }


        });

    }

    /**
     * Shows only when not already visible, so repeated taps don't call show again.
     */
    private void pdShow() {
        if (pd != null) {
            if (!pd.isShowing()) {
                pd.show();
            }
        }
    }

    private void pdDismiss() {
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }

    }

    private void initPd() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在上传图片...");
        // Cancelable means the back key dismisses the dialog, which finishes the activity once the
        // click handler has set the dismiss listener.
        pd.setCancelable(true);
    }

    private void initViews() {
        descEditText = (EditText) findViewById(R.id.update_desc_et);
        textNum = (TextView) findViewById(R.id.updatepic_text_num);
        descEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // show how many of the 200 characters remain
                int remaining = 200 - descEditText.getText().toString().length();
                // The count goes negative past the limit, e.g. 205 characters shows "-5", while
                // the upload button still rejects anything over 200.
                textNum.setText(remaining + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
