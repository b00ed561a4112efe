/*
 * Sends JSON POST requests through the application's Volley queue and hands each answer back as
 * text to a RequestResponse callback. The singleton keeps no request state, so callers can share
 * it, but MyApp.getQueue() must already return a usable queue when postJson runs.
 */
package com.quavator.huaningnews.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavator.huaningnews.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON requests on the app's Volley queue (MyApp.getQueue()).
 */
public class NetworkUtil {

    private static NetworkUtil instance;

    /**
     * Both methods run on the thread Volley delivers to, the main thread by default, so
     * implementations may touch views.
     */
    public interface RequestResponse {
        void success(String res);

        void error(String error);
    }

    public static synchronized NetworkUtil getInstance() {
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }

    //POST 一个 JSON 请求体，结果以文本回调
    public void postJson(String url, final Map<String, String> headers, JSONObject body, final RequestResponse response) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        // The parsed JSON object is turned back into a string, so callers parse it
                        // again, as UploadApk does.
                        response.success(res.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Some Volley errors carry no message, so the error's toString is sent instead and
                // the callback always gets text.
                String msg = error.getMessage() != null ? error.getMessage() : error.toString();
                response.error(msg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Null headers become an empty map, because Volley reads this map for every
                // request.
                return headers != null ? headers : new HashMap<String, String>();
            }
        };
        MyApp.getQueue().add(request);
    }
}
