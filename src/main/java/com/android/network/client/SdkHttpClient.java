/*
 * Sends POST requests through the shared Volley queue and reports each outcome to a
 * ResponseListener. The constructor fixes the URL, form parameters and listener, and builds a JSON
 * payload whose "head" holds the app config. sendRequest posts the parameters as a form; sendJson
 * adds a "body" to that payload and posts the whole payload as JSON. Both paths use a 30-second
 * timeout with no retries and log the URL with the reply. On failure they pass the VolleyError to
 * logError and then to the listener.
 */
package com.android.network.client;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.utils.AppHelper;
import com.calrenor.base.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkHttpClient {

    private String url;
    private Map<String, String> params;
    /**
     * Shared by sendJson and logError: sendJson writes its body here, so later log lines from the
     * same instance include the last body sent.
     */
    private JSONObject payload;
    private ResponseListener listener;

    public SdkHttpClient(String url, Map<String, String> params, ResponseListener listener) {

        // Outer whitespace is dropped and inner spaces become %20, so " a b " is stored as
        // "a%20b"; a null or empty URL is stored as an empty string.
        if (!TextUtils.isEmpty(url)) {
            this.url = url.trim().replace(" ", "%20");
        } else {
            this.url = "";
        }
        this.params = params;
        this.listener = listener;
        payload = new JSONObject();
        // If the config cannot be put into the payload, the exception is only printed and the
        // payload has no "head".
        try {
            payload.put("head", AppConfig.getInstance().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void sendRequest() {
        // Volley policy of 30000 ms initial timeout, zero retries and backoff multiplier 1.0, so a
        // slow server fails once after about 30 seconds.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 0, 1.0F);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                // Replies from the config endpoint go to the platform debug log; all other replies
                // go through SdkUtils.log.
                if (url.contains("a=Login&m=SdkConfigGet")) {
                    Log.d("SdkHttpClient", "请求地址：" + url + "\n请求结果：" + response);
                } else {
                    SdkUtils.log("SdkHttpClient", "请求地址：" + url + "\n请求结果：" + response);
                }
                listener.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                logError(error, url);
                listener.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The constructor's map is sent as form parameters of the POST body, copied into a
                // new map; null or empty falls back to Volley's default.
                if (params != null && !params.isEmpty()) {
                    Map<String, String> map = new HashMap<>();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        map.put(entry.getKey(), entry.getValue());
                    }
                    return map;
                }
                return super.getParams();
            }

            @Override
            public Map<String, String> getHeaders() {
                // A fresh map is built on each call with only these two headers; the form content
                // type matches the parameters returned by getParams.
                Map<String, String> map = new HashMap<>();

                map.put("Accept", "application/json");
                map.put("Content-Type", "application/x-www-form-urlencoded");

                return map;
            }
        };
        request.setRetryPolicy(retryPolicy);
        AppHelper.getRequestQueue().add(request);
    }


    public void sendJson(JSONObject body) {
        try {
            // A null body is sent as an empty object, so the JSON still carries a "body" key;
            // calling again on the same instance replaces the previous body.
            if (body == null)
                body = new JSONObject();
            payload.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, payload, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                SdkUtils.log("SdkHttpClient", "请求地址：" + url + "\n" + payload.toString() + "\n请求结果：" + response);
                // The parsed JSONObject is turned back into a string, so both send paths share one
                // listener signature.
                listener.onSuccess(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error, url);
                listener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();

                map.put("Accept", "application/json");
                map.put("Content-Type", "application/json");

                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        AppHelper.getRequestQueue().add(request);
    }

    /**
     * Callback for both send methods: onSuccess gets the reply as text, and onError gets the
     * Volley error after logError has run.
     */
    public interface ResponseListener {

        void onSuccess(String response);

        void onError(VolleyError error);

    }


    private void logError(VolleyError error, String url) {
        String errorCode = null;
        // Uses the HTTP status when a response arrived and "0" otherwise. For example, a
        // TimeoutError with no response logs "0", and a ServerError with status 500 logs "500".
        if (error != null && error.networkResponse != null) {
            errorCode = error.networkResponse.statusCode + "";
        } else {
            errorCode = "0";
        }

        String errorInfo = "";
        // Only NetworkError replaces the code, with "offline"; the other branches keep the status
        // code and only pick a readable label.
        if (error instanceof NetworkError) {
            errorInfo = "无网络链接";
            errorCode = "offline";
        } else if (error instanceof ServerError) {
            errorInfo = "服务器错误";
        } else if (error instanceof AuthFailureError) {
            errorInfo = "请求认证错误";
        } else if (error instanceof ParseError) {
            errorInfo = "数据解析错误";
        } else if (error instanceof TimeoutError) {
            errorInfo = "请求超时";
        } else {
            errorInfo = "其他错误";
        }

        SdkUtils.log("SdkHttpClient", "请求地址:" + url + "\n" + payload.toString() + "\n失败原因:" + errorInfo + "\n状态码:" + errorCode);
    }
}
