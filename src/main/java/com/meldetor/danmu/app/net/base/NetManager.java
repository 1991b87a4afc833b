/*
 * Wraps one lazily created Volley request queue and an image loader that shares it, and turns POST
 * calls into NetCallback results. post builds a StringRequest whose form body is the given
 * parameter map. It adds a ptkey header when the app holds a token, sets a retry policy and queues
 * the request under the caller's tag. A response body parsed as a JSON object goes to
 * callback.success along with its code and msg fields. A body that is not JSON, and any Volley
 * error, ends in callback.fail.
 */
package com.meldetor.danmu.app.net.base;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meldetor.danmu.app.DanmuApp;

import java.util.LinkedHashMap;
import java.util.Map;

public class NetManager {
    /**
     * The tag given to requests queued with no tag or an empty one, so cancelPendingRequests(TAG)
     * also cancels those requests.
     */
    public static final String TAG = "NetManager";

    //返回的json中的key对应的数据
    public static final String RES_CODE = "code";
    /**
     * Keys read from each JSON response in onResponse; a missing code becomes -1 and a missing msg
     * becomes an empty string.
     */
    public static final String RES_MSG = "msg";
    public static final String RES_OBJ = "obj";

    //服务器返回的code，成功为0
    public static int Code_Success = 0;
    public static int Code_Token_Error = 102;

    private static NetManager instance;

    private NetManager() {
    }

    public static synchronized NetManager getInstance() {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    /**
     * Both fields stay null until first used; the queue is built from the application object
     * rather than an activity context.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;


    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(DanmuApp.instance);
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect, so that mRequestQueue is non-null before the ImageLoader is
        // built from the field directly.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG, which keeps every request cancellable by some
        // tag.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued there is no queue, and this does nothing.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * 设置了系统属性 danmu.server（如 http://127.0.0.1:8080）时，把地址的协议和主机换成它，路径不变
     */
    public static String toServer(String url) {
        String server = System.getProperty("danmu.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public void post(String tag, final String url, final Map<String, String> params, final NetCallback callback) {
        // The query string is built only for logging, since the parameters travel in the POST body
        // through getParams. HashMap iteration order is not fixed, so the logged key order can
        // vary.
        StringBuffer buffer = new StringBuffer(url).append("?");
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                buffer.append(key + "=" + params.get(key) + "&");
            }
        }
        // Drops the last character, which is the trailing & or, with no parameters, the bare ?;
        // for example url?cid=5& is logged as url?cid=5. The logged URL is the one passed in,
        // before toServer.
        Log.i("http post url is :", buffer.toString().substring(0, buffer.toString().length() - 1));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, toServer(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, "http response: " + s);
                try {
                    // If the body is not JSON or parses to null, the error is printed and the
                    // callback gets fail, as for a failed request.
                    JSONObject jsonObject = JSON.parseObject(s);
                    if (callback != null && jsonObject != null) {
                        // A body such as {"code":0,"msg":"ok"} yields success(0, "ok", obj), and
                        // the whole object is passed so callers can read obj or other keys.
                        callback.success(jsonObject.containsKey(RES_CODE) ? jsonObject.getInteger(RES_CODE) : -1,
                                jsonObject.containsKey(RES_MSG) ? jsonObject.getString(RES_MSG) : "",
                                jsonObject);
                    } else if (callback != null) {
                        callback.fail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.fail();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The branches only choose a log label; every error type falls through to the same
                // logging and to fail below.
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                    VolleyLog.d(TAG, "--TimeoutError--: " + volleyError.getMessage());
                } else if (volleyError instanceof AuthFailureError) {
                    VolleyLog.d(TAG, "--onErrorResponse--: " + volleyError.getMessage());
                } else if (volleyError instanceof ServerError) {
                    VolleyLog.d(TAG, "--onErrorResponse--: " + volleyError.getMessage());
                } else if (volleyError instanceof NetworkError) {
                    VolleyLog.d(TAG, "--NetworkError--: " + volleyError.getMessage());
                } else if (volleyError instanceof ParseError) {
                    VolleyLog.d(TAG, "--onErrorResponse--: " + volleyError.getMessage());
                }
                VolleyLog.d(TAG, "Error: " + volleyError.getMessage());
                Log.d(TAG, "Error: " + volleyError.networkResponse);
                callback.fail();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the request body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new LinkedHashMap<>();
                // The token is read when Volley asks for the headers, not when post is called;
                // with no token the request is sent without ptkey.
                if (DanmuApp.instance.token != null) {
                    headers.put("ptkey", DanmuApp.instance.token);
                }
                return headers;
            }
        };

        // Sets a 6000 ms initial timeout with Volley's default retry count and backoff multiplier;
        // each retry lengthens the timeout by that multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addToRequestQueue(stringRequest, tag);
    }
}
