/*
 * Runs one form POST off the main thread and hands the response text, or null, to a callback on
 * the main thread. create fills in the context, callback and parameters, and execute must then get
 * the URL as its first argument, which doInBackground passes to HttpUtils.postForm.
 */
package cn.torsalio.sdk.http;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * 在后台执行POST请求并回调结果
 */
public class HttpPostTask extends AsyncTask<String, Integer, String> {
    /**
     * Each task holds its own context, callback and params, set by create.
     */
    private Context context;

    private HttpCallback callback;
    private HashMap<String, String> params = new HashMap<String, String>();

    public static HttpPostTask create(Context context, HashMap<String, String> parameters, HttpCallback cb) {
        HttpPostTask task = new HttpPostTask();
        task.callback = cb;
        task.context = context;
        // The caller's map is stored as given and replaces the empty default.
        task.params = parameters;
        return task;
    }

    protected String postRequest(String... urls) {
        // Only the first URL is used; any further execute arguments are ignored.
        return HttpUtils.postForm(context, urls[0], params);
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (result == null) {
            callback.onResult(null);
        } else {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected String doInBackground(String... urls) {
        return postRequest(urls);
    }

}
