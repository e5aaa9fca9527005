/*
 * A second activity model, filled only from JSON, that keeps status as an int and takes no picture
 * list. picActivesDecodeJson checks "errno", then reads all thirteen fields of each "data" element
 * with strict org.json getters, so any missing key or value that cannot be converted ends
 * decoding. plat is left 0 unless setPlat is called.
 */
package com.obnetro.woqu.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicActiveHost
	{
		private String topic;
		private String edate;
		private String sdate;
		private String description;
		private String displaydate;
		private int status;
		private int aid;
		private int astheme;
		private int displaymode;
		private int plat;
		private String titleshout;
		private String titlerank;
		private String titlenew;
		private String titleshouttimes;
		private List<String> urlPics;

		/**
		 * Returns null on a nonzero errno, otherwise one PicActiveHost per element of "data".
		 * Because every key is read strictly, a JSONException is printed and the partial list is
		 * returned, e.g. only the first two entries if the third lacks "titlenew", or an empty
		 * list if "errno" is missing.
		 */
		public static ArrayList<PicActiveHost> picActivesDecodeJson(JSONObject json)
		{
			ArrayList<PicActiveHost> actList = new ArrayList<PicActiveHost>();
			try
			{
				int errnoNum = json.getInt("errno");
				if (errnoNum != 0)
				{
					actList = null;
				}
				else
				{
					// A "data" value that is not an array throws ClassCastException here, which
					// the catch below does not handle.
					JSONArray array = (JSONArray) json.get("data");
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject object = array.getJSONObject(i);
						Log.d("单个活动", object.toString());
						String topic = object.getString("topic");
						String edate = object.getString("edate");
						String sdate = object.getString("sdate");
						String description = object.getString("description");
						String displaydate = object.getString("displaydate");
						int astheme = object.getInt("astheme");
						int aid = object.getInt("aid");
						// getInt accepts a number or a numeric string such as "1" but throws on
						// other text, whereas PicActive keeps status as a string.
						int status = object.getInt("status");
						int displaymode = object.getInt("displaymode");
						String titleshout=object.getString("titleshout");
						String titlerank=object.getString("titlerank");
						String titlenew=object.getString("titlenew");
						String titleshouttimes=object.getString("titleshouttimes");
						
						PicActiveHost actOne = new PicActiveHost(topic, edate, sdate, description,
								displaydate, status, aid, astheme, displaymode, titleshout,titlerank,titlenew,titleshouttimes);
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

		/**
		 * plat is not a parameter, so it stays 0 here.
		 */
		public PicActiveHost(String topic, String edate, String sdate, String description, String displaydate,
				int status, int aid, int astheme, int displaymode,String titleshout,String titlerank,String titlenew,String titleshouttimes)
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

		public int getStatus()
		{
			return status;
		}

		public void setStatus(int status)
		{
			this.status = status;
		}

		public int getAid()
		{
			return aid;
		}

		public void setAid(int aid)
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

		@Override
		public String toString()
		{
			// Uses the same "PicActive [" prefix as PicActive.toString and leaves out urlPics.
			return "PicActive [topic=" + topic + ", edate=" + edate + ", sdate=" + sdate + ", description="
					+ description + ", displaydate=" + displaydate + ", status=" + status + ", aid=" + aid
					+ ", astheme=" + astheme + ", displaymode=" + displaymode + ", plat=" + plat
					+   ", titleshout=" + titleshout + ", titlerank="
					+ titlerank + ", titlenew=" + titlenew + ", titleshouttimes=" + titleshouttimes +"]";
		}



	}
