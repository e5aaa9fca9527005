/*
 * Runs HTTP requests on the application's executorService and passes each JSON response to a
 * callback. Each of the three request methods creates a new DefaultHttpClient, reads the body with
 * convertStreamToString and parses it into a JSONObject. It then posts the callback through
 * mHandler. HttpGet sends the URL as given. httpGetWithNvps adds the pairs as a query string.
 * HttpPost sends them as a UTF-8 form body and attaches a cookie stored in the default
 * SharedPreferences. On any caught exception the stack trace is printed and the callback is never
 * called.
 */
package com.obnetro.woqu.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obnetro.woqu.base.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, so every
	 * callback runs on that thread.
	 */
	private static Handler mHandler = new Handler();
	
	/**
	 * Only HttpGet writes this field. It holds the body of the most recent HttpGet response on any
	 * thread, for the JSON error log.
	 */
	static String lastResponseBody;

	public static interface HttpGetCallBack{
		public void HttpGetCallBackSuccess(JSONObject json);
	}
	
	public static interface HttpPostCallBack{
		public void HttpPostCallBackSuccess(JSONObject json);
	}
	
	/**
	 * 使用HTTPGET来获取JSON字符串,在主线程回调转换后的JSON
	 * 
	 * @param url JSON字符串URL
	 */
	public static void HttpGet(BaseApplication mApplication,
			final String url, final HttpGetCallBack callback
			) {
		// The request runs off the caller's thread, and the method returns before the response
		// arrives.
		mApplication.executorService.submit(new Runnable() {
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				InputStream is;
				String jsonString = "";
				final JSONObject json;
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					is = httpResponse.getEntity().getContent();
					jsonString = convertStreamToString(is);

					lastResponseBody = jsonString;
					System.out.println("HttpGet返回，url：  " +url +"  返回:"+ jsonString);
					// A body that is not a JSON object, such as an HTML error page, throws
					// JSONException here before any callback is posted.
					json = new JSONObject(jsonString);
					mHandler.post(new Runnable() {
						public void run() {
							callback.HttpGetCallBackSuccess(json);
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					// Prints the last raw body kept in lastResponseBody, which helps when the server
					// returns something other than JSON.
					Log.e("json获取错误，字符串是",lastResponseBody);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 使用HTTPGET来获取JSON字符串,在主线程回调转换后的JSON
	 * 
	 * @param url JSON字符串URL
	 */
	public static void httpGetWithNvps(BaseApplication mApplication,
			final String url,final List<NameValuePair> nvps, final HttpPostCallBack callback) {
		// nvps are appended to url as its query string, UTF-8 encoded.
		mApplication.executorService.submit(new Runnable() {
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// With url ".../list?page=1" and the pair uid=7, the request goes to
				// ".../list?page=1&uid=7". Without a "?" in url, the pairs are joined with "?".
				HttpGet httpGet = new HttpGet(url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(nvps, "UTF-8"));
				InputStream is;
				String jsonString = "";
				final JSONObject json;
				try {
					
					HttpResponse httpResponse = httpClient.execute(httpGet);
					is = httpResponse.getEntity().getContent();
					jsonString = convertStreamToString(is);

					Log.e("getWithNVPs服务器返回",jsonString);
					json = new JSONObject(jsonString);
					mHandler.post(new Runnable() {
						public void run() {
							callback.HttpPostCallBackSuccess(json);
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 使用HTTPPost来获取JSON字符串,在主线程回调转换后的JSON
	 * 
	 * @param url			JSON字符串URL
	 * @param nvps			NameValuePairs
	 */
	public static void HttpPost(final BaseApplication mApplication, final String url, final List<NameValuePair> nvps, final HttpPostCallBack callback) {
		mApplication.executorService.submit(new Runnable() {
			public void run() {
				
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(mApplication.getApplicationContext());
				// An empty string stands for "no cookie", so the header is only sent when
				// something is stored under "cookie".
				String cookie = preferences.getString("cookie", "");
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				if(cookie.length()>0){
					httpPost.setHeader("Cookie", cookie);	
				}

				InputStream is;
				String jsonString = "";
				final JSONObject json;
				try {
					// An UnsupportedEncodingException from this constructor is an IOException, so
					// the IOException branch handles it.
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					is = httpResponse.getEntity().getContent();
					jsonString = convertStreamToString(is);

					Log.e("post服务器返回",jsonString);
					json = new JSONObject(jsonString);
					mHandler.post(new Runnable() {
						public void run() {
							callback.HttpPostCallBackSuccess(json);
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 将输入流按行读取并转换成字符串,读取结束后关闭流
	 */
	public static String convertStreamToString(InputStream is) {
		// Reads with the platform's default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops the line endings, so each line gets LINE_SEPARATOR appended. A
				// non-empty body therefore always ends with one, and an empty stream gives "".
				sb.append(line + LINE_SEPARATOR);
			}
		} catch (IOException e) {
		} finally {
			try {
				// An IOException in the middle of reading is ignored, and whatever was read so far
				// is returned. The stream is closed in either case.
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}
}
