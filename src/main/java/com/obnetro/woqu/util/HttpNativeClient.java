/*
 * Runs HTTP GET and POST requests on the application's executorService and hands each parsed JSON
 * response back through a callback posted to mHandler. Two client stacks are used: the Apache
 * DefaultHttpClient paths read the body with convertStreamToString, and the HttpURLConnection
 * paths copy raw bytes and decode them as UTF-8 with 20-second timeouts. Every request carries the
 * header built by getUserAgent, and the POST methods also send the cookie string stored in the
 * default shared preferences. A callback fires only when the body parses as a JSONObject; on any
 * caught exception the stack trace is printed and the caller is never called back.
 */
package com.obnetro.woqu.util;

import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.config.TutuPicConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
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

public class HttpNativeClient {
	/**
	 * Appended after every line in convertStreamToString, so bodies read that way end with the
	 * platform line separator.
	 */
	public final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * new Handler() binds to the Looper of the thread that constructs this client and throws if
	 * that thread has none; build the client on the main thread to get callbacks there.
	 */
	private android.os.Handler mHandler = new Handler();
	/**
	 * Connect and read timeout in milliseconds (20 s), applied only to the HttpURLConnection
	 * requests.
	 */
	public final int TIME_OUT_MILL = 20000;
	/**
	 * Overwritten with the raw body by each HttpGet on this instance, from a worker thread, so the
	 * JSON error log can show the text that failed to parse.
	 */
	String lastResponseBody;

	/**
	 * Returns a fresh instance on every call, so each caller gets its own Handler and its own
	 * lastResponseBody.
	 */
	public static HttpNativeClient getInstance() {
		return new HttpNativeClient();
	}

	/**
	 * Invoked on mHandler's thread with the parsed response; the GET methods have no failure
	 * callback.
	 */
	public interface HttpNativeGetCallBack {
		public void HttpGetCallBackSuccess(JSONObject json);
	}

	public void HttpGet(BaseApplication mApplication, final String url,
			final HttpNativeGetCallBack callback) {
		// The request runs on the executor, so this method returns as soon as the task is queued.
		mApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				httpGet.setHeader("User-Agent", getUserAgent());
				try {
					// The status code is not examined; whatever body comes back is read and
					// parsed.
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream is = httpResponse.getEntity().getContent();
					String jsonString = convertStreamToString(is);
					lastResponseBody = jsonString;
					System.out.println("HttpNativeGet返回，url：  " + url + "  返回:"+ jsonString);
					// A body that is not a JSON object, such as an HTML page or empty text, throws
					// here, skips the callback and logs the stored body.
					final JSONObject json = new JSONObject(jsonString);
					
					// Posting moves the callback onto the Handler's thread so callers can update
					// UI from it.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.HttpGetCallBackSuccess(json);
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e("json获取错误，字符串是", lastResponseBody);
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Same asynchronous contract as HttpGet, but through HttpURLConnection with explicit timeouts
	 * and a UTF-8 decode of the raw bytes.
	 */
	public void getHttpUrlConnData(final BaseApplication mApplication,
			final String url, final HttpNativeGetCallBack callback) {
		mApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				InputStream is = null;
				ByteArrayOutputStream dis = null;
				URL realUrl = null;
				HttpURLConnection conn = null;
				try {
					realUrl = new URL(url);
					Log.e("realUrl",realUrl+"");
					//创建http连接
					conn = (HttpURLConnection) realUrl.openConnection();
					// 设置通用的请求属性
					conn.setRequestProperty("accept", "*/*");
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("User-Agent", getUserAgent());
					// A GET with no request body: output disabled, input enabled.
					conn.setDoOutput(false);
					conn.setDoInput(true);
					conn.setConnectTimeout(TIME_OUT_MILL);
					conn.setReadTimeout(TIME_OUT_MILL);

					//获取流
					is = conn.getInputStream();
					dis = new ByteArrayOutputStream();

					// Copies the stream in 1 KB chunks; writing only realRead bytes means a short
					// final read of, say, 300 bytes adds just those 300.
					int realRead = 0;
					byte[] buff = new byte[1024];
					while ((realRead = is.read(buff)) != -1) {
						dis.write(buff, 0, realRead);
					}
					// Decoding the full buffer at once keeps multi-byte UTF-8 characters that
					// straddle a chunk boundary intact; trim drops surrounding whitespace before
					// parsing.
					final String data = new String(dis.toByteArray(), "UTF-8").trim();
					System.out.println("realUrl: "+realUrl +" @@@@@data: "+data);
					//关闭流
					if (dis != null) {
						// The buffer is closed and the connection dropped before parsing, so a
						// JSONException below finds them already released.
						dis.close();
						dis = null;
					}
					//关闭连接
					if(conn != null){
						conn.disconnect();
						conn =null;
					}
					final JSONObject json = new JSONObject(data);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.HttpGetCallBackSuccess(json);
						}
					});
					return;
				} catch (MalformedURLException e) {
					// Each failure branch logs the URL and falls through to return without calling
					// back.
					Log.e("url", url);
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					Log.e("url", url);
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("IOException,url", url);
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}

		});
	}
	
	/**
	 * Follows the same steps as getHttpUrlConnData except that the response body is not printed.
	 */
	public void getHttpUrlUTF8Data(final BaseApplication mApplication,
			final String url, final HttpNativeGetCallBack callback) {
		mApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				InputStream is = null;
				ByteArrayOutputStream dis = null;
				URL realUrl = null;
				HttpURLConnection conn = null;
				try {
					realUrl = new URL(url);
					URLEncoder.encode(url,"UTF-8");
					Log.e("realUrl","realUrl"+realUrl);
					conn = (HttpURLConnection) realUrl.openConnection();
					// 设置通用的请求属性
					conn.setRequestProperty("accept", "*/*");
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("User-Agent", getUserAgent());
					conn.setDoOutput(false);
					conn.setDoInput(true);
					conn.setConnectTimeout(TIME_OUT_MILL);
					conn.setReadTimeout(TIME_OUT_MILL);

					is = conn.getInputStream();
					dis = new ByteArrayOutputStream();

					int realRead = 0;
					byte[] buff = new byte[1024];
					while ((realRead = is.read(buff)) != -1) {
						dis.write(buff, 0, realRead);
					}
					final String data = new String(dis.toByteArray(), "UTF-8").trim();
					if (dis != null) {
						dis.close();
						dis = null;
					}
					if(conn != null){
						conn.disconnect();
						conn =null;
					}
					final JSONObject json = new JSONObject(data);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.HttpGetCallBackSuccess(json);
						}
					});
					return;
				} catch (MalformedURLException e) {
					Log.e("url", url);
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					Log.e("url", url);
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("IOException,url", url);
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}

		});
	}
	
	/**
	 * GET with only the User-Agent header set; nvps go into the query string, UTF-8 encoded.
	 * Response handling matches HttpGet.
	 */
	public void httpGetWithNvps(final BaseApplication mApplication,
			final String url,final List<NameValuePair> nvps ,final HttpNativeGetCallBack callback) {
		// The query string is built on the worker thread just before the request is sent.
		mApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(nvps, "UTF-8"));
				// Unlike the POST methods, no Cookie header is sent.
				httpGet.setHeader("User-Agent", getUserAgent());
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream is = httpResponse.getEntity().getContent();
					String jsonString = convertStreamToString(is);
					Log.e("getWithNVPs服务器返回", jsonString);
					final JSONObject json = new JSONObject(jsonString);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.HttpGetCallBackSuccess(json);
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

	public interface HttpPostCallBack {
		public void HttpPostCallBackSuccess(JSONObject json);
	}

	/**
	 * POSTs nvps as a UTF-8 form body, attaching the stored cookie when there is one, and calls
	 * back with the parsed JSON on mHandler's thread.
	 */
	public void HttpPost(final BaseApplication mApplication, final String url,
			final List<NameValuePair> nvps, final HttpPostCallBack callback) {
		mApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				// The cookie is read afresh on each call; the empty default means no Cookie header
				// is set.
				String cookie = PreferenceManager.getDefaultSharedPreferences(mApplication.getApplicationContext()).getString("cookie", "");
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				if (cookie.length() > 0) {
					httpPost.setHeader("Cookie", cookie);
				}
				try {
					httpPost.setHeader("User-Agent", getUserAgent());
					// Pairs are encoded as name=value joined by &, percent-escaped in UTF-8, so
					// a=1 and b=x y become a=1&b=x+y.
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					InputStream is = httpResponse.getEntity().getContent();
					final String jsonString = convertStreamToString(is);
					Log.e("post服务器返回", jsonString);
					final JSONObject json = new JSONObject(jsonString);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.HttpPostCallBackSuccess(json);
							// The body is logged again after the callback returns.
							Log.e("jsonString", jsonString);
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
	 * Sends the same request as HttpPost; the only difference is that the callback runnable does
	 * not log the body afterwards.
	 */
	public void HttpPostNewTopic(final BaseApplication mApplication, final String url,
			final List<NameValuePair> nvps, final HttpPostCallBack callback) {
		mApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				String cookie = PreferenceManager.getDefaultSharedPreferences(mApplication.getApplicationContext()).getString("cookie", "");
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				if (cookie.length() > 0) {
					httpPost.setHeader("Cookie", cookie);
				}
				try {
					httpPost.setHeader("User-Agent", getUserAgent());
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							"UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					InputStream is = httpResponse.getEntity().getContent();
					String jsonString = convertStreamToString(is);
					Log.e("post服务器返回", jsonString);
					final JSONObject json = new JSONObject(jsonString);
					mHandler.post(new Runnable() {
						@Override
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
	 * Reads the whole stream line by line in the platform default charset; readLine strips each
	 * terminator and LINE_SEPARATOR is added back, so lines a and b come back as a, separator, b,
	 * separator. An IOException mid-read is swallowed and the text read so far is returned; the
	 * finally block closes the stream either way.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + LINE_SEPARATOR);
			}
		} catch (IOException e) {

		} finally {
			try {
				is.close();
			} catch (IOException e) {

			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds the User-Agent value from the app version string and the model, SDK and release
	 * constants, joined by commas.
	 */
	public String getUserAgent(){
		String agent = "";
		agent+="version:"+BaseApplication.visonStr+",model:"+TutuPicConstants.MODEL+",sdk:"+TutuPicConstants.SDK+",release"+TutuPicConstants.RELEASE;
		return agent;
	}
}
