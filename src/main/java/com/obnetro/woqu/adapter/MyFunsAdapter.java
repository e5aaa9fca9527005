/*
 * Shows a list of users with avatar, display name and picture count, plus an optional
 * follow/unfollow toggle. getView binds a UserInfo per row with the ViewHolder pattern, and the
 * toggle calls doConcern or deleteConcern, which send the request through UserInfo and show a
 * toast only on errno 0. The flag passed to the constructor decides whether the toggle is shown at
 * all.
 */
package com.obnetro.woqu.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.base.BaseObjectListAdapter;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.UserInfo;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MyFunsAdapter extends BaseObjectListAdapter {

	protected static final String TAG = "MyFunsAdapter";
	protected static final int PAGESIZE = 5;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions optionsCircle;
	private ArrayList<UserInfo> userListItems;
	Handler handleThis;
	Message msg = new Message();
	private Context context;
	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	private ProgressDialog dialog;
	private SharePreferenceUtil mSpUtil;
	/**
	 * A value of 1 hides the follow toggle on every row; any other value shows it as an unfollow
	 * button.
	 */
	private int flag;

	public MyFunsAdapter(BaseApplication application, Context context,
			ArrayList<UserInfo> datas, int flag) {
		super(application, context, datas);
		this.flag = flag;
		this.context = context;
		this.userListItems = datas;
		optionsCircle = Options.getCicrleAvatarOptions();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_myfuns, null);
			viewHolder.myNickName = (TextView) convertView
					.findViewById(R.id.myinfo_head_tv);
			viewHolder.myPicNum = (TextView) convertView
					.findViewById(R.id.myinfo_head_picnum_tv);
			viewHolder.myConcern = (TextView) convertView
					.findViewById(R.id.myinfo_concern_tv);
			viewHolder.myAvatar = (ImageView) convertView
					.findViewById(R.id.myinfo_head_iv);
			convertView.setTag(viewHolder);// 绑定ViewHolder对象
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
		}
		final UserInfo userInfo = userListItems.get(position);
		ImageLoader.getInstance().displayImage(userInfo.getAvatar(),
				viewHolder.myAvatar, optionsCircle);
		// An empty nickname falls back to the uid, so the name field is never left blank by this
		// branch.
		if (!userInfo.getNick().equals("")) {
			viewHolder.myNickName.setText(userInfo.getNick());
		} else {
			viewHolder.myNickName.setText(userInfo.getUid());
		}
		// A count of 0 clears the field instead of showing "0张照片".
		if (userInfo.getPic_num() != 0) {
			viewHolder.myPicNum.setText(userInfo.getPic_num() + "张照片");
		} else {
			viewHolder.myPicNum.setText("");
		}
		if (flag == 1) {
			viewHolder.myConcern.setVisibility(View.GONE);
		}else {
			// The label is reset to the unfollow text on every bind because recycled rows may
			// still show the text a previous click left behind.
			viewHolder.myConcern.setText("取消关注");
			viewHolder.myConcern.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					// The toggle reads its own label to decide the action and swaps the label at
					// once, before the server replies; a failed request leaves the new label in
					// place without a message.
					if (tv.getText().toString().equals("关注")) {
						doConcern(userInfo.getUid());
						tv.setText("取消关注");
					}else {
						deleteConcern(userInfo.getUid());
						tv.setText("关注");
					}
					
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		TextView myNickName;// 昵称
		TextView myPicNum;// 照片数
		TextView myConcern;// 加关注
		ImageView myAvatar;
	}

	@Override
	public int getCount() {
		return userListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return userListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 取消关注功能的实现
	 */
	private void deleteConcern(String cuid) {
		// Only errno 0 produces feedback; any other result is silent.
		UserInfo.getInstence().deleteConcern(cuid, new UserInfo.OnUserInfoBackLinstener() {

			@Override
			public void userInfoBack(int errno, UserInfo userInfoBack) {
				if (errno == 0) {
					T.showShort(mContext, "取消成功");
				}
			}
		});
	}

	/**
	 * 加关注功能的实现
	 */
	private void doConcern(String cuid) {
		// Same callback contract as deleteConcern: a toast on errno 0, nothing otherwise.
		UserInfo.getInstence().doConcern(cuid, new UserInfo.OnUserInfoBackLinstener() {

			@Override
			public void userInfoBack(int errno, UserInfo userInfoBack) {
				if (errno == 0) {
					T.showShort(mContext, "关注成功");
				}
			}
		});
	}
}
