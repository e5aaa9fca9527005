/*
 * Models one picture entry with its scores, ranking, timing and a map of prop counts, and offers
 * four static decoders that build such entries from different response shapes. Three of them walk
 * a list of entries and return an ArrayList, while tutuOnePicDecodeJson reads a single object
 * under "data" and returns one entry or null. Each decoder reads some keys with the throwing
 * getters and others through JsonGetUtil, and any JSONException ends parsing, keeping what was
 * built so far. A "prop" object, when present, is copied key by key into a fresh map for each
 * entry.
 */
package com.obnetro.woqu.entity;

import com.obnetro.woqu.util.JsonGetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class TuTuMyPic implements Serializable {
	/**
	 * These defaults apply only to instances made by the no-arg constructor; the decoders pass
	 * every field through the full constructor.
	 */
	private String uid = "";
	private String pic_id = "";
	private String aid = "";
	private String pic_url = "";

	/**
	 * score, rank, time_remain, defeat and isexpired are ints, while counts such as cmt_num and
	 * reviewnum stay strings as received.
	 */
	private int score = 0;
	private int rank = 0;
	private int time_remain = 0;
	private String cmt_num = "";
	private String reviewnum = "";
	private String ctime = "";
	private String topic = "";
	private String description = "";
	private String exptime = "";
	//带道具是个hashmap
	private HashMap<String, Integer> propIdNumMap = null;
	private String location;
	private int defeat;
	private String scored;
	private String my_score;
	private int isexpired;
	private String period;
	
	public TuTuMyPic(){
		
	}
	
	/**
	 * Stores the given map reference itself rather than a copy, so later changes to that map show
	 * through getPropIdNumMap.
	 */
	public TuTuMyPic(String uid, String pic_id, String aid, String pic_url,
			int score, int rank, int time_remain, String cmt_num,
			String reviewnum, String ctime, String topic, String description,
			String exptime, HashMap<String, Integer> propIdNumMap,String location, int defeat, String scored, String my_score, int isexpired, String period) {
		super();
		this.uid = uid;
		this.pic_id = pic_id;
		this.aid = aid;
		this.pic_url = pic_url;
		this.score = score;
		this.rank = rank;
		this.time_remain = time_remain;
		this.cmt_num = cmt_num;
		this.reviewnum = reviewnum;
		this.ctime = ctime;
		this.topic = topic;
		this.description = description;
		this.exptime = exptime;
		this.propIdNumMap = propIdNumMap;
		this.location = location;
		this.defeat = defeat;
		this.scored = scored;
		this.my_score = my_score;
		this.isexpired = isexpired;
		this.period = period;
	}
		
	/**
	 * Expects "data" to be an array whose elements each carry uid, pic_id, aid, pic_url, score,
	 * rank, cmt_num, time_remain, description, exptime, topic and ctime. A missing one, or a
	 * score, rank or time_remain that cannot be read as an int, throws and stops the loop, leaving
	 * only earlier entries in the list.
	 */
	public static ArrayList<TuTuMyPic> tuTuPicsDecodeJson(JSONObject json){
		ArrayList<TuTuMyPic> tuPicMyList = new ArrayList<TuTuMyPic>();
		
		// These locals are shared across loop iterations, but each iteration reassigns every one
		// before building an entry, so no value carries over from the previous element.
		String uid = "";
		String pic_id = "";
		String aid = "";
		String pic_url = "";
		
		int score = 0;
		int rank = 0;
		int time_remain = 0;
		String cmt_num = "";
		String reviewnum = "";
		String ctime = "";
		String topic = "";
		String description = "";
		String exptime = "";
		String location = "";
		String scored = "";
		String my_score = "";
		String period = "";
		int defeat = 0;
		int isexpired = 0;
		HashMap<String, Integer> propIdMap = null;
		
		try {
			//获取data下面的JSonArray
			JSONArray jsonTuPicArray = json.getJSONArray("data");
			for(int i = 0; i < jsonTuPicArray.length(); i++){
				//取出第i个jsonTutu
				JSONObject jsonTuPic = jsonTuPicArray.getJSONObject(i);
				 uid = jsonTuPic.getString("uid");
				 pic_id = jsonTuPic.getString("pic_id");
				 aid = jsonTuPic.getString("aid");
				 pic_url = jsonTuPic.getString("pic_url");
				 
				 score = jsonTuPic.getInt("score");
				 rank = jsonTuPic.getInt("rank");
				 cmt_num = jsonTuPic.getString("cmt_num");
				 time_remain = jsonTuPic.getInt("time_remain");
				 description = jsonTuPic.getString("description");
				 exptime = jsonTuPic.getString("exptime");
				 topic = jsonTuPic.getString("topic");
				 ctime = jsonTuPic.getString("ctime");
				 
				 // A fresh map for each element, so entries never share one prop map; it stays
				 // empty unless "prop" holds an object.
				 propIdMap = new HashMap<String, Integer>();
				 
				 //解析可能出现的字段
				 location = JsonGetUtil.getString(jsonTuPic, "location");
				 reviewnum = JsonGetUtil.getString(jsonTuPic, "reviewnum");
				 scored = JsonGetUtil.getString(jsonTuPic, "scored");
				 my_score = JsonGetUtil.getString(jsonTuPic, "my_score");
				 period = JsonGetUtil.getString(jsonTuPic, "period");
								 
				 defeat = JsonGetUtil.getInt(jsonTuPic, "defeat");
				 isexpired = JsonGetUtil.getInt(jsonTuPic, "isexpired");
				 
				 
				 // isNull is true both for a missing key and for an explicit JSON null. After
				 // that, only prop text beginning with "{" is read as an object, and anything else
				 // leaves the map empty.
				 if(!jsonTuPic.isNull("prop")){
					 String propIdString = jsonTuPic.getString("prop");
					if (propIdString.startsWith("{")) {
						// 有道具
						JSONObject propIdObject = jsonTuPic.getJSONObject("prop");
						Iterator iter = propIdObject.keys();

						while (iter.hasNext()) {
							String propType = iter.next().toString();
							// Each count must read as an int; e.g. {"a":2,"b":1} yields a→2 and
							// b→1, while a non-numeric count throws and drops this entry and every
							// later one.
							int propNum = propIdObject.getInt(propType);
							propIdMap.put(propType, propNum);
						}
					}				 
				 }				 
				 TuTuMyPic 	tuPicOne = new TuTuMyPic(uid, pic_id, aid, pic_url, score, rank, time_remain, cmt_num, reviewnum, ctime, topic, description, exptime, propIdMap, location, defeat, scored, my_score, isexpired, period);
				 tuPicMyList.add(tuPicOne);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tuPicMyList;		
	}
	
	/**
	 * Same list shape as tuTuPicsDecodeJson, but reviewnum and location are checked with has()
	 * before reading, and time_remain is not taken from the input.
	 */
	public static ArrayList<TuTuMyPic> tuTuHallDecodeJson(JSONObject json){
		ArrayList<TuTuMyPic> tuPicMyList = new ArrayList<TuTuMyPic>();
		
		String uid = "";
		String pic_id = "";
		String aid = "";
		String pic_url = "";
		
		int score = 0;
		int rank = 0;
		int time_remain = 0;
		String cmt_num = "";
		String reviewnum = "";
		String ctime = "";
		String topic = "";
		String description = "";
		String exptime = "";
		String location = "";
		String scored = "";
		String my_score = "";
		String period = "";
		int defeat = 0;
		int isexpired = 0;	
		
		HashMap<String, Integer> propIdMap = null;
		
		try {
			//获取data下面的JSonArray
			JSONArray jsonTuPicArray = json.getJSONArray("data");
			for(int i = 0; i < jsonTuPicArray.length(); i++){
				//取出第i个jsonTutu
				JSONObject jsonTuPic = jsonTuPicArray.getJSONObject(i);
				
				 uid = jsonTuPic.getString("uid");
				 pic_id = jsonTuPic.getString("pic_id");
				 aid = jsonTuPic.getString("aid");
				 pic_url = jsonTuPic.getString("pic_url");
				 
				 score = jsonTuPic.getInt("score");
				 rank = jsonTuPic.getInt("rank");
				 // Only an absent key takes the empty-string branch; a key present with any value
				 // goes to getString.
				 if (jsonTuPic.has("reviewnum")) {
					 reviewnum =  jsonTuPic.getString("reviewnum");
				 } else {
					 reviewnum = "";
				 }
				 cmt_num = jsonTuPic.getString("cmt_num");
				 // Forced to zero for every hall entry, whatever the element contains.
				 time_remain = 0;
				 description = jsonTuPic.getString("description");
				 exptime = jsonTuPic.getString("exptime");
				 topic = jsonTuPic.getString("topic");
				 ctime = jsonTuPic.getString("ctime");
				 
				 propIdMap = new HashMap<String, Integer>();
				 //解析可能出现的道具 {}
				 
				 if(!jsonTuPic.isNull("prop")){
					 String propIdString = jsonTuPic.getString("prop");
					if (propIdString.startsWith("{")) {
						// 有道具
						JSONObject propIdObject = jsonTuPic.getJSONObject("prop");
						Iterator iter = propIdObject.keys();

						while (iter.hasNext()) {
							String propType = iter.next().toString();
							int propNum = propIdObject.getInt(propType);
							propIdMap.put(propType, propNum);
						}
					}				 
				 }
				 
				 //解析可能出现的location
				 location = "";
				 if (jsonTuPic.has("location")) {
					 location =  jsonTuPic.getString("location");
				 }
				 scored = JsonGetUtil.getString(jsonTuPic, "scored");
				 my_score = JsonGetUtil.getString(jsonTuPic, "my_score");
				 period = JsonGetUtil.getString(jsonTuPic, "period");
				 
				 defeat = JsonGetUtil.getInt(jsonTuPic, "defeat");
				 isexpired = JsonGetUtil.getInt(jsonTuPic, "isexpired");
				 TuTuMyPic 	tuPicOne = new TuTuMyPic(uid, pic_id, aid, pic_url, score, rank, time_remain, cmt_num, reviewnum, ctime, topic, description, exptime, propIdMap, location, defeat, scored, my_score, isexpired, period);
				 tuPicMyList.add(tuPicOne);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tuPicMyList;		
	}
	
	/***
	 * 从tutuPic中返回的解析为图图大厅
	 */
	public static ArrayList<TuTuMyPic> tuTuHallDecodeFromTutuPic(JSONObject json, String topicThis){
		ArrayList<TuTuMyPic> tuPicMyList = new ArrayList<TuTuMyPic>();
		
		String uid = "";
		String pic_id = "";
		// Initialised to "0" and never reassigned below, so each entry from this decoder carries
		// aid "0".
		String aid = "0";
		String pic_url = "";
		
		int score = 0;
		int rank = 0;
		int time_remain = 0;
		String cmt_num = "";
		String reviewnum = "";
		String ctime = "";
		String topic = "";
		String description = "";
		String exptime = "";
		String location = "";
		String scored = "";
		String my_score = "";
		String period = "";
		int defeat = 0;
		int isexpired = 0;	
		
		HashMap<String, Integer> propIdMap = null;
		
		try {
			//获取data下面的JSonObject
			JSONObject jsonTuPicObj = json.getJSONObject("data");
			// The value is discarded, but the call still requires "total" to exist as an int.
			// Without it JSONException is thrown and an empty list is returned.
			jsonTuPicObj.getInt("total");
			
			JSONArray jsonTuPicArray = (JSONArray) jsonTuPicObj.get("pic_list");
			for(int i = 0; i < jsonTuPicArray.length(); i++){
				//取出第i个jsonTutu
				JSONObject jsonTuPic = jsonTuPicArray.getJSONObject(i);
				
				 // Unlike the other list decoders, uid goes through JsonGetUtil here, while
				 // pic_id, pic_url, score, rank, cmt_num, time_remain, description and ctime stay
				 // required.
				 uid = JsonGetUtil.getString(jsonTuPic, "uid");
				 pic_id = jsonTuPic.getString("pic_id");
				 pic_url = jsonTuPic.getString("pic_url");
				 
				 score = jsonTuPic.getInt("score");
				 rank = jsonTuPic.getInt("rank");
				 cmt_num = jsonTuPic.getString("cmt_num");
				 
				 time_remain = jsonTuPic.getInt("time_remain");
				 description = jsonTuPic.getString("description");
				 
				 // Both are reset for each element before their optional reads, so a missing key
				 // yields an empty string rather than the previous element's value.
				 location = "";
				 exptime = "";
				 if (jsonTuPic.has("location")) {
					 location =  jsonTuPic.getString("location");
				 }
				 if (jsonTuPic.has("exptime")) {
					 exptime =  jsonTuPic.getString("exptime");
				 }
				 reviewnum = JsonGetUtil.getString(jsonTuPic, "reviewnum");
				 ctime = jsonTuPic.getString("ctime");
				 
				 propIdMap = new HashMap<String, Integer>();
				 //解析可能出现的道具 {}
				 
				 if(!jsonTuPic.isNull("prop")){
					 String propIdString = jsonTuPic.getString("prop");
					if (propIdString.startsWith("{")) {
						// 有道具
						JSONObject propIdObject = jsonTuPic.getJSONObject("prop");
						Iterator iter = propIdObject.keys();

						while (iter.hasNext()) {
							String propType = iter.next().toString();
							int propNum = propIdObject.getInt(propType);
							propIdMap.put(propType, propNum);
						}
					}				 
				 }
				 
				 
				 scored = JsonGetUtil.getString(jsonTuPic, "scored");
				 my_score = JsonGetUtil.getString(jsonTuPic, "my_score");
				 period = JsonGetUtil.getString(jsonTuPic, "period");
				 defeat = JsonGetUtil.getInt(jsonTuPic, "defeat");
				 isexpired = JsonGetUtil.getInt(jsonTuPic, "isexpired");
				 // topic is passed as an empty string; the element's own topic key is not read in
				 // this decoder.
				 TuTuMyPic 	tuMyPicOne = new TuTuMyPic(uid, pic_id, aid, pic_url, score, rank, time_remain, cmt_num, reviewnum, ctime, "", description, exptime, propIdMap, location, defeat, scored, my_score, isexpired, period);
				 tuPicMyList.add(tuMyPicOne);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tuPicMyList;		
	}
	
	/***
	 * 只解析一张图图的信息
	 */
	public static TuTuMyPic tutuOnePicDecodeJson(JSONObject json){
		TuTuMyPic tuPicOne = null;
		
		String uid = "";
		String pic_id = "";
		String aid = "";
		String pic_url = "";
		
		int score = 0;
		int rank = 0;
		int time_remain = 0;
		String cmt_num = "";
		String reviewnum = "";
		String ctime = "";
		String topic = "";
		String description = "";
		String exptime = "";
		String location = "";
		String scored = "";
		String my_score = "";
		String period = "";
		int defeat = 0;
		int isexpired = 0;
		
		HashMap<String, Integer> propIdMap = null;
		
		try {
			//获取data下面的JSonObject
			JSONObject jsonTuPic = json.getJSONObject("data");
				//取出data里面的内容
				
				 uid = JsonGetUtil.getString(jsonTuPic, "uid");
				 pic_id = JsonGetUtil.getString(jsonTuPic, "pic_id");
				 aid = JsonGetUtil.getString(jsonTuPic, "aid");
				 pic_url = JsonGetUtil.getString(jsonTuPic, "pic_url");
				 
				 score = JsonGetUtil.getInt(jsonTuPic, "score");
				 rank = JsonGetUtil.getInt(jsonTuPic, "rank");
				 cmt_num = JsonGetUtil.getString(jsonTuPic, "cmt_num");
				 time_remain = JsonGetUtil.getInt(jsonTuPic, "time_remain");
				 JsonGetUtil.getString(jsonTuPic, "crttime");
				 
				 description = JsonGetUtil.getString(jsonTuPic, "description");
				 exptime = JsonGetUtil.getString(jsonTuPic, "exptime");
				 topic = JsonGetUtil.getString(jsonTuPic, "topic");
				 ctime = JsonGetUtil.getString(jsonTuPic, "ctime");
				 
				 propIdMap = new HashMap<String, Integer>();
				 if(!jsonTuPic.isNull("prop")){
					 String propIdString = jsonTuPic.getString("prop");
					if (propIdString.startsWith("{")) {
						// 有道具
						JSONObject propIdObject = jsonTuPic.getJSONObject("prop");
						Iterator iter = propIdObject.keys();

						while (iter.hasNext()) {
							String propType = iter.next().toString();
							int propNum = propIdObject.getInt(propType);
							propIdMap.put(propType, propNum);
						}
					}				 
				 }
				 
				 
				 reviewnum = JsonGetUtil.getString(jsonTuPic, "reviewnum");
				 scored = JsonGetUtil.getString(jsonTuPic, "scored");
				 my_score = JsonGetUtil.getString(jsonTuPic, "my_score");
				 period = JsonGetUtil.getString(jsonTuPic, "period");
																 
				 defeat = JsonGetUtil.getInt(jsonTuPic, "defeat");
				 isexpired = JsonGetUtil.getInt(jsonTuPic, "isexpired");
				 
				 //解析可能出现的location
				 location = "";
				 if (jsonTuPic.has("location")) {
					 location =  jsonTuPic.getString("location");
				 }
				 tuPicOne = new TuTuMyPic(uid, pic_id, aid, pic_url, score, rank, time_remain, cmt_num, reviewnum, ctime, topic, description, exptime, propIdMap, location, defeat, scored, my_score, isexpired, period);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null only if an exception skipped the constructor call above.
		return tuPicOne;		
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getPic_id() {
		return pic_id;
	}
	public void setPic_id(String pic_id) {
		this.pic_id = pic_id;
	}
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getTime_remain() {
		return time_remain;
	}
	public void setTime_remain(int time_remain) {
		this.time_remain = time_remain;
	}
	public String getCmt_num() {
		return cmt_num;
	}
	public void setCmt_num(String cmt_num) {
		this.cmt_num = cmt_num;
	}
	public String getReviewnum() {
		return reviewnum;
	}
	public void setReviewnum(String reviewnum) {
		this.reviewnum = reviewnum;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getExptime() {
		return exptime;
	}
	public void setExptime(String exptime) {
		this.exptime = exptime;
	}
	/**
	 * Returns the stored map itself, so a caller that modifies it changes this entry's props. It
	 * is null for an instance made with the no-arg constructor until a map is set.
	 */
	public HashMap<String, Integer> getPropIdNumMap() {
		return propIdNumMap;
	}
	public void setPropIdNumMap(HashMap<String, Integer> propIdNumMap) {
		this.propIdNumMap = propIdNumMap;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public int getDefeat() {
		return defeat;
	}
	public void setDefeat(int defeat) {
		this.defeat = defeat;
	}
	public String getScored() {
		return scored;
	}
	public void setScored(String scored) {
		this.scored = scored;
	}
	public String getMy_score() {
		return my_score;
	}
	public void setMy_score(String my_score) {
		this.my_score = my_score;
	}
	public int getIsexpired() {
		return isexpired;
	}
	public void setIsexpired(int isexpired) {
		this.isexpired = isexpired;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}

	@Override
	public String toString() {
		return "TuTuMyPic{" +
				"uid='" + uid + '\'' +
				", pic_id='" + pic_id + '\'' +
				", aid='" + aid + '\'' +
				", pic_url='" + pic_url + '\'' +
				", score=" + score +
				", rank=" + rank +
				", time_remain=" + time_remain +
				", cmt_num='" + cmt_num + '\'' +
				", reviewnum='" + reviewnum + '\'' +
				", ctime='" + ctime + '\'' +
				", topic='" + topic + '\'' +
				", description='" + description + '\'' +
				", exptime='" + exptime + '\'' +
				", propIdNumMap=" + propIdNumMap +
				", location='" + location + '\'' +
				", defeat=" + defeat +
				", scored='" + scored + '\'' +
				", my_score='" + my_score + '\'' +
				", isexpired=" + isexpired +
				", period='" + period + '\'' +
				'}';
	}
}
