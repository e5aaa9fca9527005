/*
 * Builds a dialog on R.layout.alertdialog_layout that either shows a fixed text or takes typed
 * input, chosen by the type string given to the constructor. The caller then fills in the hint,
 * the text, the button labels and the click listeners through setters. Most of these setters look
 * up their view again with findViewById. If the caller turns on the length limit, a TextWatcher
 * shows the remaining character count under the input field.
 */
package com.obnetro.woqu.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnetro.woqu.R;

public class CustomDialog extends Dialog{
	
	public CustomDialog(Context context, int theme,String type) {
		super(context, theme);
		// type must not be null, since init calls type.equals on it.
		init(type);
	}
	
	private TextView hint;//提示，请输入兑换码：
	private TextView text;//现在兑换的金额-
	private EditText input;
	private TextView tvNumLimit;//右下角显示剩余输入字数
	
	private Button cancle;
	private Button confirm;
	
	public void init(String type){	
		setContentView(R.layout.alertdialog_layout);
		hint = (TextView) findViewById(R.id.alertdialog_layout_hint);
		text = (TextView) findViewById(R.id.alertdialog_layout_text);
		input = (EditText) findViewById(R.id.alertdialog_layout_input);
		tvNumLimit = (TextView) findViewById(R.id.edit_num_limit);
		// A type other than "display" or "input" leaves both views as the layout defines them.
		if(type.equals("display")){
			text.setVisibility(View.VISIBLE);
			input.setVisibility(View.GONE);
		}else if(type.equals("input")){
			text.setVisibility(View.GONE);
			input.setVisibility(View.VISIBLE);
		}
	}
	
	public void setHint(String hint){
		this.hint = (TextView) findViewById(R.id.alertdialog_layout_hint);
		this.hint.setText(hint);
	}
	
	public void setText(String content){
		text = (TextView) findViewById(R.id.alertdialog_layout_text);
		text.setText(content);
	}
	
	public void setHintVisibility(int visibility){
		hint.setVisibility(visibility);
	}
	
	public void setTextVisibility(int visibility){
		text.setVisibility(visibility);
	}
	
	public String getInput(){
		// Works in either mode, because input is looked up in init even when it is hidden.
		return input.getText().toString();
	}
	
	/**
	 * cancle and confirm are null until one of their setters has run.
	 */
	public void setCancleButton(String res){
		cancle = (Button) findViewById(R.id.alertdialog_layout_cancle);
		cancle.setText(res);
	}
	
	public void setConfirmButton(String res){
		confirm = (Button) findViewById(R.id.alertdialog_layout_confirm);
		confirm.setText(res);
	}
	
	public void setCancleListener(android.view.View.OnClickListener listener){
		 cancle = (Button) findViewById(R.id.alertdialog_layout_cancle);
		 cancle.setOnClickListener(listener);
	}
	
	public void setConfirmListener(android.view.View.OnClickListener listener){
		 confirm = (Button) findViewById(R.id.alertdialog_layout_confirm);
		 confirm.setOnClickListener(listener);
	}
	
	public void setEditTextFocusable(){
		Log.e("tan", "");
		input.setFocusable(true);
	}
	/**
	 * 设置editTextView右下方的显示当前剩余输入字数
	 */
	public void setEditNumLimitVisiblity(Boolean isVisible,int limitNum) {
		// Each call with true adds one more watcher, and all of them read the latest limitNumThis.
		// A call with false changes nothing.
		if(isVisible){
			limitNumThis = limitNum;
			input.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					// With a limit of 20 and 5 characters typed, the counter shows 15. With 22
					// characters it shows -2, because the value is not clamped.
					int length = input.getText().toString().length();
					leftNumText = limitNumThis - length;
					tvNumLimit.setText(leftNumText+"");
					// The counter only appears after the first text change, not when the limit is
					// set.
					tvNumLimit.setVisibility(View.VISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	int limitNumThis;//限制输入字数
	int leftNumText;//剩余可输入字数
	
	public int getLeftNumText() {
		// Returns 0 until a watcher has run at least once.
		return leftNumText;
	}

	public void setEditTextFocus(){
		Log.e("tan", "");
		input.requestFocus();
	}
	
	public EditText getEdit(){
		return input;
	}
}
