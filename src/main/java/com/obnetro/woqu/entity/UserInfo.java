/*
 * Holds one user's avatar URL, nickname, uid and four counters, and also issues the network
 * requests that read or change that data. Every request method first checks the static login
 * fields strUid and strUkey on BaseApplication and does nothing if either is null. It then signs
 * the call with ck, the MD5 of the current Unix seconds followed by strUkey, builds a GET URL and
 * passes it to HttpNativeClient. Replies arrive later in a callback that reads "errno" and "data"
 * and reports through the two listener interfaces. optionsRound is set only in getInstence, so
 * getInstence should run before setUserAvatarForAdapter draws an image.
 */
package com.obnetro.woqu.entity;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.util.CircleBitmapDisplayer;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.JsonGetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request methods read only their arguments, static login state and imageLoader, so any
 * instance can act as a request handle, including the empty one getInstence returns.
 */
public class UserInfo {
	private String avatar;
	private String nick;
	private String uid;
	/**
	 * Shared by all instances. It is built once, with a circle displayer and memory and disk
	 * caching, and it stays null until getInstence has run.
	 */
	public static DisplayImageOptions optionsRound;

	/**
	 * These four counters are filled only by the seven-argument constructor, which
	 * getUserInfoEntity uses; the other constructors leave them at 0.
	 */
	private int concern ;
	private int funs ;
	private int pic_num ;
	private int concerned ;

	/**
	 * This is looked up once per instance and is used only by setUserAvatarForAdapter to draw
	 * avatars.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public UserInfo(){

	}

	/**
	 * Turns a null nick or avatar, or the literal text "null", into an empty string, and stores
	 * uid unchanged. Example: (null, "null", "7") gives avatar "", nick "" and uid "7".
	 */
	public UserInfo(String avatar, String nick, String uid){
		if(nick!=null && !nick.equals("null")){
			this.nick = nick;
		}else{
			this.nick = "";
		}

		if(avatar!=null && !avatar.equals("null")){
			this.avatar = avatar;
		}else{
			this.avatar = "";
		}
		this.uid = uid;

	}

	/**
	 * Stores every value exactly as given. A "null" avatar stays as it is here, although getNick
	 * still maps a null or "null" nick to "".
	 */
	public UserInfo(String avatar, String nick, String uid,int concern,int funs,int pic_num,int concerned){

		this.avatar = avatar;
		this.nick = nick;

		this.uid = uid;

		this.concern = concern;
		this.funs = funs;
		this.pic_num = pic_num;
		this.concerned = concerned;

	}


	/**
	 * This is not a singleton. Each call returns a new empty UserInfo; only the shared image
	 * options are created once.
	 */
	public static UserInfo getInstence(){
		if(optionsRound==null){
			optionsRound = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.image_adpter_loading1)
			.showImageForEmptyUri(R.drawable.image_adpter_loading1)
			.showImageOnFail(R.drawable.image_adpter_loading1)

			.bitmapConfig(Bitmap.Config.ARGB_4444)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new CircleBitmapDisplayer()) //设置成圆角图片
			.build();
		}

		return new UserInfo("","","");
	}

	@Override
	public String toString() {
		// The four counters are left out of this text.
		return "UserInfo [avatar=" + avatar + ", nick=" + nick + ", uid=" + uid
				+ "]";
	}



	/**
	 * Returns null when errno is nonzero. Otherwise it returns a map keyed by each entry's own
	 * "uid" field, in the order the keys are iterated. If a JSONException occurs, including a
	 * missing "errno", the map is returned with only the entries added before the failure.
	 */
	public static LinkedHashMap<String,UserInfo> userInfosDecodeJson(JSONObject jsonObject){
		LinkedHashMap<String, UserInfo> userInfoMaps = new LinkedHashMap<String, UserInfo>();
		try {
			int error = jsonObject.getInt("errno");
			if(error!=0){
				userInfoMaps = null;
			}else{
				JSONObject usersByUid = jsonObject.getJSONObject("data");

				Iterator<String> iter = usersByUid.keys();
				while(iter.hasNext()){
					String avatar =  "";
					String nick = "";
					String uidThis=  iter.next().toString();
					JSONObject object = usersByUid.getJSONObject(uidThis);
					// Android's org.json getString throws for a missing key rather than returning
					// null, so a missing field ends the loop through the catch. A JSON null comes
					// back as the text "null", which the three-argument constructor turns into "".
					if(object.getString("avatar") != null){
						avatar = object.getString("avatar");
					}
					if(object.getString("nick") != null){
						Log.e("(nick)!=null", "");
						nick= object.getString("nick");
					}
					String uid=  object.getString("uid");

					UserInfo userInfo = new UserInfo(avatar, nick, uid);

					// If two entries carry the same uid, the later one replaces the earlier, but
					// it keeps the earlier one's position in the LinkedHashMap.
					userInfoMaps.put(uid, userInfo);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfoMaps;
	}


	/**
	 * Fetches the users named in uidInfo and writes each avatar into iv and each nick into tv.
	 * Because every entry targets the same two views, the last entry iterated is the one left
	 * showing.
	 */
	public void setUserAvatarForAdapter(final String wrongIvUrl,final ImageView iv,final TextView tv, final String uidInfo){
		//判断用户 是否登录 ，如果没有登录，则不返回昵称信息
		if(BaseApplication.strUid!=null && BaseApplication.strUkey!=null){

			// The same seconds value is sent as t and hashed into ck.
			long timeNow = System.currentTimeMillis() / 1000;
			String timeTemp = String.valueOf(timeNow);

			System.out.println("系统时间戳 " + timeTemp);
			Log.i("时间戳", "系统时间戳 " + timeTemp);

			// The timestamp text comes first and the key second. For example, t "1000" and key "k"
			// give the token "1000k".
			String token = timeTemp + BaseApplication.strUkey;
			String ck = MainActivity.MD5Encrypt(token);
			System.out.println("计算的ck " + ck);
			System.out.println("uid " + BaseApplication.strUid);

			// 最后拼成的url
			String url = "http://a.server.example/tutu/listuserinfo?" + "t=" + timeTemp + "&ck="+ck ;

			// uidInfo is appended as is, without URL encoding.
			String fullUrl = url+"&uid="+BaseApplication.strUid+"&uids="+uidInfo;
			System.out.println("最后的url " + fullUrl);

			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),fullUrl,new HttpNativeClient.HttpNativeGetCallBack() {
				@Override
				public void HttpGetCallBackSuccess(JSONObject jsonObject) {
					try {
						int error = jsonObject.getInt("errno");
						// With a nonzero errno, the views are left untouched and nothing is
						// reported.
						if(error==0){
							JSONObject usersByUid = jsonObject.getJSONObject("data");

							Iterator<String> iter = usersByUid.keys();
							while(iter.hasNext()){
								String avatar =  "";

								String uidThis=  iter.next().toString();
								JSONObject object = usersByUid.getJSONObject(uidThis);
								if(object.getString("avatar") != null && !object.getString("avatar").equals("null")){
									Log.e("(avatar)!=null", object.getString("avatar"));
									avatar = object.getString("avatar");
								}

								// Appends a number from 0 to 49 as an r query, so the URL given to
								// the loader differs from call to call. For example, "a.jpg" with
								// r 7 becomes "a.jpg?r=7", and an empty avatar becomes just
								// "?r=7".
								Random random = new Random();
								int r = random.nextInt(50);
								String avatarR = avatar +"?r=" +r;

								// If the entry has no usable nick, the whole uidInfo string that
								// was requested is shown instead.
								String nick = uidInfo;
								if(object.getString("nick") != null && !object.getString("nick").equals("null")){
									Log.e("(nick)!=null", object.getString("nick"));
									nick= object.getString("nick");
								}
								imageLoader.displayImage(avatarR, iv, optionsRound);
								tv.setText(nick);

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
	 * Calls onUserInfoBack once per entry in "data", always with code 0. It is never called when
	 * the user is not logged in, when errno is nonzero, or after a JSONException.
	 */
	public void getUserInfoEntity(final String uidInfo, final OnUserInfoBackLinstener onUserInfoBack){
		//判断用户 是否登录 ，如果没有登录，则不返回昵称信息
		if(BaseApplication.strUid!=null && BaseApplication.strUkey!=null){

			long timeNow = System.currentTimeMillis() / 1000;
			String timeTemp = String.valueOf(timeNow);

			System.out.println("系统时间戳 " + timeTemp);
			Log.i("时间戳", "系统时间戳 " + timeTemp);

			String token = timeTemp + BaseApplication.strUkey;
			String ck = MainActivity.MD5Encrypt(token);
			System.out.println("计算的ck " + ck);
			System.out.println("uid " + BaseApplication.strUid);

			// 最后拼成的url
			String url = "http://a.server.example/tutu/listuserinfo?" + "t=" + timeTemp + "&ck="+ck ;

			String fullUrl = url+"&uid="+BaseApplication.strUid+"&uids="+uidInfo;
			System.out.println("最后的url " + fullUrl);

			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),fullUrl,new HttpNativeClient.HttpNativeGetCallBack() {

				@Override
				public void HttpGetCallBackSuccess(JSONObject jsonObject) {


					try {
						int error = jsonObject.getInt("errno");
						if(error==0){
							JSONObject usersByUid = jsonObject.getJSONObject("data");

							Iterator<String> iter = usersByUid.keys();
							while(iter.hasNext()){
								String avatar =  "";

								String uidThis=  iter.next().toString();
								JSONObject object = usersByUid.getJSONObject(uidThis);
								if(object.getString("avatar") != null && !object.getString("avatar").equals("null")){
									Log.e("(avatar)!=null", object.getString("avatar"));
									avatar = object.getString("avatar");
								}


								// As in setUserAvatarForAdapter, a null or "null" nick falls back
								// to the requested uidInfo string.
								String nick = uidInfo;
								if(object.getString("nick") != null && !object.getString("nick").equals("null")){
									Log.e("(nick)!=null", object.getString("nick"));
									nick= object.getString("nick");
								}

								// JsonGetUtil decides the value when a counter is absent or not
								// numeric.
								int concern = JsonGetUtil.getInt(object,"concern");
								int funs = JsonGetUtil.getInt(object,"funs");
								int pic_num = JsonGetUtil.getInt(object,"pic_num");
								int concerned = JsonGetUtil.getInt(object,"concerned");

								String uid = object.getString("uid");

								// The seven-argument constructor does no normalizing, so these
								// values are already cleaned above: avatar becomes "" and nick
								// falls back to uidInfo.
								UserInfo userInfoBackEntity = new UserInfo(avatar,  nick,  uid,  concern,  funs,
										 pic_num,  concerned);

								onUserInfoBack.userInfoBack(0, userInfoBackEntity);

							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});


		}
	}

	//执行关注
	public void doConcern(final String uidDo, final OnUserInfoBackLinstener onUserInfoBack){
		//判断用户 是否登录 ，如果没有登录，则不返回昵称信息
		if(BaseApplication.strUid!=null && BaseApplication.strUkey!=null){

			// Sends an addconcern request with uidDo as cuid. The listener gets 1 for a nonzero
			// errno and 0 otherwise, with a null UserInfo both times.
			long timeNow = System.currentTimeMillis() / 1000;
			String timeTemp = String.valueOf(timeNow);

			System.out.println("系统时间戳 " + timeTemp);
			Log.i("时间戳", "系统时间戳 " + timeTemp);

			String token = timeTemp + BaseApplication.strUkey;
			String ck = MainActivity.MD5Encrypt(token);
			System.out.println("计算的ck " + ck);
			System.out.println("uid " + BaseApplication.strUid);

			// 最后拼成的url
			String url = "http://a.server.example/tutu/addconcern?" + "t=" + timeTemp + "&ck="+ck ;

			String fullUrl = url+"&uid="+BaseApplication.strUid+"&cuid="+uidDo;
			System.out.println("最后的url " + fullUrl);

			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),fullUrl,new HttpNativeClient.HttpNativeGetCallBack() {
				@Override
				public void HttpGetCallBackSuccess(JSONObject jsonObject) {
					try {
						int error = jsonObject.getInt("errno");
						if(error!=0){
							// No entity is sent back, so callers must rely on the code alone.
							onUserInfoBack.userInfoBack(1,null);
						}else{
							onUserInfoBack.userInfoBack(0,null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});


		}
	}

	//取消关注
	public void deleteConcern(final String uidDo, final OnUserInfoBackLinstener onUserInfoBack){
		//判断用户 是否登录 ，如果没有登录，则不返回昵称信息
		if(BaseApplication.strUid!=null && BaseApplication.strUkey!=null){

			// Works like doConcern but calls delconcern. The reply is mapped the same way: 1 for a
			// nonzero errno and 0 otherwise.
			long timeNow = System.currentTimeMillis() / 1000;
			String timeTemp = String.valueOf(timeNow);

			System.out.println("系统时间戳 " + timeTemp);
			Log.i("时间戳", "系统时间戳 " + timeTemp);

			String token = timeTemp + BaseApplication.strUkey;
			String ck = MainActivity.MD5Encrypt(token);
			System.out.println("计算的ck " + ck);
			System.out.println("uid " + BaseApplication.strUid);

			// 最后拼成的url
			String url = "http://a.server.example/tutu/delconcern?" + "t=" + timeTemp + "&ck="+ck ;

			String fullUrl = url+"&uid="+BaseApplication.strUid+"&cuid="+uidDo;
			System.out.println("最后的url " + fullUrl);

			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),fullUrl,new HttpNativeClient.HttpNativeGetCallBack() {
				@Override
				public void HttpGetCallBackSuccess(JSONObject jsonObject) {
					try {
						int error = jsonObject.getInt("errno");
						if(error!=0){
							onUserInfoBack.userInfoBack(1,null);
						}else{
							onUserInfoBack.userInfoBack(0,null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});


		}
	}


	//粉丝列表
	public void listFuns(final OnListUserInfoBackLinstener onListUserInfoBack){
		//判断用户 是否登录 ，如果没有登录，则不返回昵称信息
		if(BaseApplication.strUid!=null && BaseApplication.strUkey!=null){

			// Lists the logged-in user's funs. Here "data" is read as an array, not as an object
			// keyed by uid, and the listener gets 0 with a list (possibly empty) or 1 with null.
			long timeNow = System.currentTimeMillis() / 1000;
			String timeTemp = String.valueOf(timeNow);

			System.out.println("系统时间戳 " + timeTemp);
			Log.i("时间戳", "系统时间戳 " + timeTemp);

			String token = timeTemp + BaseApplication.strUkey;
			String ck = MainActivity.MD5Encrypt(token);
			System.out.println("计算的ck " + ck);
			System.out.println("uid " + BaseApplication.strUid);

			// 最后拼成的url
			String url = "http://a.server.example/tutu/listfuns?" + "t=" + timeTemp + "&ck="+ck ;

			String fullUrl = url+"&uid="+BaseApplication.strUid;
			System.out.println("最后的url " + fullUrl);

			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),fullUrl,new HttpNativeClient.HttpNativeGetCallBack() {
				@Override
				public void HttpGetCallBackSuccess(JSONObject jsonObject) {
					try {
						Log.e("userInfo", "回调");
						int error = jsonObject.getInt("errno");
						if(error!=0){
							onListUserInfoBack.userInfoBack(1,null );
						}else{
							 ArrayList<UserInfo> userList = new  ArrayList<UserInfo>();

							JSONArray jsonData = jsonObject.getJSONArray("data");
							for(int i =0;i<jsonData.length();i++){
								JSONObject jsO = jsonData.getJSONObject(i);

								// Each item's own "uid" becomes the entry's uid. JsonGetUtil
								// decides what an absent field yields.
								String cuid = JsonGetUtil.getString(jsO,"uid");
								String avatar = JsonGetUtil.getString(jsO,"avatar");
								String nick = JsonGetUtil.getString(jsO,"nick");

								// The three-argument constructor turns a null or "null" avatar or
								// nick into "". The four counters stay at 0.
								userList.add(new UserInfo(avatar,  nick,  cuid));

							}

							onListUserInfoBack.userInfoBack(0, userList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});


		}
	}

	//关注列表
	public void listConcerns(final OnListUserInfoBackLinstener onListUserInfoBack){
		//判断用户 是否登录 ，如果没有登录，则不返回昵称信息
		if(BaseApplication.strUid!=null && BaseApplication.strUkey!=null){

			long timeNow = System.currentTimeMillis() / 1000;
			String timeTemp = String.valueOf(timeNow);

			System.out.println("系统时间戳 " + timeTemp);
			Log.i("时间戳", "系统时间戳 " + timeTemp);

			String token = timeTemp + BaseApplication.strUkey;
			String ck = MainActivity.MD5Encrypt(token);
			System.out.println("计算的ck " + ck);
			System.out.println("uid " + BaseApplication.strUid);

			// 最后拼成的url
			String url = "http://a.server.example/tutu/listconcern?" + "t=" + timeTemp + "&ck="+ck ;

			String fullUrl = url+"&uid="+BaseApplication.strUid;
			System.out.println("最后的url " + fullUrl);

			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),fullUrl,new HttpNativeClient.HttpNativeGetCallBack() {
				@Override
				public void HttpGetCallBackSuccess(JSONObject jsonObject) {
					try {
						Log.e("userInfo", "回调");
						int error = jsonObject.getInt("errno");
						if(error!=0){
							onListUserInfoBack.userInfoBack(1,null );
						}else{
							 ArrayList<UserInfo> userList = new  ArrayList<UserInfo>();

							JSONArray jsonData = jsonObject.getJSONArray("data");
							for(int i =0;i<jsonData.length();i++){
								JSONObject jsO = jsonData.getJSONObject(i);

								// Concern items carry the other user in "cuid" rather than "uid",
								// so that field fills the entry's uid.
								String cuid = JsonGetUtil.getString(jsO,"cuid");
								String avatar = JsonGetUtil.getString(jsO,"avatar");
								String nick = JsonGetUtil.getString(jsO,"nick");

								userList.add(new UserInfo(avatar,  nick,  cuid));

							}

							onListUserInfoBack.userInfoBack(0, userList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});


		}
	}

	/**
	 * Code 0 means errno was 0. Code 1 means a nonzero errno and is used only by doConcern and
	 * deleteConcern.
	 */
	public interface OnUserInfoBackLinstener{
		public void userInfoBack(int code,UserInfo userInfo);
	}

	/**
	 * Code 0 comes with a list, and code 1 with null.
	 */
	public interface OnListUserInfoBackLinstener{
		public void userInfoBack(int code,ArrayList<UserInfo> userList );
	}


	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		// No normalizing happens here, unlike the three-argument constructor.
		this.avatar = avatar;
	}

	public String getNick() {
		// Returns "" for a null nick or the text "null", whichever constructor or setter stored
		// it.
		return (nick!=null&&!nick.equals("null"))?nick:"";
	}

	public void setNick(String nick) {
		// Any value is stored, and getNick hides null or "null" when it is read.
		this.nick = nick;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getConcern() {
		return concern;
	}

	public void setConcern(int concern) {
		this.concern = concern;
	}

	public int getFuns() {
		return funs;
	}

	public void setFuns(int funs) {
		this.funs = funs;
	}

	public int getPic_num() {
		return pic_num;
	}

	public void setPic_num(int pic_num) {
		this.pic_num = pic_num;
	}

	public int getConcerned() {
		return concerned;
	}

	public void setConcerned(int concerned) {
		this.concerned = concerned;
	}

}
