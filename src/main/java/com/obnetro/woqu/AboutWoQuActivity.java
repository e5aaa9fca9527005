/*
 * Presents a four-row menu. The row order is shared by aboutWoQuList, MyAdapter's icon switch and
 * the item-click switch. Position 0 opens HighRaidersActivity, 1 opens the app-store page for this
 * package, 2 opens a text share chooser, and 3 opens AboutUsActivity. MyAdapter reads the list
 * field, so the list is filled before setAdapter is called. Lifecycle callbacks report to
 * MobclickAgent.
 */
package com.obnetro.woqu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.util.T;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AboutWoQuActivity extends BaseActivity {

	private ListView aboutWoQuListView;
	private ArrayList<String> aboutWoQuList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_aboutwoqu_layout);
		aboutWoQuListView = (ListView) findViewById(R.id.aboutwoqulist);
		showTitle("有关沃趣");
		// Insertion order fixes the positions used by both switches below, so adding or reordering
		// rows needs matching changes in onItemClick and getView.
		aboutWoQuList = new ArrayList<String>();
		aboutWoQuList.add("高分攻略");
		aboutWoQuList.add("好玩，去打分！");
		aboutWoQuList.add("邀请好友");
		aboutWoQuList.add("关于");
		aboutWoQuListView.setAdapter(new MyAdapter());
		
        aboutWoQuListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            	switch (position) {
				case 0:
					// 高分攻略
	         	    Intent intent = new Intent(AboutWoQuActivity.this, HighRaidersActivity.class);
	     		    startActivity(intent);
	     		    overridePendingTransition(R.anim.slide_in_right,
	     					R.anim.slide_out_left);
					break;
				case 1:
					// 好玩，去打分！
					String str = "market://details?id="  + getPackageName();
					Intent localIntent = new Intent(Intent.ACTION_VIEW);
					localIntent.setData(Uri.parse(str));
					try {
						startActivity(localIntent);
					} catch (ActivityNotFoundException e) {
						T.showShort(AboutWoQuActivity.this, "没有找到应用市场");
					}
					break;
				case 2:
					// 邀请好友
					Intent in = new Intent();
					in.setAction(Intent.ACTION_SEND);
					in.setType("text/plain");
					in.putExtra(Intent.EXTRA_SUBJECT, "分享");
					in.putExtra(Intent.EXTRA_TEXT, AboutWoQuActivity.this
							.getResources().getString(R.string.sharecontent));
					in = Intent.createChooser(in, "分享");
					startActivity(in);
					break;
				case 3:
					// 关于
					Intent intent3 = new Intent(AboutWoQuActivity.this, AboutUsActivity.class);
					startActivity(intent3);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;

				default:
					break;
				}

           }
        });

		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 
	 * @desc:使用友盟进行统计
	 * 
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows the list size, so the adapter shows exactly the four entries
			// added in onCreate.
			return aboutWoQuList.size();
		}

		@Override
		public Object getItem(int position) {
			return aboutWoQuList.get(position);
		}

		@Override                                   
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so no recycled view state
			// carries over from one row to another.
			View view = View.inflate(getApplicationContext(),
					R.layout.drawer_list_item, null);
			TextView title = (TextView) view.findViewById(R.id.text1);
			title.setText(aboutWoQuList.get(position));
			ImageView imageIcon = (ImageView) view.findViewById(R.id.icon);
			// The icon is chosen by position to match the row text. A position outside 0–3 keeps
			// whatever icon the layout sets by default.
			switch (position) {
			case 0:
				imageIcon.setImageResource(R.drawable.sild_4);
				break;
			case 1:
				imageIcon.setImageResource(R.drawable.sild_5);
				break;
			case 2:
				imageIcon.setImageResource(R.drawable.sild_6);
				break;
			case 3:
				imageIcon.setImageResource(R.drawable.sild_3);	
				break;
			}
			return view;
		}
	}

}
