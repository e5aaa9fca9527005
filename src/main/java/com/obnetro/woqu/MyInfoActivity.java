/*
 * Hosts one profile-related fragment in frame_myinfo, chosen by the "position" extra: 0 info, 2
 * props, 3 messages, 9 new topic; any other value leaves the frame empty. Back presses go through
 * doBack. While the info fragment is attached, it submits changes and waits for myCallBack to
 * finish the activity. Flag 1 returns RESULT_OK with num=1 and the new name.
 */
package com.obnetro.woqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.fragment.MyAllPhotoFragment;
import com.obnetro.woqu.fragment.MyInfoFragment;
import com.obnetro.woqu.fragment.MyMessageFragment;
import com.obnetro.woqu.fragment.NewTopicFragment;
import com.obnetro.woqu.fragment.PropFragment;

public class MyInfoActivity extends BaseActivity implements
		MyInfoFragment.myCallBackListener {
	private MyInfoFragment myInfoFragment;
	private MyAllPhotoFragment myAllPhotoFragment;

	private PropFragment propFragment;
	private NewTopicFragment newTopicFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		int position = getIntent().getIntExtra("position", 0);
		// Fragments must exist before showFragment, which replaces the frame with one of them.
		initFragment();
		showFragment(position);
	}

	private MyMessageFragment myMessageFragment;

	private void initFragment() {
		myAllPhotoFragment = new MyAllPhotoFragment();
		propFragment = new PropFragment();
		myMessageFragment = new MyMessageFragment();
		myInfoFragment = new MyInfoFragment();
	}

	private void showFragment(int position) {

		if (position == 0)// 点击个人头像
		{
			showTitle("个人资料");
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_myinfo, myInfoFragment).commit();
		} else if (position == 2) {
			showTitle("道具");
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_myinfo, propFragment).commit();
		} else if (position == 3) {
			showTitle("消息");
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_myinfo, myMessageFragment).commit();
		} else if (position == 9) {
			showTitle("新建话题");
			// Created only for position 9; the right-hand "完成" button calls its finishNew.
			newTopicFragment = new NewTopicFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_myinfo, newTopicFragment).commit();
			showRightTitle("完成").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newTopicFragment.finishNew();
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void doBack(View view) {
		// While the info fragment is shown, back submits its changes instead of closing; closing
		// then happens in myCallBack.
		if (myInfoFragment.isAdded()) {
			myInfoFragment.submitChanges();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back key follows the same path as the title back button.
		doBack(null);
	}

	@Override
	public void myCallBack(int flag, String myName) {
		if (flag == 1) {
			// The launching intent is reused as the result intent, carrying num=1 and the new
			// name.
			getIntent().putExtra("num", 1);
			getIntent().putExtra("myname", myName);
			setResult(RESULT_OK, getIntent());
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

}
