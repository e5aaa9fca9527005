/*
 * Holds one review's text fields as strings and turns a response object into a list of them.
 * ReviewDecodeJson reads the "data" array, builds one Review per element through the full
 * constructor and collects them in input order. The getters return the stored values, except
 * getNick, which can fall back to the uid. Every value, score included, is kept as the string it
 * arrived as.
 */
package com.obnetro.woqu.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Review {
	private String content;
	private String score;
	private String uid;
	private String src;
	private String picid;
	private String ctime;
	private String nick;
	private String avatar;
	
	public Review(String content, String score, String uid, String src,
			String picid, String ctime, String nick, String avatar) {
		super();
		this.content = content;
		this.score = score;
		this.uid = uid;
		this.src = src;
		this.picid = picid;
		this.ctime = ctime;
		this.nick = nick;
		this.avatar = avatar;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getPicid() {
		return picid;
	}
	public void setPicid(String picid) {
		this.picid = picid;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	/**
	 * Falls back to uid when nick is null, empty, or the literal text "null"; e.g. nick "null"
	 * with uid "42" returns "42".
	 */
	public String getNick() {
		if (nick == null || nick.equals("") || nick.equals("null")) {
			return uid;
		}
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public Review(){
		
	}
	
	@Override
	public String toString() {
		return "Review [content=" + content + ", score=" + score + ", uid="
				+ uid + ", src=" + src + ", picid=" + picid + ", ctime="
				+ ctime + ", nick=" + nick + ", avatar=" + avatar + "]";
	}
	
	/**
	 * All eight keys are required in every element, because a missing one throws JSONException.
	 * The exception is caught here, so the returned list holds only the elements before the
	 * failing one, and a missing or non-array "data" gives an empty list rather than null.
	 */
	public static ArrayList<Review> ReviewDecodeJson(JSONObject json){
		
		ArrayList<Review> reviews = new ArrayList<Review>();
		// The variable is reused, but each iteration adds a newly constructed instance, so list
		// entries are distinct objects.
		Review review = null;
		try {
			//获取data下面的JSONArray
			JSONArray jsonReviewArray = json.getJSONArray("data");
				for(int i = 0;i < jsonReviewArray.length();i++){
				//取出第i个jsonReview
				JSONObject jsonReview = jsonReviewArray.getJSONObject(i);
				String content = jsonReview.getString("content");
				String score = jsonReview.getString("score");
				String uid = jsonReview.getString("uid");
				String src = jsonReview.getString("src");
				String ctime = jsonReview.getString("ctime");
				String picid = jsonReview.getString("picid");		
				String nick = jsonReview.getString("nick");
				String avatar = jsonReview.getString("avatar");
	
				//构造一个对象
				review = new Review(content, score, uid, src, picid, ctime, nick, avatar);
				//将一个个对象放入到list数组中
				reviews.add(review);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reviews;
	}
}
