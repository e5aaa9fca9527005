/*
 * Holds one photo entry of a contest, built mainly by tuTuPicsDecodeJson, which walks the
 * "pic_list" array under "data" and passes each element's fields to the full constructor. The
 * getters for location and ctime swap in fallback text when the stored value is absent, while the
 * other accessors return fields as stored. equals and hashCode both depend on pic_id alone, so
 * entries with the same id count as one in hashed or searched collections.
 */
package com.obnetro.woqu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动图片
 */
@SuppressWarnings({"serial" })
public class TuTuPic implements Serializable {
	private String pic_id; // 图片Id
	private String pic_url; // 图片路径
	private int score; // 评分
	private int rank; // 排名
	private int time_remain; // 剩余时间
	private String cmt_num; // 评论数
	private String scored; // 评分数
	private int my_score; // 我的评分
	// uid, exptime and bits are not set by the full constructor or by tuTuPicsDecodeJson, so they
	// stay 0 unless their setters are called.
	private int uid;
	private int defeat;
	private int exptime;
	private int bits;
	private String description; // 描述
	// Keys are the prop type names from the entry's "prop" object and values are their counts;
	// after decoding it is an empty map, not null, when "prop" is absent or not an object.
	private HashMap<String, Integer> propIdNumMap; // 道具Id与数量
	private int isexpired;
	private String period;
	private String location;
	// Expected to hold at least ten characters, because getCtime cuts characters 5 to 9 out of it.
	private String ctime;
	/**
	 * @category 判断参赛作品是否过期
	 */
	public int getIsexpired() {
		return isexpired;
	}
	public void setIsexpired(int isexpired) {
		this.isexpired = isexpired;
	}
	/**
	 * @category 获得图兔进行的第几期
	 */
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	
	/**
	 * 解析data中的pic_list字段
	 * 
	 * @param json
	 *            包含data字段的json对象
	 * @return 图兔作品的ArrayList
	 */
	public static ArrayList<TuTuPic> tuTuPicsDecodeJson(JSONObject json) {
		// Entries are appended as they are parsed, so if a JSONException is thrown partway the
		// caller gets the entries parsed before it, or an empty list.
		ArrayList<TuTuPic> tuPicList = new ArrayList<TuTuPic>();
		JSONObject jsonTuPic;
		try {
			jsonTuPic = json.getJSONObject("data");
			// The value is discarded; the call only makes the parse stop with an empty list when
			// "total" is missing or not numeric.
			jsonTuPic.getInt("total");
			JSONArray array = (JSONArray) jsonTuPic.get("pic_list");
			TuTuPic tuPicOne = null;
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String pic_id = object.getString("pic_id");
				String pic_url = object.getString("pic_url");
				int score = object.getInt("score");
				int rank = object.getInt("rank");
				String cmt_num = object.getString("cmt_num");
				String scored = object.getString("scored");
				int time_remain = object.getInt("time_remain");
				int my_score = object.getInt("my_score");
				String description = object.getString("description");
				int defeat = object.getInt("defeat");
				// location, period and ctime are optional and default to empty strings; every
				// other key read here is required, and a missing one aborts the rest of the list.
				String location = "";
				if (object.has("location")) {
					location = object.getString("location");
				}
				String period = "";
				String ctime = "";
				if (object.has("period")) {
					period = object.getString("period");
				}
				if (object.has("ctime")) {
					ctime = object.getString("ctime");
				}
				int isexpired = object.getInt("isexpired");
				HashMap<String, Integer> propIdMap = new HashMap<String, Integer> ();
				// isNull is true both for a missing key and for a JSON null, so either case leaves
				// propIdMap empty.
				if (!object.isNull("prop")) {
					String propIdString = object.getString("prop");
					// prop只有是json对象时才解析
					if (propIdString.startsWith("{")) {
						JSONObject propIdObject = object.getJSONObject("prop");
						Iterator iter = propIdObject.keys();
						while (iter.hasNext()) {
							String propType = iter.next().toString();
							// A non-numeric count throws and ends parsing of this and all later
							// entries.
							int propNum = propIdObject.getInt(propType);
							propIdMap.put(propType, propNum);
						}
					}
				}
				
				// The argument order differs from the field order: the map comes before
				// description, and period before isexpired.
				tuPicOne = new TuTuPic(pic_id, pic_url, score, rank, time_remain,
						cmt_num, scored, my_score, propIdMap, description,
						defeat, period, isexpired, location, ctime);
				tuPicList.add(tuPicOne);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tuPicList;
	}

	public TuTuPic() {

	}

	public TuTuPic(String pic_id, String pic_url, int score, int rank,
			int time_remain, String cmt_num, String scored, int my_score,
			HashMap<String, Integer> propIdNumMap, String description, 
			int defeat, String period, int isexpired, String location, String ctime) {
		this.pic_id = pic_id;
		this.pic_url = pic_url;
		this.score = score;
		this.rank = rank;
		this.time_remain = time_remain;
		this.cmt_num = cmt_num;
		this.scored = scored;
		this.my_score = my_score;
		this.propIdNumMap = propIdNumMap;
		this.description = description;
		this.defeat = defeat;
		this.period = period;
		this.isexpired = isexpired;
		this.location = location;
		this.ctime = ctime;
	}

	/**
	 * @category 获得用户上传照片的地点
	 * @return 照片的地点
	 */
	public String getLocation() {
		// Null, empty and the literal text "null" all count as no location and produce the
		// placeholder below.
		if (location != null && !location.equals("") && !location.equals("null")) {
			return location;
		}
		return "蓝星某处";
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getMy_score() {
		return my_score;
	}

	public void setMy_score(int my_score) {
		this.my_score = my_score;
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

	public String getScored() {
		return scored;
	}

	public void setScored(String scored) {
		this.scored = scored;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getDefeat() {
		return defeat;
	}

	public void setDefeat(int defeat) {
		this.defeat = defeat;
	}

	public int getExptime() {
		return exptime;
	}

	public void setExptime(int exptime) {
		this.exptime = exptime;
	}

	public int getBits() {
		return bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	public HashMap<String, Integer> getPropIdNumMap() {
		return propIdNumMap;
	}

	public void setPropIdNumMap(HashMap<String, Integer> propIdNumMap) {
		this.propIdNumMap = propIdNumMap;
	}

	@Override
	public String toString() {
		// ctime is left out of this text.
		return "TuTuPic [uid=" + uid + ", pic_id=" + pic_id + ", pic_url="
				+ pic_url + ", score=" + score + ", rank=" + rank
				+ ", time_remain=" + time_remain + ", cmt_num=" + cmt_num
				+ ", scored=" + scored + ", my_score=" + my_score + ", defeat="
				+ defeat + ", exptime=" + exptime + ", bits=" + bits
				+ ", description=" + description
				+ ", propIdNumMap=" + propIdNumMap 
				+ ", isexpired=" + isexpired + ", period=" + period
				+ ", location=" + location + "]";
	}

	@Override
	public boolean equals(Object o) {
		TuTuPic picThat = (TuTuPic) o;
		if (o != null) {
			// Only pic_id is compared, so two entries with the same id are equal even when their
			// score, rank or other fields differ.
			if (picThat.getPic_id().equals(pic_id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// 与equals保持一致, 按图片Id计算
		return pic_id != null ? pic_id.hashCode() : 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * 获得图片上传时间, 不含年份
	 */
	public String getCtime() {
		// Takes characters 5 to 9, so a value shaped like "YYYY-MM-DD hh:mm" yields "MM-DD"; a
		// non-empty value shorter than ten characters throws StringIndexOutOfBoundsException.
		if (ctime != null && !ctime.equals("")) {
			return ctime.substring(5, 10);
		}
		return "未知时间";
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
