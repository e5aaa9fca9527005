/*
 * Sends multipart HTTP POST uploads (an album picture with metadata, a review, a profile picture)
 * and hands the parsed JSON reply back through a callback. Each upload method builds its own
 * client, post and entity inside a task submitted to the application's executorService, so the
 * call returns before the request is made. The reply stream goes through convertStreamToString, is
 * parsed into a JSONObject and is posted to the shared static Handler, so the callback runs on
 * that Handler's thread. When one of the caught exceptions occurs, the error is only printed and
 * no callback fires.
 */
package com.obnetro.woqu.util;

import android.os.Handler;

import com.obnetro.woqu.base.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.james.mime4j.util.CharsetUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
    /**
     * Appended after every line read by convertStreamToString, including the last one.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public interface uploadAlbumCallback {
        void uploadAlbumSuccess(JSONObject data);
    }
    public interface uploadGroupAlbumCallback {
        void uploadGroupAlbumSuccess(JSONObject data);
    }
    public interface uploadGroupAvatarCallback {
        void uploadGroupAvatarSuccess(JSONObject data);
    }
    public interface uploadTalkerAvatarCallback {
        void uploadTalkerAvatarSuccess(JSONObject data);
    }

    public interface uploadFileCallback {
        void uploadFileSuccess(JSONObject data);
    }

    /**
     * Created by the no-argument constructor during class initialisation, so it is bound to the
     * Looper of whichever thread first initialises UploadUtil, and that thread must have a Looper.
     * Every success callback runs on that thread.
     */
    private static Handler mHandler = new Handler();

    /**
     * Returns at once, while the request runs on the executor. Parts sent: upfile only if picPath
     * is non-empty, and aid and desc (trimmed, UTF-8) only if non-empty. uid, timestamp, checksum
     * and loc (UTF-8) are always sent. Because of the equals checks, picPath, aid and description
     * must not be null.
     */
    public static void uploadAlbum(BaseApplication mApplication, final String picPath, final String requestURL, final String uid,
                                   final String aid, final String description,final String timestamp,
                                   final String checksum, final String location, final uploadAlbumCallback callback) {
        mApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                //获得客户端
                DefaultHttpClient httpClient = new DefaultHttpClient();
                //获得方法
                HttpPost httpPost = new HttpPost(requestURL);
                //容器
                final MultipartEntity reqEntity = new MultipartEntity();

                // FileBody only holds the File here; the file's bytes are read when execute writes
                // the request body.
                if (!picPath.equals("")) {
                    //创建文件实体
                    FileBody file = new FileBody(new File(picPath));
                    //加入容器中
                    reqEntity.addPart("upfile", file);
                }
                try {
                    if (!aid.equals("")) {
                    StringBody aids = new StringBody(aid);
                    reqEntity.addPart("aid", aids);
                    }
                    if (!description.equals("")) {
                    StringBody mdescription =new StringBody(description.trim(),
                            CharsetUtil.getCharset("UTF-8"));
                    reqEntity.addPart("desc", mdescription);
                    }
                    StringBody id =new StringBody(uid);
                    reqEntity.addPart("uid", id);
                    StringBody timestampThis =new StringBody(timestamp);
                    reqEntity.addPart("timestamp", timestampThis);
                    StringBody checksumThis =new StringBody(checksum);
                    reqEntity.addPart("checksum", checksumThis);
                    StringBody locationThis =new StringBody(location, CharsetUtil.getCharset("UTF-8"));
                    reqEntity.addPart("loc", locationThis);
                    //加入容器
                    httpPost.setEntity(reqEntity);

                    //客户端执行次方法
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    //返回的数据
                    InputStream is = httpResponse.getEntity().getContent();

                    //把返回的数据打印出来看一下
                    final String jsonString = UploadUtil.convertStreamToString(is);
                    System.out.println("Upload测试" + jsonString);

                    //jsonObject解析返回的数据
                    final JSONObject json = new JSONObject(jsonString);
                    //回调处理jsonobject
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.uploadAlbumSuccess(json);
                        }
                    });



                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Releases this call's own client. It runs after success and after the caught
                // failures alike, because none of the catch blocks returns.
                httpClient.getConnectionManager().shutdown();
            }
        });
    }

    /**
     * Same flow as uploadAlbum, but for a review. picid and uid are always sent, score only if
     * non-empty, and content, trimmed and UTF-8, only if non-empty. The timestamp and checksum go
     * under the short names t and ck rather than timestamp and checksum. The result is also
     * delivered through uploadAlbumCallback.
     */
    public static void uploadReview(BaseApplication mApplication, final String picid, final String requestURL, final String uid,
                                   final String score, final String content,final String timestamp,
                                   final String checksum, final uploadAlbumCallback callback) {
        mApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                //获得客户端
                DefaultHttpClient httpClient = new DefaultHttpClient();
                //获得方法
                HttpPost httpPost = new HttpPost(requestURL);
                //容器
                final MultipartEntity reqEntity = new MultipartEntity();

                try {
                    StringBody mpicid = new StringBody(picid);
                    reqEntity.addPart("picid", mpicid);
                    if (!score.equals("")) {
                    StringBody mscore = new StringBody(score);
                    reqEntity.addPart("score", mscore);
                    }
                    if (!content.equals("")) {
                    StringBody mcontent =new StringBody(content.trim(),
                            CharsetUtil.getCharset("UTF-8"));
                    reqEntity.addPart("content", mcontent);
                    }
                    StringBody id =new StringBody(uid);
                    reqEntity.addPart("uid", id);
                    StringBody timestampThis =new StringBody(timestamp);
                    reqEntity.addPart("t", timestampThis);
                    StringBody checksumThis =new StringBody(checksum);
                    reqEntity.addPart("ck", checksumThis);
                    //加入容器
                    httpPost.setEntity(reqEntity);

                    //客户端执行次方法
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    //返回的数据
                    InputStream is = httpResponse.getEntity().getContent();

                    //把返回的数据打印出来看一下
                    final String jsonString = UploadUtil.convertStreamToString(is);
                    System.out.println("Upload测试" + jsonString);

                    //jsonObject解析返回的数据
                    final JSONObject json = new JSONObject(jsonString);
                    //回调处理jsonobject
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.uploadAlbumSuccess(json);
                        }
                    });



                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                httpClient.getConnectionManager().shutdown();
            }
        });
    }

    /**
     * Reads the whole stream line by line with the platform default charset and rebuilds it with
     * LINE_SEPARATOR after each line. So a one-line body {"a":1} comes back as {"a":1} followed by
     * one separator, and an empty stream gives an empty string. An IOException during reading is
     * swallowed and the text read so far is returned. The stream is closed in every case.
     */
    public static String convertStreamToString(InputStream is) {

        //将流转换为字符串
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
     * Uploads a single picture with uid, t and ck; with an empty picPath it still posts the three
     * text fields, without a file part. Unlike the other two methods it catches every Exception,
     * so a runtime failure inside the task also ends with a printed trace, no callback and then
     * shutdown.
     */
    public static void uploadMyPic(BaseApplication mApplication, final String picPath, final String requestURL, final String uid,
                                    final String timestamp, final String checksum, final uploadAlbumCallback callback) {
        mApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                //获得客户端
                DefaultHttpClient httpClient = new DefaultHttpClient();
                //获得方法
                HttpPost httpPost = new HttpPost(requestURL);
                //容器
                final MultipartEntity reqEntity = new MultipartEntity();

                if (!picPath.equals("")) {
                    //创建文件实体
                    FileBody file = new FileBody(new File(picPath));
                    //加入容器中
                    reqEntity.addPart("upfile", file);
                }
                try {
                    StringBody id =new StringBody(uid);
                    reqEntity.addPart("uid", id);
                    StringBody timestampThis =new StringBody(timestamp);
                    reqEntity.addPart("t", timestampThis);
                    StringBody checksumThis =new StringBody(checksum);
                    reqEntity.addPart("ck", checksumThis);
                    //加入容器
                    httpPost.setEntity(reqEntity);

                    //客户端执行次方法
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    //返回的数据
                    InputStream is = httpResponse.getEntity().getContent();

                    //把返回的数据打印出来看一下
                    final String jsonString = UploadUtil.convertStreamToString(is);
                    System.out.println("Upload测试" + jsonString);

                    //jsonObject解析返回的数据
                    final JSONObject json = new JSONObject(jsonString);
                    //回调处理jsonobject
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.uploadAlbumSuccess(json);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                httpClient.getConnectionManager().shutdown();
            }
        });
    }

}
