/*
 * Holds one notification as five strings and turns a server JSON reply into a list of them.
 * NotificationMsgsDecodeJson reads "errno" first; a nonzero value yields null instead of a list,
 * otherwise each element of the "data" array is read key by key and passed to the five-argument
 * constructor.
 */
package com.obnetro.woqu.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMsg{
		/** 内容 */
		private String content;
		/** 通知的id */
		private String autoid;
		/** 是否已读 */
		private String read;
		/** 创建时间 */
		private String ctime;
		/** 头像*/
		private String pic_id;

		
		
		public String getPic_id() {
			return pic_id;
		}
		public void setPic_id(String pic_id) {
			this.pic_id = pic_id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getAutoid() {
			return autoid;
		}
		public void setAutoid(String autoid) {
			this.autoid = autoid;
		}
		public String getRead() {
			return read;
		}
		public void setRead(String read) {
			this.read = read;
		}
		public String getCtime() {
			return ctime;
		}
		public void setCtime(String ctime) {
			this.ctime = ctime;
		}
		
		
		public NotificationMsg(){
			
		}
		public NotificationMsg(String content, String autoid, String read,
				String ctime, String pic_id) {
			super();
			this.content = content;
			this.autoid = autoid;
			this.read = read;
			this.ctime = ctime;
			this.pic_id = pic_id;
		}
		@Override
		public String toString() {
			return "NotificationMsg{content='" + content + "', autoid='" + autoid
					+ "', read='" + read + "', ctime='" + ctime + "', pic_id='"
					+ pic_id + "'}";
		}
		
		/**
		 * Returns null when errno is nonzero, otherwise the decoded list. Any JSONException (a
		 * missing "errno", "data", or any of the five keys) is printed and ends the loop, so the
		 * caller gets the entries decoded before the bad one, e.g. only two if the third element
		 * lacks "pic_id", or an empty list if "errno" is missing.
		 */
		public static ArrayList<NotificationMsg> NotificationMsgsDecodeJson(JSONObject json){
			 ArrayList<NotificationMsg> notificationMsgList = new ArrayList<NotificationMsg>();
			try {
				int error = json.getInt("errno");
				if(error !=0 ){
				    notificationMsgList = null;
				}else{
				JSONArray array = json.getJSONArray("data");
				for(int i=0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					// Strict getString throws on a missing key, which is what stops the loop
					// above.
					String content = object.getString("content");
					String autoid = object.getString("autoid");
					String read = object.getString("read");
					String ctime = object.getString("ctime");
					String pic_id = object.getString("pic_id");
					NotificationMsg notificationMsg=new NotificationMsg( content,
							 autoid,  read,
							 ctime,  pic_id);
					notificationMsgList.add(notificationMsg);
				}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return notificationMsgList;
		}
	}
