/*
 * Wraps a signed HTTP API for starting, stopping and watching a webinar, plus a socket.io listener
 * for pushed messages. Each request method builds a form and adds a sign field: every key and
 * value concatenated in alphabetical key order, hashed with Md5Encode.getMD5. It posts the form
 * off the calling thread and parses the JSON reply. Code "200" goes to ReqCallback.OnSuccess; any
 * other code, a missing entity or an exception goes to OnFail, both invoked on a background
 * thread. The inner Attend class connects with a token and forwards flashMsg events to a
 * FlashMsgListener.
 */
package com.pelvador.netbase.constants;

import android.text.TextUtils;
import android.util.Log;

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

public class ZReqEngine {
    private static final String start_url = "https://api.media-host.example/sdk/v1/webinar/start";// 开启直播
    private static final String stop_url = "https://api.media-host.example/sdk/v1/webinar/stop";// 停止直播
    private static final String watch_url = "https://api.media-host.example/sdk/v1/webinar/watch";// 观看直播

    /**
     * 开始直播
     *
     * @param id              直播ID
     * @param app_key         app_key
     * @param app_secret_key  app_secret_key
     * @param access_token    用户access_token
     * @param callback        http请求回调
     */
    public static void start(final String id, final String app_key, final String app_secret_key,
                             final String access_token, final ReqCallback callback) {
        // When id or app_key is empty, the method returns without invoking the callback, so a
        // caller waiting on it gets neither success nor failure.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(app_key) || TextUtils.isEmpty(app_key))
            return;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost post = new HttpPost(start_url);
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    nvps.add(new BasicNameValuePair("id", id));
                    nvps.add(new BasicNameValuePair("app_key", app_key));
                    nvps.add(new BasicNameValuePair("access_token", access_token));
                    nvps.add(new BasicNameValuePair("app_secret_key", app_secret_key));
                    nvps.add(new BasicNameValuePair("api_name", "start"));

                    // Keys appear in alphabetical order with no separators. For example, id "12",
                    // app_key "k", app_secret_key "s" and access_token "t" give
                    // "access_tokentapi_namestartapp_keykapp_secret_keysid12" before hashing. A
                    // null value concatenates as the text "null". The values here must match the
                    // form fields added above.
                    String param = "access_token" + access_token + "api_name" + "start" + "app_key" + app_key
                            + "app_secret_key" + app_secret_key + "id" + id;
                    param = Md5Encode.getMD5(param);
                    nvps.add(new BasicNameValuePair("sign", param));

                    // If OnSuccess throws, the catch below calls OnFail as well, so one request
                    // can reach both callback methods.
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
                        // On success the data object is passed back re-serialised as JSON text,
                        // not the raw body.
                        if (code.equals("200")) {
                            JSONObject dataobj = result.getJSONObject("data");
                            callback.OnSuccess(dataobj.toString());

                        } else {
                            callback.OnFail(msg);
                        }
                    } else {
                        // A response with no entity reports the HTTP status line text instead of a
                        // server message.
                        callback.OnFail(response.getStatusLine().toString());
                    }
                } catch (Exception e) {
                    // Also receives JSON errors for missing msg, code or data keys and the
                    // RuntimeException from convertStreamToString. The message text may be null.
                    callback.OnFail(e.getMessage());
                    e.printStackTrace();
                }
            }

        };
        thread.start();
    }

    /**
     * Sends the same request and sign as start, but through OkHttp. enqueue returns at once and
     * the callback runs on OkHttp's dispatcher thread, so no Thread is created here.
     */
    public static void start2(final String id, final String app_key,
                              final String app_secret_key, final String access_token,
                              final ReqCallback callback) {

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(app_key) || TextUtils.isEmpty(app_key))
            return;

        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("id", id);
        builder.add("app_key", app_key);
        builder.add("access_token", access_token);
        builder.add("app_secret_key", app_secret_key);
        builder.add("api_name", "start");
        String param = "access_token" + access_token + "api_name" + "start" + "app_key" + app_key
                + "app_secret_key" + app_secret_key + "id" + id;
        param = Md5Encode.getMD5(param);
        builder.add("sign", param);
        Request request = new Request.Builder().url(start_url).post(builder.build())
                .build();

        Callback call = new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {

                // Only failures before a response arrive here. The HTTP status is not checked, so
                // a non-2xx reply still goes to onResponse and is parsed as JSON.
                callback.OnFail(e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String resultStr = response.body().string();
                    JSONObject result;
                    result = new JSONObject(resultStr);
                    String msg = result.getString("msg");
                    String code = result.getString("code");
                    if (code.equals("200")) {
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

        };
        mOkHttpClient.newCall(request).enqueue(call);
    }

    /***
     * 停止直播
     *
     * @param id
     *            直播ID
     * @param app_key
     *            app_key
     * @param app_secret_key
     *            app_secret_key
     * @param access_token
     *            用户access_token
     * @param callback
     *            http请求回调
     */
    public static void stop(final String id, final String app_key,
                            final String app_secret_key, final String access_token,
                            final ReqCallback callback) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(app_key) || TextUtils.isEmpty(app_key))
            return;
        Thread thread = new Thread() {

            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost post = new HttpPost(stop_url);
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    nvps.add(new BasicNameValuePair("id", id));
                    nvps.add(new BasicNameValuePair("app_key", app_key));
                    nvps.add(new BasicNameValuePair("access_token", access_token));
                    nvps.add(new BasicNameValuePair("app_secret_key", app_secret_key));
                    nvps.add(new BasicNameValuePair("api_name", "stop"));

                    String param = "access_token" + access_token + "api_name" + "stop" + "app_key" + app_key
                            + "app_secret_key" + app_secret_key + "id" + id;
                    param = Md5Encode.getMD5(param);
                    nvps.add(new BasicNameValuePair("sign", param));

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
                        // Stop returns no data, so success passes the server's msg text instead of
                        // a data object.
                        if (code.equals("200")) {
                            callback.OnSuccess(msg);
                        } else {
                            callback.OnFail(msg);
                        }

                    } else {
                        callback.OnFail(response.getStatusLine().toString());
                    }
                } catch (Exception e) {
                    callback.OnFail(e.getMessage());
                    e.printStackTrace();
                }

            }

        };
        thread.start();

    }

    /**
     * 用户登录身份验证
     *
     * @param id              房间id
     * @param app_key         app_key
     * @param app_secret_key  app_secret_key
     * @param name            用户名
     * @param email           用户邮箱
     * @param pass            用户密码
     * @param callback        http请求回调
     */
    public static void watch(final String id, final String app_key,
                             final String app_secret_key, final String name,
                             final String email, final String pass, final ReqCallback callback) {
        // Same early return as start: an empty id or app_key produces no callback.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(app_key) || TextUtils.isEmpty(app_key))
            return;
        Thread thread = new Thread() {
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost post = new HttpPost(watch_url);
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    nvps.add(new BasicNameValuePair("id", id));
                    nvps.add(new BasicNameValuePair("app_key", app_key));
                    nvps.add(new BasicNameValuePair("app_secret_key", app_secret_key));
                    nvps.add(new BasicNameValuePair("name", name));
                    nvps.add(new BasicNameValuePair("email", email));
                    nvps.add(new BasicNameValuePair("pass", pass));
                    nvps.add(new BasicNameValuePair("api_name", "watch"));

                    // The watch sign has no access_token and instead folds in name, email and
                    // pass. The key order is still alphabetical: api_name, app_key,
                    // app_secret_key, email, id, name, pass.
                    String param = "api_name" + "watch" + "app_key" + app_key
                            + "app_secret_key" + app_secret_key + "email" + email
                            + "id" + id + "name" + name + "pass" + pass;
                    param = Md5Encode.getMD5(param);
                    nvps.add(new BasicNameValuePair("sign", param));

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
                        if (code.equals("200")) {
                            JSONObject dataobj = result.getJSONObject("data");
                            callback.OnSuccess(dataobj.toString());
                            // Logged after the callback, so this line appears only if OnSuccess
                            // returns normally; otherwise the catch reports OnFail too.
                            Log.v("*************", dataobj.toString());

                        } else {
                            callback.OnFail(msg);
                        }
                    } else {
                        callback.OnFail(response.getStatusLine().toString());
                    }
                } catch (Exception e) {
                    callback.OnFail(e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 接收服务器弹幕推送回调函数
     */
    public interface FlashMsgListener {
        /**
         * Receives the first argument of each flashMsg socket event, cast to a string.
         */
        public void onFlash(String data);
    }

    /**
     * HTTP接口数据回调接口
     */
    public interface ReqCallback {
        /**
         * The result is the data object's JSON text for start, start2 and watch, and the msg text
         * for stop.
         */
        public void OnSuccess(String result);
        public void OnFail(String error);
    }

    /**
     * 数据解析
     *
     * @param is 网络输入流
     * @return 数据转换成字符串
     */
    public static String convertStreamToString(InputStream is) {
        // Reads line by line in the platform default charset and appends a newline after each
        // line, so a non-empty result always ends with one. A read error becomes a
        // RuntimeException, and the stream is closed in every case.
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

    /**
     * 接收消息
     */
    public class Attend {
        private String server;// 服务器地址
        private String token;
        private FlashMsgListener flashMsgListener;

        /**
         * As a non-static inner class, Attend is created from a ZReqEngine instance, e.g.
         * engine.new Attend(server, token). Construction only stores the values; nothing connects
         * until attend is called.
         */
        public Attend(String server, String token) {
            this.server = server;
            this.token = token;
        }

        /**
         * Null until attend succeeds and again after disAttend. A second attend without disAttend
         * replaces it, so disAttend only reaches the newest socket.
         */
        private Socket mSocket;// 链接变量


        /**
         * 设置回调接口
         *
         * @param flashMsgListener 回调接口
         */
        public void setFlashMsgListener(FlashMsgListener flashMsgListener) {
            this.flashMsgListener = flashMsgListener;
        }

        /**
         * 连接服务器并发起监听
         */
        public void attend() {
            // An empty server or token makes attend a no-op with no error reported.
            if (TextUtils.isEmpty(server) || TextUtils.isEmpty(token))
                return;
            try {
                IO.Options options = new IO.Options();
                // The token travels in the connection query string as token=<value>.
                options.query = "token=" + token;
                // Websocket is tried first, with polling as the fallback. forceNew gives this
                // socket its own connection instead of sharing a cached one for the same server.
                options.transports = new String[]{"websocket", "polling"};
                options.forceNew = true;
                mSocket = IO.socket(server, options);

            } catch (URISyntaxException e) {
                e.printStackTrace();
                // A malformed server address is only logged; mSocket keeps its previous value and
                // no connection is made.
                return;
            }
            // The handler is registered before connect, so a flashMsg sent right after the
            // handshake is not missed.
            mSocket.on("flashMsg", flashMsg);
            mSocket.connect();
        }

        /**
         * 断开服务器连接
         */
        public void disAttend() {
            if (mSocket != null) {
                // Removing the handler before disconnecting stops further events from reaching the
                // listener. Clearing mSocket makes a repeated disAttend harmless and lets attend
                // build a fresh socket.
                mSocket.off("flashMsg");
                mSocket.disconnect();
                mSocket = null;
            }
        }

        /**
         * 服务器消息回调监听
         */

        private Emitter.Listener flashMsg = new Emitter.Listener() {



            @Override
            public void call(Object... args) {

                // Only the first argument is used, and it must be a String or the cast throws.
                // setFlashMsgListener has to be called before events arrive, because the listener
                // is used without a check.
                flashMsgListener.onFlash((String) args[0]);
            }

        };


    }

}
