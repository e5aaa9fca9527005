/*
 * Hosts one fragment chosen by the "type" extra: either a guest profile, or a MyFunsFragment list
 * whose "type" argument is 1 or 2. Back navigation finishes the activity with a slide animation.
 */
package com.obnetro.woqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.fragment.GuestInfoFragment;
import com.obnetro.woqu.fragment.MyFunsFragment;

public class NormalFragmentTitleActivity extends BaseActivity {
	String type;
	/**
	 * Static, so it can be read without an instance; it is written only when type is "guest" and
	 * otherwise keeps any earlier value.
	 */
	public static String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		type = getIntent().getStringExtra("type");
		showFragment(type);
	}

	/**
	 * type说明：guest->访客，myfuns->我的粉丝，myconcern->我的关注
	 */
	private void showFragment(String type) {
		// type must be non-null; a value that matches none of the three branches leaves the frame
		// empty.
		if (type.equals("guest")) {
			uid = getIntent().getStringExtra("uid");
			// The guest's uid itself is used as the title.
			showTitle(uid);
			GuestInfoFragment guestFragment = new GuestInfoFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_myinfo, guestFragment).commit();
		} else if (type.equals("myfuns")) {
			showTitle("我的粉丝");
			MyFunsFragment myFunsFragment = new MyFunsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			myFunsFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_myinfo, myFunsFragment).commit();
		} else if (type.equals("myconcern")) {
			showTitle("我的关注");
			MyFunsFragment myFunsFragment = new MyFunsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			myFunsFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_myinfo, myFunsFragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void doBack(View v) {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		doBack(null);
		// super.onBackPressed runs after doBack has already called finish.
		super.onBackPressed();

	}
}
