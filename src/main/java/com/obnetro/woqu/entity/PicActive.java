/*
 * Models one activity with its picture URLs, built from a Parcel, from server JSON, or as a single
 * shared empty object from getInstance. picActivesDecodeJson reads a list reply guarded by
 * "errno", and picActiveOneDecodeJson reads one bare activity object; both read "topic" with a
 * strict getter, read the rest through JsonGetUtil, and gather the "pic_list" strings into
 * urlPics. delact sends a signed delete request built from the login values in BaseApplication and
 * hands the reply's errno to an OnDelactBackLinstener. Instances order by aid.
 */
package com.obnetro.woqu.entity;

import android.os.Parcel;
import android.util.Log;

import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.JsonGetUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicActive implements Serializable, Comparable<PicActive>
{

	/**
	 * Created on the first getInstance call and returned by every later one; it comes from the
	 * private constructor, so all its fields start at their defaults.
	 */
	private static PicActive picActiveIst;
	private ArrayList<String> urlPics;
	private String topic;
	private String edate;
	private String sdate;
	private String description;
	private String displaydate;
	private String status;
	/**
	 * Boxed, so compareTo can delegate to Integer.compareTo; it stays null only on the getInstance
	 * object.
	 */
	private Integer aid;
	private int astheme;
	private int displaymode;
	private int plat;
	private String titleshout;
	private String titlerank;
	private String titlenew;
	/**
	 * This default survives only on the getInstance object, since both public constructors
	 * overwrite it.
	 */
	private String titleshouttimes = "分";
	private String pic_count;
	/**
	 * Only the Parcel constructor and setTotalPic set this; the JSON decoders leave it 0.
	 */
	private int totalPic;// 活动图片总数
	/** 获取是用户的id */
	private int uid;
	/** 创建时间 服务器时间 */
	private String ctime;

	/**
	 * @return uid
	 */
	public int getUid()
	{
		return uid;
	}

	public static PicActive getInstance()
	{
		if (picActiveIst == null)
			picActiveIst = new PicActive();
		return picActiveIst;
	}

	/**
	 * Leaves every field at its default, with aid null and urlPics null.
	 */
	private PicActive()
	{

	}

	/**
	 * Values are read in a fixed order (the string list, eleven strings, then five ints), because
	 * a Parcel carries no field names, so the data must have been written in exactly this order.
	 * uid, ctime and plat are not read, so they stay 0, null and 0.
	 */
	public PicActive(Parcel in)
	{
		urlPics = new ArrayList<String>();
		in.readStringList(urlPics);
		topic = in.readString();
		edate = in.readString();
		sdate = in.readString();
		description = in.readString();
		displaydate = in.readString();
		status = in.readString();
		titleshout = in.readString();
		titlerank = in.readString();
		titlenew = in.readString();
		titleshouttimes = in.readString();
		pic_count = in.readString();
		astheme = in.readInt();
		displaymode = in.readInt();
		plat = in.readInt();
		totalPic = in.readInt();
		aid = in.readInt();
	}

	/**
	 * picurl_list is stored by reference, so later changes to that list show through getUrlPics.
	 * plat and totalPic stay 0.
	 */
	public PicActive(String topic, String edate, String sdate, String description, String displaydate,
			String status, int aid, int astheme, int displaymode, String titleshout, String titlerank,
			String titlenew, String titleshouttimes, String pic_count, ArrayList<String> picurl_list, int uid,
			String ctime)
	{
		super();
		this.topic = topic;
		this.edate = edate;
		this.sdate = sdate;
		this.description = description;
		this.displaydate = displaydate;
		this.status = status;
		this.aid = aid;
		this.astheme = astheme;
		this.displaymode = displaymode;
		this.titleshout = titleshout;
		this.titlerank = titlerank;
		this.titlenew = titlenew;
		this.titleshouttimes = titleshouttimes;
		this.pic_count = pic_count;
		this.urlPics = picurl_list;
		this.uid = uid;
		this.ctime = ctime;
	}

	/**
	 * Returns null on a nonzero errno, otherwise one PicActive per element of "data". A
	 * JSONException is printed and the loop stops, so the list built so far is returned; it is
	 * empty if "errno" itself is missing.
	 */
	public static ArrayList<PicActive> picActivesDecodeJson(JSONObject json)
	{
		ArrayList<PicActive> actList = new ArrayList<PicActive>();
		try
		{
			int errnoNum = json.getInt("errno");
			if (errnoNum != 0)
			{
				actList = null;
			}
			else
			{
				// If "data" is not an array this cast throws ClassCastException, which the
				// JSONException catch does not handle.
				JSONArray array = (JSONArray) json.get("data");
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject object = array.getJSONObject(i);
					Log.d("单个活动", object.toString());
					// Only "topic" is read with the strict getter, so its absence throws and ends
					// decoding at this element.
					String topic = object.getString("topic");
					String edate = JsonGetUtil.getString(object, "edate");
					String sdate = JsonGetUtil.getString(object, "sdate");
					String description = JsonGetUtil.getString(object, "description");
					String displaydate = JsonGetUtil.getString(object, "displaydate");
					int astheme = JsonGetUtil.getInt(object, "astheme");
					String ctime = JsonGetUtil.getString(object, "ctime");
					int uid = JsonGetUtil.getInt(object, "uid");
					int aid = JsonGetUtil.getInt(object, "aid");
					String status = JsonGetUtil.getString(object, "status");
					int displaymode = JsonGetUtil.getInt(object, "displaymode");
					String titleshout = JsonGetUtil.getString(object, "titleshout");
					String titlerank = JsonGetUtil.getString(object, "titlerank");
					String titlenew = JsonGetUtil.getString(object, "titlenew");
					String titleshouttimes = JsonGetUtil.getString(object, "titleshouttimes");
					String pic_count = JsonGetUtil.getString(object, "pic_count");

					ArrayList<String> picUrls = new ArrayList<String>();
					// Without "pic_list" the activity still gets an empty, non-null URL list; the
					// branch below only logs.
					if (object.has("pic_list"))
					{
						JSONArray jsonArrayPic_list = object.getJSONArray("pic_list");

						for (int j = 0; j < jsonArrayPic_list.length(); j++)
						{
							// getString also turns a non-string array entry into its text form.
							picUrls.add(jsonArrayPic_list.getString(j));
						}
					}
					else
					{
						Log.e("没有pic list", "");
					}
					PicActive actOne = new PicActive(topic, edate, sdate, description, displaydate, status,
							aid, astheme, displaymode, titleshout, titlerank, titlenew, titleshouttimes,
							pic_count, picUrls, uid, ctime);
					actList.add(actOne);

				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return actList;
	}

	// 获取某个活动信息
	public static PicActive picActiveOneDecodeJson(JSONObject object)
	{
		PicActive act = null;
		try
		{
			String topic = object.getString("topic");
			String edate = JsonGetUtil.getString(object, "edate");
			String sdate = JsonGetUtil.getString(object, "sdate");
			String description = JsonGetUtil.getString(object, "description");
			String displaydate = JsonGetUtil.getString(object, "displaydate");
			int astheme = JsonGetUtil.getInt(object, "astheme");
			int aid = JsonGetUtil.getInt(object, "aid");
			String ctime = JsonGetUtil.getString(object, "ctime");
			int uid = JsonGetUtil.getInt(object, "uid");
			String status = JsonGetUtil.getString(object, "status");
			int displaymode = JsonGetUtil.getInt(object, "displaymode");
			String titleshout = JsonGetUtil.getString(object, "titleshout");
			String titlerank = JsonGetUtil.getString(object, "titlerank");
			String titlenew = JsonGetUtil.getString(object, "titlenew");
			String titleshouttimes = JsonGetUtil.getString(object, "titleshouttimes");
			String pic_count = JsonGetUtil.getString(object, "pic_count");

			ArrayList<String> picUrls = new ArrayList<String>();
			if (object.has("pic_list"))
			{
				JSONArray jsonArrayPic_list = object.getJSONArray("pic_list");

				for (int j = 0; j < jsonArrayPic_list.length(); j++)
				{
					picUrls.add(jsonArrayPic_list.getString(j));
				}
			}
			else
			{
				Log.e("没有pic list", "");
			}
			act = new PicActive(topic, edate, sdate, description, displaydate, status, aid, astheme,
					displaymode, titleshout, titlerank, titlenew, titleshouttimes, pic_count, picUrls,
					uid, ctime);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return act;
	}

	public String getTopic()
	{
		return topic;
	}

	public void setTopic(String topic)
	{
		this.topic = topic;
	}

	public String getEdate()
	{
		return edate;
	}

	public void setEdate(String edate)
	{
		this.edate = edate;
	}

	public String getSdate()
	{
		return sdate;
	}

	public void setSdate(String sdate)
	{
		this.sdate = sdate;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDisplaydate()
	{
		return displaydate;
	}

	public void setDisplaydate(String displaydate)
	{
		this.displaydate = displaydate;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public Integer getAid()
	{
		return aid;
	}

	public void setAid(Integer aid)
	{
		this.aid = aid;
	}

	public int getAstheme()
	{
		return astheme;
	}

	public void setAstheme(int astheme)
	{
		this.astheme = astheme;
	}

	public int getDisplaymode()
	{
		return displaymode;
	}

	public void setDisplaymode(int displaymode)
	{
		this.displaymode = displaymode;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public String getCtime()
	{
		return ctime;
	}

	public void setCtime(String ctime)
	{
		this.ctime = ctime;
	}

	public int getPlat()
	{
		return plat;
	}

	public void setPlat(int plat)
	{
		this.plat = plat;
	}

	public String getTitleshout()
	{
		return titleshout;
	}

	public void setTitleshout(String titleshout)
	{
		this.titleshout = titleshout;
	}

	public String getTitlerank()
	{
		return titlerank;
	}

	public void setTitlerank(String titlerank)
	{
		this.titlerank = titlerank;
	}

	public String getTitlenew()
	{
		return titlenew;
	}

	public void setTitlenew(String titlenew)
	{
		this.titlenew = titlenew;
	}

	public String getTitleshouttimes()
	{
		return titleshouttimes;
	}

	public void setTitleshouttimes(String titleshouttimes)
	{
		this.titleshouttimes = titleshouttimes;
	}

	public ArrayList<String> getUrlPics()
	{
		return urlPics;
	}

	public void setUrlPics(ArrayList<String> urlPics)
	{
		this.urlPics = urlPics;
	}

	public int getTotalPic()
	{
		return totalPic;
	}

	public void setTotalPic(int totalPic)
	{
		this.totalPic = totalPic;
	}

	@Override
	public int compareTo(PicActive another)
	{
		// Ascending by aid; throws NullPointerException if either aid is null, as on the
		// getInstance object.
		return this.getAid().compareTo(another.getAid());
	}

	public String getPic_count()
	{
		// Null or empty reads as "0", e.g. "" gives "0" and "12" gives "12"; toString still prints
		// the raw field.
		if (pic_count != null && !pic_count.equals(""))
		{
			return pic_count;
		}
		else
		{
			return "0";
		}
	}

	public void setPic_count(String pic_count)
	{
		this.pic_count = pic_count;
	}

	@Override
	public String toString()
	{
		return "PicActive [topic=" + topic + ", edate=" + edate + ", sdate=" + sdate + ", description="
				+ description + ", displaydate=" + displaydate + ", status=" + status + ", aid=" + aid
				+ ", astheme=" + astheme + ", displaymode=" + displaymode + ", plat=" + plat
				+ ", titleshout=" + titleshout + ", titlerank=" + titlerank + ", titlenew=" + titlenew
				+ ", titleshouttimes=" + titleshouttimes + ", pic_count=" + pic_count + ", urlPics="
				+ urlPics + ", totalPic=" + totalPic + "]";
	}

	/**
	 * 
	 * <p>Title:删除编号为aid的活动 </p>
	 * <p>Description: </p>
	 * @param aid
	 */
	public void delact(final int aid, final OnDelactBackLinstener onDelactBackLinstener)
	{
		// Runs only when both strUid and strUkey are set; otherwise it returns at once and the
		// listener is never called.
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null)
		{
			long current = System.currentTimeMillis();// 当前时间毫秒数
			// The timestamp is in whole seconds, e.g. 1234567 ms gives "1234".
			String strTime = String.valueOf(current / 1000);
			System.out.println("系统时间戳 " + strTime);
			// ck is the MD5 of the same seconds string followed by the user key, so t and ck must
			// both come from this strTime.
			String ck = MainActivity.MD5Encrypt(strTime + BaseApplication.strUkey);
			System.out.println("uid " + BaseApplication.strUid);
			String urlDeletePic = "http://a.example/tutu/delact?";
			// The base already ends in "?", so the query begins "?&t=".
			String urlDoDeletePic = urlDeletePic + "&t=" + strTime + "&ck=" + ck
					+ "&uid=" + BaseApplication.strUid + "&aid=" + aid;
			// The reply comes back through this callback, so delact returns before the listener
			// runs.
			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoDeletePic,
					new HttpNativeClient.HttpNativeGetCallBack()
					{
						@Override
						public void HttpGetCallBackSuccess(JSONObject json)
						{
							// {"errno":0}
							System.out.println("----------xx" + json.toString());
							// Starts at 1 so a reply without a readable "errno" reaches the
							// listener as a nonzero code.
							int error = 1;
							try
							{
								error = json.getInt("errno");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							onDelactBackLinstener.delactBack(error);
						}
					});
		}
	}

	/**
	 * Receives the delete reply's errno, or 1 when the reply has no readable "errno".
	 */
	public interface OnDelactBackLinstener
	{
		void delactBack(int errno);
	}
}
