/*
 * Logs the target URL with its parameters in query form, then starts a new background POST task.
 */
package cn.torsalio.sdk.http;

import android.content.Context;

import cn.torsalio.sdk.util.HttpLog;

import java.util.HashMap;

public class HttpPoster {
    /**
     * Post请求
     *
     * @param context
     * @param url
     * @param parameters
     * @param httpCallBack
     */
    public static void post(Context context, String url, HashMap<String, String> parameters, HttpCallback httpCallBack) {
        // buildQuery also removes null-valued entries from parameters, so the POST that follows
        // never sends them.
        HttpLog.i("post-->" + url + HttpUtils.buildQuery(parameters));
        HttpPostTask.create(context, parameters, httpCallBack).execute(url);
    }

}
