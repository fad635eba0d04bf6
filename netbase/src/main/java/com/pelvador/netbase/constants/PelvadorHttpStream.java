/*
 * Resolves a room id into a playable stream address and hands it to a ReqNewCallback. rtmpWatchUrl
 * builds an rtmp address locally and answers at once. getDirectUrl and getNewVideoUrl each POST a
 * form to a fixed endpoint on a new thread, read the body with convertStreamToString, parse it as
 * JSON, and report either the extracted URL or an error text. All three record the room id through
 * LiveParam.setStream_name first. For the two network calls, OnSuccess and OnFail run on the
 * worker thread, not on the caller's thread.
 */
package com.pelvador.netbase.constants;

import android.text.TextUtils;
import android.util.Log;

import com.vinny.vinnylive.LiveParam;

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

public class PelvadorHttpStream {
	private static final String watch_direct_hls_url ="http://config.media-host.example/config/watch-server";
	private static final String watch_playback_hls_url ="http://hls.vod-host.example/api/hlsvod";

	/**
	 * Nothing is checked here, so a null or empty roomid still yields an address. For example,
	 * roomid "abc" gives the fixed live prefix ending in "/live/abc". OnSuccess runs before this
	 * method returns.
	 */
	public static void rtmpWatchUrl(String roomid,final  ReqNewCallback callback) {
		LiveParam.setStream_name(roomid);
		final String url = "rtmp://rtmp.media-host.example/live/"+ roomid;
		Log.v("*****************", " url === "+url);
		callback.OnSuccess(url);
	}

	public static void getDirectUrl(final String roomid,final  ReqNewCallback callback) {
		// An empty or null roomid returns without calling either callback method, so the caller
		// gets no answer at all.
		if (TextUtils.isEmpty(roomid))
			return;
		LiveParam.setStream_name(roomid);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost post = new HttpPost(watch_direct_hls_url);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("id", roomid));

					post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse response = httpclient.execute(post);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instreams = entity.getContent();
						String str = convertStreamToString(instreams);
						JSONObject result;
						result = new JSONObject(str);
						String msg = result.getString("msg");
						String code = result.getString("code");
						// Success is the string "200"; any other code sends the server's msg to
						// OnFail.
						if (code.equals("200")) {
							JSONObject dataobj = result.getJSONObject("data");
							JSONObject urlobj = dataobj.getJSONObject("videourl");
							// optString yields an empty string when the hls key is missing, so
							// OnSuccess can receive "" rather than a failure.
							String hlsurl = urlobj.optString("hls");
							Log.v("HttpStream", "直播HLS url ==" + hlsurl);
							callback.OnSuccess(hlsurl);
						} else {
							callback.OnFail(msg);
						}

					} else {
						callback.OnFail(response.getStatusLine().toString());
					}
				} catch (Exception e) {
					// Network errors, non-JSON bodies, missing msg, code or data keys, and the
					// RuntimeException thrown by convertStreamToString all end here and arrive as
					// the exception message, which may be null.
					callback.OnFail(e.getMessage());
					e.printStackTrace();
				}

			}

		};
		thread.start();

	}

	/**
	 * 获取回放地址
	 * 
	 * @param roomid   房间ID
	 * @param callback 请求回调
	 */
	public static void getNewVideoUrl(final String roomid, final ReqNewCallback callback) {
		if (TextUtils.isEmpty(roomid))
			return;
		LiveParam.setStream_name(roomid);

		Thread thread = new Thread() {
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost post = new HttpPost(watch_playback_hls_url);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method", "appvod"));
					nvps.add(new BasicNameValuePair("roomid", roomid));
					post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse response = httpclient.execute(post);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instreams = entity.getContent();
						String str = convertStreamToString(instreams);
						JSONObject result;
						result = new JSONObject(str);
						String msg = result.getString("msg");
						String code = result.getString("code");
						// Unlike getDirectUrl, this endpoint signals success with code "0".
						if (code.equals("0")) {
							JSONArray dataarry = result.getJSONArray("data");

							// Only the first entry of data is used. An empty array makes
							// getJSONObject(0) throw, and the catch below turns that into OnFail.
							String url = dataarry.getJSONObject(0).getString("url");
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

		};
		thread.start();
	}

	/**
	 * HTTP接口数据回调接口
	 */
	public interface ReqNewCallback {
		public void OnSuccess(String result);
		public void OnFail(String error);
	}

	/**
	 * Reads the stream line by line in the platform default charset and appends a newline after
	 * every line, so a body "a" returns "a\n". An IOException while reading becomes a
	 * RuntimeException, and the stream is closed in either case.
	 */
	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

}
