/*
 * Receives the response text of a finished POST, or null when it failed.
 */
package cn.torsalio.sdk.http;

public interface HttpCallback {
    public void onResult(String result);
}
