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

	/**
	 * api 获取直播回放 播放地址
	 */
	private static final String watch_playback_hls_url = "http://openhls.vhou.net/api/hlsvod";
	
	/**
	 * api 获取直播 播放地址
	 */
	private static final String watch_direct_hls_url = "http://open.pelvador.com/config/watch-server";

	
	public interface ReqNewCallback {
		public void OnSuccess(String data);

		public void OnFail(String msg);
	}

	
	public static void rtmpWatchUrl(String roomid, final ReqNewCallback callback ){
		LiveParam.setStream_name(roomid);
		String url = "rtmp://ccopenrtmp.pelvador.com/pelvador/" + roomid;
		callback.OnSuccess(url);
	}
	
	/**
	 * 获取 播放地址请求
	 * @param roomid
	 * @param callback
	 */
	public static void getDirectUrl(final String roomid,
			final ReqNewCallback callback) {
		if (TextUtils.isEmpty(roomid)) {
			return;
		}

		
		
		LiveParam.setStream_name(roomid);
		
		
		new Thread() {
			public void run() {
				try {

					HttpClient httpclient = new DefaultHttpClient();// 初始化httpclient对象，初始化httppost请求对象头
					HttpPost post = new HttpPost(watch_direct_hls_url);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("id",roomid));
					// 添加键值对到post对象中
					post.setEntity(new UrlEncodedFormEntity(nvps));
					HttpResponse response = httpclient.execute(post);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instreams = entity.getContent();
						String str = convertStreamToString(instreams);
						JSONObject result = new JSONObject(str);
						String msg = result.getString("msg");
						String code = result.getString("code");
						if (code.equals("200")) {// 验证服务器成功
							JSONObject dataobj = result.getJSONObject("data");
							JSONObject urlobj = dataobj.getJSONObject("videourl");
							
							String hlsurl = urlobj.optString("hls");
							Log.v("HttpStream", "直播HLS url =="+hlsurl);
							callback.OnSuccess(hlsurl);
						} else {
							callback.OnFail(msg);
						}

					}
				} catch (Exception e) {
					callback.OnFail(e.getMessage());
					e.printStackTrace();
				}

			}
		}.start();
	}
	

	/**
	 * 获取新的 回放地址请求
	 * @param roomid
	 * @param callback
	 */
	public static void getNewVideoUrl(final String roomid,
			final ReqNewCallback callback) {
		if (TextUtils.isEmpty(roomid)) {
			return;
		}

		LiveParam.setStream_name(roomid);
		new Thread() {
			public void run() {
				try {

					HttpClient httpclient = new DefaultHttpClient();// 初始化httpclient对象，初始化httppost请求对象头
					HttpPost post = new HttpPost(watch_playback_hls_url);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method", "appvod"));
					nvps.add(new BasicNameValuePair("roomid",roomid));
					
					// 添加键值对到post对象中
					post.setEntity(new UrlEncodedFormEntity(nvps));
					HttpResponse response = httpclient.execute(post);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instreams = entity.getContent();
						String str = convertStreamToString(instreams);
						JSONObject result = new JSONObject(str);
						String msg = result.getString("msg");
						String code = result.getString("code");
						if (code.equals("0")) {// 验证服务器成功
							JSONArray dataarry = result.getJSONArray("data");
							JSONObject urlobj = dataarry.getJSONObject(0);
							String url = urlobj.getString("url");
							Log.v("HttpStream", "回放url =="+url);
							callback.OnSuccess(url);
						} else {
							callback.OnFail(msg);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.OnFail(e.getMessage());
				}

			}
		}.start();
	}


	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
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
