package com.pelvador.netbase.constants;

import android.text.TextUtils;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.pelvador.netbase.utils.Md5Encode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播Http请求处理引擎
 *
 */
public class ZReqEngine {

	/**
	 * 开始直播 api
	 */
	private static final String start_url = "http://e.pelvador.com/sdk/v1/webinar/start";
	/**
	 * 结束直播 api
	 */
	private static final String stop_url = "http://e.pelvador.com/sdk/v1/webinar/stop";
	/**
	 * 直播获取观看地址 api
	 */
	private static final String watch_url = "http://e.pelvador.com/sdk/v1/webinar/watch";

	
	public interface ReqCallback {
		public void OnSuccess(String data);

		public void OnFail(String msg);
	}
	public interface FlashMsgListener {
		public void onFlash(String msg);
	}
	
	public static void start(final String id,final String app_key,final String app_secret_key,final String access_token,final ReqCallback callback ){
		if(TextUtils.isEmpty(id)||TextUtils.isEmpty(app_key)||TextUtils.isEmpty(app_key)){
			return;
		}
		new Thread(){
			public void run(){
				try {

					HttpClient httpclient = new DefaultHttpClient();// 初始化httpclient对象，初始化httppost请求对象头
					HttpPost post = new HttpPost(start_url);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("id",id));
					nvps.add(new BasicNameValuePair("app_key",app_key));
					nvps.add(new BasicNameValuePair("access_token",access_token));
					nvps.add(new BasicNameValuePair("app_secret_key",app_secret_key));
					nvps.add(new BasicNameValuePair("api_name","start"));
					
					 String param = "access_token"+access_token+"api_name"+"start"+"app_key"+app_key+"app_secret_key"+app_secret_key+"id"+id;
					 param = Md5Encode.getMD5(param);
					nvps.add(new BasicNameValuePair("sign",param ));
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
							callback.OnSuccess(dataobj.toString());
						} else {
							callback.OnFail(msg);
						}

					}
				} catch (Exception e) {
					callback.OnFail(e.getMessage());
					e.printStackTrace();
				}

			}
		}.start();;
	}
	
	public static void start2(final String id,final String app_key,final String app_secret_key,final String access_token,final ReqCallback callback ){
		if(TextUtils.isEmpty(id)||TextUtils.isEmpty(app_key)||TextUtils.isEmpty(app_key)){
			return;
		}
		 OkHttpClient mOkHttpClient = new OkHttpClient();
		 FormEncodingBuilder builder= new FormEncodingBuilder();
		 builder.add("id", id);
		 builder.add("app_key", app_key);
		 builder.add("access_token", access_token);
		 builder.add("app_secret_key", app_secret_key);
		 builder.add("api_name", "start");
		 String param = "access_token"+access_token+"api_name"+"start"+"app_key"+app_key+"app_secret_key"+app_secret_key+"id"+id;
		 param = Md5Encode.getMD5(param);
		 builder.add("sign", param);
		 Request request = new Request.Builder()
         		.url(start_url)
         		.post( builder.build())
         		.build();
		 
		 mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				callback.OnFail(arg1.getMessage());
				
			}
			@Override
			public void onResponse(Response arg0) throws IOException {
				try {
					String resultStr = arg0.body().string();
					JSONObject result = new JSONObject(resultStr);
					String msg = result.getString("msg");
					String code = result.getString("code");
					if (code.equals("200")) {// 验证服务器成功
						JSONObject dataobj = result.getJSONObject("data");
						callback.OnSuccess(dataobj.toString());
					} else {
						callback.OnFail(msg);
					}
				} catch (JSONException e) {
					callback.OnFail(e.getMessage());
					e.printStackTrace();
				}
			}
		});
		 
	}
	
	public static void stop(final String id,final String app_key,final String app_secret_key,final String access_token,final ReqCallback callback ){
		if(TextUtils.isEmpty(id)||TextUtils.isEmpty(app_key)||TextUtils.isEmpty(app_key)){
			return;
		}
		new Thread(){
			public void run(){
				try {

					HttpClient httpclient = new DefaultHttpClient();// 初始化httpclient对象，初始化httppost请求对象头
					HttpPost post = new HttpPost(stop_url);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("id",id));
					nvps.add(new BasicNameValuePair("app_key",app_key));
					nvps.add(new BasicNameValuePair("access_token",access_token));
					nvps.add(new BasicNameValuePair("app_secret_key",app_secret_key));
					nvps.add(new BasicNameValuePair("api_name","stop"));
					String param = "access_token"+access_token+"api_name"+"stop"+"app_key"+app_key+"app_secret_key"+app_secret_key+"id"+id;
					 param = Md5Encode.getMD5(param);
					nvps.add(new BasicNameValuePair("sign", param));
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
							callback.OnSuccess(msg);
						} else {
							callback.OnFail(msg);
						}

					}
				} catch (Exception e) {
					callback.OnFail(e.getMessage());
					e.printStackTrace();
				}

			}
		}.start();;
	}
	
	public static void watch(final String id,final String app_key,final String app_secret_key,final String name,final String email,final String pass,final ReqCallback callback ){
		if(TextUtils.isEmpty(id)||TextUtils.isEmpty(app_key)||TextUtils.isEmpty(app_key)){
			return;
		}
		new Thread(){
			public void run(){
				try {

					HttpClient httpclient = new DefaultHttpClient();// 初始化httpclient对象，初始化httppost请求对象头
					HttpPost post = new HttpPost(watch_url);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("id", id));
					nvps.add(new BasicNameValuePair("app_key", app_key));
					nvps.add(new BasicNameValuePair("app_secret_key", app_secret_key));
					nvps.add(new BasicNameValuePair("name", name));
					nvps.add(new BasicNameValuePair("email", email));
					nvps.add(new BasicNameValuePair("pass", pass));
					nvps.add(new BasicNameValuePair("api_name", "watch"));
					
					 
				String param = "api_namewatchapp_key"+app_key+"app_secret_key"+app_secret_key+"email"+email+"id"+id+"name"+name+"pass"+pass;
				 param = Md5Encode.getMD5(param);
					nvps.add(new BasicNameValuePair("sign", param));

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
							callback.OnSuccess(dataobj.toString());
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
	
	
	public static  String convertStreamToString(InputStream is) {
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
	/**
	 * 使用socket.io
	 */
	public class Attend {
		private String server;
		private String token;
		private FlashMsgListener docListener;
		private Socket mSocket;
		public Attend(String server, String token) {
			this.server=server;
			this.token=token;
		}

		public void setFlashMsgListener(FlashMsgListener l) {
			this.docListener = l;
		}
		
		public void attend() {
			if(TextUtils.isEmpty(server)||TextUtils.isEmpty(token)){
				return;
			}
			try {
				IO.Options options = new IO.Options();
				options.query = "token="+token;
				options.transports=new String[]{"websocket", "polling"};
				options.forceNew= true;
				mSocket =IO.socket(server,options);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return;
			}
			mSocket.on("flashMsg", flashMsg);
			mSocket.connect();
		}
		
		public void disAttend(){
			if(mSocket!=null&&mSocket.connected()){
				mSocket.off("flashMsg");
				mSocket.disconnect();
				mSocket=null;
			}
		}
		
		private Emitter.Listener flashMsg = new Emitter.Listener() {

			@Override
			public void call(final Object... args) {
				docListener.onFlash((String)args[0]);
			}
		};
		
	}
}
