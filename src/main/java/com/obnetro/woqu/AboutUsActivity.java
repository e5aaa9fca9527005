/*
 * Shows the app version and two buttons: one forces an update check through UmengUpdateAgent, the
 * other opens the FeedbackAgent feedback screen. onCreate sets the layout and title, then init
 * binds the views and listeners. onResume and onPause report sessions to MobclickAgent.
 */
package com.obnetro.woqu;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.config.TutuPicConstants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class AboutUsActivity extends BaseActivity  implements OnClickListener{
 TextView versionNameCode;
 Button feedback;
 Button update;
 FeedbackAgent feedbackAgent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		showTitle("关于");
		showTitle("关于我们");
		
		init();
	}
	public void init() {
		update = (Button) findViewById(R.id.activity_aboutus_update);
		feedback = (Button) findViewById(R.id.activity_aboutus_feedback);
		versionNameCode=(TextView) findViewById(R.id.activity_aboutus_version);
		versionNameCode.setText("沃趣"+ TutuPicConstants.getVersion(AboutUsActivity.this));
		
		// feedbackAgent must be set before the feedback button can be tapped, because onClick uses
		// it directly.
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent = new FeedbackAgent(AboutUsActivity.this);
		update.setOnClickListener(this);
		feedback.setOnClickListener(this);

	}
	@Override
	public void onClick(View arg0) {
		// Dispatches on view id. Only the two buttons registered in init lead here; any other id
		// matches no case and does nothing.
		switch (arg0.getId()) {
		case R.id.activity_aboutus_update:
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.activity_aboutus_feedback:
			feedbackAgent.startFeedbackActivity();
			break;
		}
	}
	  /**
     * @desc:使用友盟进行统计
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * @desc:使用友盟进行统计
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
