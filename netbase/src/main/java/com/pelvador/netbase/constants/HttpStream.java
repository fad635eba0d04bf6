/*
 * Fetches a stream or replay URL by posting form fields to a remote endpoint on a new background
 * thread, parsing the JSON reply and reporting the outcome through ReqNewCallback. getDirectUrl
 * sends an id and expects code "200" with data.videourl.hls. getNewVideoUrl sends method=appvod
 * plus roomid and expects code "0" with the url of the first element of a data array. Both read
 * the body through convertStreamToString. Callbacks run on the worker thread, and an empty or null
 * roomid returns without any callback.
 */
package com.pelvador.netbase.constants;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpStream {

    /**
     * Both methods call these on their worker thread. An exception thrown inside OnSuccess is
     * caught by the same handler, so OnFail can then follow a successful call.
     */
    public interface ReqNewCallback {
        void OnSuccess(String url);

        void OnFail(String msg);
    }

    /**
     *  get直播流接口
     *
     */
    private static final String watch_direct_hls_url = "http://open.stream-config.example/config/watch-server";
    private static final String watch_playback_hls_url="http://hls.stream-vod.example/api/hlsvod";

    public static void getDirectUrl(final String roomid, final ReqNewCallback callback) {
        if (TextUtils.isEmpty(roomid)) {
            return;
        }


        // Each request gets its own thread and its own DefaultHttpClient, so nothing is shared
        // between concurrent calls.
        new Thread() {
            public void run() {
                try {

                    HttpClient httpclient = new DefaultHttpClient();

                    HttpPost httpPost = new HttpPost(watch_direct_hls_url);
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                    NameValuePair pair = new BasicNameValuePair("id",
                            roomid);
                    nvps.add(pair);

                    // The pairs are sent form-urlencoded, so roomid "123" becomes the body
                    // "id=123".
                    httpPost.setEntity(new UrlEncodedFormEntity(nvps));
                    HttpResponse response = httpclient.execute(httpPost);

                    // 获取响应信息
                    HttpEntity entity = response.getEntity();

                    // A response with no entity calls OnFail with its status line.
                    if (entity != null) {

                        InputStream instreams = entity.getContent();
                        String str = convertStreamToString(instreams);
                        // A body that is not a JSON object throws here and ends in OnFail through
                        // the catch below.
                        JSONObject result = new JSONObject(str);

                        // 获取结果
                        String msg = result.getString("msg");
                        // On Android, getString coerces a numeric code such as 200 to "200", so a
                        // string or a number in the reply both match the check.
                        String code = result.getString("code");
                        if (code.equals("200")) {

                            JSONObject dataobj = result.getJSONObject("data");
                            JSONObject urlobj = dataobj.getJSONObject("videourl");
                            // optString yields "" when "hls" is absent, so OnSuccess can receive
                            // an empty URL rather than a failure.
                            final String hlsurl = urlobj.optString("hls");
                            Log.v("HttpStream", "直播HLS url ==" + hlsurl);
                            callback.OnSuccess(hlsurl);

                        } else {

                            callback.OnFail(msg);

                        }

                    } else {
                        callback.OnFail(response.getStatusLine().toString());
                    }

                } catch (Exception e) {
                    // getMessage can be null, so OnFail may receive null.
                    callback.OnFail(e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static void getNewVideoUrl(final String roomid, final ReqNewCallback callback) {
        if (TextUtils.isEmpty(roomid)) {
            return;
        }



        new Thread() {
            public void run() {
                try {

                    HttpClient httpclient = new DefaultHttpClient();

                    HttpPost httpPost=new HttpPost(watch_playback_hls_url);
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                    NameValuePair pair = new BasicNameValuePair("method",
                            "appvod");
                    nvps.add(pair);
                    NameValuePair pairId = new BasicNameValuePair("roomid", roomid);
                    nvps.add(pairId);


                    httpPost.setEntity(new UrlEncodedFormEntity(nvps));
                    HttpResponse response = httpclient.execute(httpPost);

                    // 获取响应信息
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {

                        InputStream instreams = entity.getContent();
                        String str = convertStreamToString(instreams);
                        JSONObject result = new JSONObject(str);

                        // 获取结果
                        String msg = result.getString("msg");
                        String code = result.getString("code");

                        // This endpoint signals success with code "0", unlike the "200" the
                        // live-stream endpoint uses.
                        if (code.equals("0")) {

                            JSONArray dataarry = result.getJSONArray("data");
                            // Only the first entry is used, and an empty array throws here, which
                            // is reported through OnFail.
                            JSONObject dataobj = dataarry.getJSONObject(0);
                            // getString throws when "url" is missing, so a missing replay URL
                            // fails instead of passing "" to OnSuccess.
                            final String url = dataobj.getString("url");

                            Log.v("HttpStream", "回放url ==" + url);
                            callback.OnSuccess(url);

                        } else {

                            callback.OnFail(msg);

                        }

                    } else {
                        callback.OnFail(response.getStatusLine().toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.OnFail(e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Reads the whole stream with the platform charset and closes it; each line gains a trailing
     * "\n". A failed read throws rather than returning part of the body.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {

            // readLine drops each line terminator and the loop appends "\n", so "a\r\nb" comes
            // back as "a\nb\n".
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

        } catch (IOException e) {
            // Both callers catch this as an Exception and pass its message to OnFail.
            throw new RuntimeException(e);
        } finally {
            try {

                // The reader wraps this stream and is never closed itself. Closing the stream
                // still releases the response content.
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
