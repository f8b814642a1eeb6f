package cn.torsalio.sdk.http;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * 在后台执行POST请求并回调结果
 */
public class HttpPostTask extends AsyncTask<String, Integer, String> {
    /**
     * These fields are static. Each create overwrites them, and a task reads whatever they hold
     * when it runs.
     */
    private static Context context;

    private static HttpCallback callback;
    private static HashMap<String, String> params = new HashMap<String, String>();

    public static HttpPostTask create(Context context, HashMap<String, String> parameters, HttpCallback cb) {
        callback = cb;
        HttpPostTask.context = context;
        params = parameters;
        return new HttpPostTask();
    }

    /**
     * Runs on the background thread. Only the first URL is used.
     */
    protected String postRequest(String... urls) {
        return HttpUtils.postForm(context, urls[0], params);
    }

    /**
     * Runs on the main thread. A null result means the request failed.
     */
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
