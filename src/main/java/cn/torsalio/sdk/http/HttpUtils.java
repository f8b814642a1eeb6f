/*
 * Sends form-encoded POST requests over HttpURLConnection and builds query strings for logging.
 * postForm writes the parameters as a URL-encoded body and reads the reply only when the status is
 * 200. Any other status, and any I/O failure, yields null.
 */
package cn.torsalio.sdk.http;

import android.content.Context;

import cn.torsalio.sdk.util.HttpLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpUtils {

    /**
     * 超时时间设置为5秒钟
     */
    private static int timeoutMillis = 5000;

    /**
     * @param context 上下文环境
     * @return 响应文本内容，失败时为null
     */
    public static String postForm(Context context, String url, HashMap<String, String> parameters) {

        String resultFrom = null;
        try {

            // Only spaces are escaped; every other character in the URL passes through as given.
            url = url.replaceAll(" ", "%20");

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)

                    .openConnection();

            urlConnection.setConnectTimeout(timeoutMillis);

            urlConnection.setReadTimeout(timeoutMillis);

            urlConnection.setRequestMethod("POST");

            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");

            urlConnection.setDoInput(true);

            urlConnection.setDoOutput(true);

            String queryString = "";
            // Keys are appended raw and values URL-encoded as UTF-8, so values must not be null;
            // {a=1, b=x y} gives a=1&b=x+y& before trimming, in HashMap order.
            for (Map.Entry entry : parameters.entrySet()) {
                queryString += entry.getKey().toString() + "=" + URLEncoder.encode(entry.getValue().toString(), "UTF-8") + "&";
            }
            // Drops the trailing '&'; an empty map sends an empty body.
            if (!queryString.equals(""))
                queryString = queryString.substring(0, queryString.length() - 1);


            OutputStream outputStream = urlConnection.getOutputStream();
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedOutputStream.write(queryString.getBytes());
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            outputStream.close();

            // Reading the response code sends the request and waits for the status line.
            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine strips line breaks, so a multi-line reply comes back joined without
                // them.
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
                bufferedReader.close();
                resultFrom = buffer.toString();
                HttpLog.i("byPost-->" + resultFrom);
            } else {
                // For a non-200 reply only the code is logged, and resultFrom stays null.
                HttpLog.i("byPost-->" + responseCode);
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            return null;

        }


        return resultFrom;

    }

    /**
     * 构造带参数url
     * http://ip:port/a/b/c.do
     * parames[a=1,b=2,c="www"]
     *
     * @param params
     * @return ?a=1&b=2&c=www
     */
    public static String buildQuery(Map<String, String> params) {
        // The leading '?' makes the trimmed result '?a=1&b=2' for two entries; for a null or empty
        // map the lone '?' is cut, giving an empty string.
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        if (params != null) {
            Set<String> keyset = params.keySet();
            // The loop runs over a copied key array, so null-valued entries can be removed from
            // params during it; values are appended without encoding.
            for (String key : keyset.toArray(new String[keyset.size()])) {
                if (params.get(key) == null) {
                    params.remove(key);
                } else {
                    sb.append(key).append("=").append(params.get(key)).append("&");
                }
            }
        }
        String queryString = sb.toString();

        return queryString.substring(0, queryString.length() - 1);
    }
}
