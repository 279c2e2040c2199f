/*
 * Sends form-encoded POST requests through one Volley queue that is built lazily and shared by
 * every caller. request logs the call, wraps the parameters in a StringRequest tagged for later
 * cancellation and adds it to the queue. Volley then calls ok or err on the main thread. cancel
 * drops every pending request that carries a given tag.
 */
package com.prisavan.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.Map;

/**
 * Volley 表单 POST 请求；请求以 tag 标记，可按 tag 取消
 */
public class HttpUtil {
    private static RequestQueue queue;

    /**
     * synchronized so that two first calls on different threads cannot each build and start their
     * own queue.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            // 不缓存，直接用 HttpURLConnection
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    public static void request(Context ctx, String tag, String url, String desc, final Map<String, String> params,
                               Response.Listener<String> ok, Response.ErrorListener err) {
        FileLogger.debug("VolleyHttpUtil", desc + " " + url + " " + params);
        StringRequest request = new StringRequest(Request.Method.POST, url, ok, err) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body.
                return params;
            }
        };
        request.setTag(tag);
        request.setShouldCache(false);
        // A 10-second timeout with zero retries means one attempt only, so err fires after about
        // ten seconds without an answer.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getQueue(ctx).add(request);
    }

    /** 取消以 tag 标记的请求 */
    public static void cancel(String tag) {
        // Before the first request there is no queue, so there is nothing to cancel.
        if (queue != null && tag != null) {
            queue.cancelAll(tag);
        }
    }
}
