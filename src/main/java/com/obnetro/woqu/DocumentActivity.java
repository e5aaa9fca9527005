package com.obnetro.woqu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 用户协议和版权信息：标题加可滚动的协议正文(R.string.user_agreement)。
 */
public class DocumentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(this);
		title.setText("用户协议和版权信息");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(Color.parseColor("#FF2CAA80"));
		title.setGravity(Gravity.CENTER);
		title.setPadding(padding, padding, padding, padding);
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ScrollView scrollView = new ScrollView(this);
		TextView text = new TextView(this);
		text.setText(R.string.user_agreement);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setTextColor(Color.parseColor("#FF333333"));
		text.setPadding(padding, padding, padding, padding);
		scrollView.addView(text);
		root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
	}
}
