/*
 * Keeps user, push and setting values in one private SharedPreferences file named by the caller,
 * with a getter and setter per key. One Editor is created in the constructor and reused, and every
 * setter puts its value then calls commit, which writes synchronously before returning. Getters
 * return a fixed default when a key is absent.
 */
package com.obnetro.woqu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnetro.woqu.base.BaseApplication;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	/**
	 * Shared by every setter, so each commit writes whatever puts are pending on it.
	 */
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String file_name_prefer) {
		sp= context.getSharedPreferences(file_name_prefer, Context.MODE_PRIVATE);
		editor= sp.edit();
	}
	public void setMyName(String myname) {
		editor.putString("myname", myname);
		editor.commit();
	}
	public String getMyName(){
		// Falls back to BaseApplication.strUid, read at call time, when no name has been saved.
		return sp.getString("myname", BaseApplication.strUid);
	}
	public void setMyPassword(String password) {
		editor.putString("mypassword", password);
		editor.commit();
	}
	public String getMyPassword() {
		return sp.getString("mypassword", "");
	}
	public void setBaiduLocation(String location) {
		editor.putString("BaiduLocation", location);
		editor.commit();
	}
	public String getBaiduLocation() {
		return sp.getString("BaiduLocation","");
	}
	
	public void setBaiduId(String BaiduId) {
		editor.putString("BaiduId", BaiduId);
		editor.commit();
	}
	public String getBaiduId() {
		return sp.getString("BaiduId","");
	}
	
	public void setAccountUid(String Uid) {
		editor.putString("uid", Uid);
		editor.commit();
	}
	public String getAccountUid(){
		return sp.getString("uid","");
	}

	public void setThemeAid(int aid) {
		editor.putInt("aid", aid);
		editor.commit();
	}
	public int getThemeAid() {
		// Theme id is 0 until setThemeAid has stored one.
		return sp.getInt("aid",0);
	}
	public void setAccountUkey(String Ukey) {
		editor.putString("ukey", Ukey);
		editor.commit();
	}
	public String getAccountUkey() {
		return sp.getString("ukey", "");
	}
	/**
	 * Keys are ScoreComments plus the pair's name, while getScoreComments(int) builds its key from
	 * an int, so only names that are integer strings can be read back; name 2 maps to
	 * ScoreComments2. Each pair is committed separately, so a list of n pairs writes n times.
	 */
	public void setScoreCommentsMap(ArrayList<NameValuePair> mComments){
		for(NameValuePair comment:mComments){
			editor.putString("ScoreComments"+comment.getName(), comment.getValue());
			editor.commit();
		}
	}
	
	/**
	 * Same as above with the aid in front: aid 3 and name 2 give the key 3ScoreComments2, keeping
	 * each aid's set apart from the unprefixed set.
	 */
	public void setScoreCommentsMap(ArrayList<NameValuePair> mComments,int aid){
		for(NameValuePair comment:mComments){
			editor.putString(aid+"ScoreComments"+comment.getName(), comment.getValue());
			editor.commit();
		}
	}
	
	/**
	 * Returns "" when nothing was stored for that index.
	 */
	public String getScoreComments(int i){
		return sp.getString("ScoreComments"+i, "");
	}
	
	public String getScoreComments(int i,int aid){
		return sp.getString(aid+"ScoreComments"+i, "");
	}
	public void setGetComments(boolean isGet) {
		editor.putBoolean("getComments", isGet);
		editor.commit();
	}
	public boolean getDidGetComments(){
		// False until setGetComments(true) has been called.
		return sp.getBoolean("getComments",false);
	}
	
	public void setGetIsRemind(boolean isGet) {
		editor.putBoolean("getiremind", isGet);
		editor.commit();
	}
	public boolean getGetIsRemind(){
		// Defaults to true, as do the remember-account, see-talker, see-group and both sound flags
		// below.
		return sp.getBoolean("getiremind",true);
	}
	
	public static final String REMEMBER_ACCOUNT = "remember_account";
	public boolean getRemAccount() {
		return sp.getBoolean(REMEMBER_ACCOUNT, true);
	}
	public void setRemAccount(boolean isRem) {
		editor.putBoolean(REMEMBER_ACCOUNT, isRem);
		editor.commit();
	}
	public static final String SEE_MY_TALKER = "see_my_talker";
	public boolean getSeeMyTalker() {
		return sp.getBoolean(SEE_MY_TALKER, true);
	}
	public void setSeeMyTalker(boolean isSee) {
		editor.putBoolean(SEE_MY_TALKER, isSee);
		editor.commit();
	}
	public static final String SEE_MY_GROUP = "see_my_group";
	public boolean getSeeMyGroup() {
		return sp.getBoolean(SEE_MY_GROUP, true);
	}
	public void setSeeMyGroup(boolean isSee) {
		editor.putBoolean(SEE_MY_GROUP, isSee);
		editor.commit();
	}
	
	public void setAppId(String appid) {
		editor.putString("appid", appid);
		editor.commit();
	}
	public String getAppId() {
		return sp.getString("appid", "");
	}
	public void setChannelId(String ChannelId) {
		editor.putString("ChannelId", ChannelId);
		editor.commit();
	}
	public String getChannelId() {
		return sp.getString("ChannelId","");
	}
	public void setTag(String tag) {
		editor.putString("tag",tag);
		editor.commit();
	}
	public String getTag() {
		return sp.getString("tag","");
	}
	public static final String ACCOUNT_NAME = "account_name";
	public static final String SHOW_HEAD_KEY = "show_head";
	public static final String MESSAGE_NOTIFY_KEY = "message_notify";
	public static final String MESSAGE_SOUND_KEY = "message_sound";
	public boolean getMsgSound(){
		// The literal key equals MESSAGE_SOUND_KEY, so this reads what setMsgSound writes.
		return sp.getBoolean("message_sound",true);
	}
	public void setMsgSound(boolean isChecked){
		editor.putBoolean(MESSAGE_SOUND_KEY, isChecked);
		editor.commit();
	}
	public static final String PULLREFRESH_SOUND_KEY = "pullrefresh_sound";
	public boolean getPullRefreshSound(){
		// The literal key equals PULLREFRESH_SOUND_KEY, so this reads what setPullRefreshSound
		// writes.
		return sp.getBoolean("pullrefresh_sound",true);
	}
	public void setPullRefreshSound(boolean isChecked){
		editor.putBoolean(PULLREFRESH_SOUND_KEY, isChecked);
		editor.commit();
	}
}
