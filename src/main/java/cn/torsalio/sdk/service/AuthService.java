/*
 * Obtains a user secret and then an access token from the server, stores them through AppPrefs,
 * and refreshes the token 30 seconds before it expires. onStart reads the app key and secret,
 * makes a fresh AES session key and calls authenticate. authenticate RSA-encrypts
 * key#secret#sessionKey and posts it; the reply's userSecret, decrypted with the session key,
 * becomes secretKey. fetchAccessToken then AES-encrypts the app key with part of secretKey and
 * posts it to get the token. A NetworkReceiver routes stop and reAuth requests and connectivity
 * changes back into the service.
 */
package cn.torsalio.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import cn.torsalio.sdk.core.AesCrypto;
import cn.torsalio.sdk.core.ApiEndpoints;
import cn.torsalio.sdk.core.AppPrefs;
import cn.torsalio.sdk.core.Base64Facade;
import cn.torsalio.sdk.core.RequestParams;
import cn.torsalio.sdk.core.RsaCipher;
import cn.torsalio.sdk.http.HttpCallback;
import cn.torsalio.sdk.http.HttpPoster;
import cn.torsalio.sdk.imp.CallServiceListener;
import cn.torsalio.sdk.model.AuthInfo;
import cn.torsalio.sdk.util.JSONHelper;
import cn.torsalio.sdk.util.TLog;
import cn.torsalio.sdk.util.Tag;

import org.json.JSONObject;

public class AuthService extends Service implements CallServiceListener {
    private String appKey = "";
    private String appSecret = "";
    /**
     * Base64 of the RSA-encrypted credential string, rebuilt on every authenticate call.
     */
    private String encryptedCredentials = "";
    /**
     * Replaced on each start with an intent; the reply's userSecret is decrypted with it, so it
     * must stay the same between the POST and its reply.
     */
    private String sessionKey = "";

    /**
     * Null until the first successful authenticate reply; fetchAccessToken takes characters 8 to
     * 23 as its AES key, so it needs at least 24 characters.
     */
    private String secretKey;
    /**
     * Mirrors the id saved in AppPrefs; an empty id means authenticate must run before a token can
     * be requested.
     */
    private String userSecretId;
    private NetworkReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        TLog.i("onStart service");


        // A restart with a null intent keeps the earlier keys and skips authentication, but still
        // re-registers the receiver.
        if (intent != null) {
            appKey = intent.getStringExtra("app_key");
            appSecret = intent.getStringExtra("app_secret");

            sessionKey = AesCrypto.randomKey();
            userSecretId = AppPrefs.getInstance(this).getSecretId();
            authenticate();

        }
        // Unregistering the earlier receiver first keeps repeated starts from leaving several
        // receivers that handle the same broadcast.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new NetworkReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Tag.RECEIVER);
        // The connectivity broadcast that NetworkReceiver handles.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, a receiver registered at runtime must declare whether it is
            // exported; not exported limits it to this app's and the system's broadcasts.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        receiver = null;
        // Removes the pending refresh so it cannot fire after the service is gone.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }


    /**
     * Built on the thread that creates the service, the main thread, so the refresh and the HTTP
     * callbacks run on one thread and share fields without locking.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted only after a token reply, when secretKey is already set; it requests a new
            // token and drops any other queued copy of itself.
            if (!secretKey.equals("")) {
                fetchAccessToken(appKey);
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    public void callService(Intent intent) {
        // Both branches require an action extra; stop ends the service, and reAuth requests a
        // token only once an app key is known.
        if (intent.getStringExtra("action").equals("stop")) {
            stopSelf();

        } else if (intent.getStringExtra("action").equals("reAuth")) {
            if (appKey != null && !appKey.equals(""))
                fetchAccessToken(appKey);
        }

    }

    /**
     * 用户认证
     */
    public void authenticate() {

        try {

            // Key, secret and session key are joined with '#' and encrypted with the built-in
            // public key.
            String credentials = appKey + "#" + appSecret + "#" + sessionKey;
            byte[] data = credentials.getBytes();

            byte[] encryptedData = RsaCipher.encryptWithPublicKey(data, Tag.PUBLIC_KEY);

            encryptedCredentials = Base64Facade.encode(encryptedData);

            HttpCallback callback = new HttpCallback() {

                @Override
                public void onResult(String result) {
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            if (jsonObject.getString("resCode").equals("0")) {

                                // On code 0 the userSecret is decrypted with this start's
                                // sessionKey, and its id is saved for later starts.
                                secretKey = AesCrypto.decrypt(sessionKey, jsonObject.getString("userSecret"));

                                userSecretId = jsonObject.getInt("userSecretId") + "";
                                AppPrefs.getInstance(AuthService.this).saveSecretId(userSecretId);
                                if (!secretKey.equals("")) {
                                    fetchAccessToken(appKey);
                                } else {
                                    TLog.e("TJoy_SDK Auth error,please check you App key or App secret");
                                }

                            } else if (jsonObject.getString("resCode").equals("4")) {
                                // Code 4 discards the stored id and repeats authentication with an
                                // empty id.
                                AppPrefs.getInstance(AuthService.this).saveSecretId("");
                                userSecretId = "";
                                authenticate();

                            } else {
                                TLog.e("TJoy_SDK Auth error,please check you App key or App secret");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        TLog.e("TJoy_SDK Auth error,please check you App key or App secret");
                    }


                }
            };

            // The encrypted credentials are sent with the last known id, which is empty on a first
            // run.
            HttpPoster.post(this, ApiEndpoints.userSecretUrl(), RequestParams.paramsWithSource(encryptedCredentials, userSecretId), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用用户密钥加密AppKey并获取访问令牌
     *
     * @param appKey
     */
    public void fetchAccessToken(String appKey) {

        // Kept so that reAuth and the refresh runnable can reuse the key.
        this.appKey = appKey;
        StringBuilder parameters = new StringBuilder();

        parameters.append(appKey);
        // The id is reloaded from AppPrefs, so a cleared id sends control back to authenticate
        // instead of posting.
        userSecretId = AppPrefs.getInstance(this).getSecretId();
        if (userSecretId.equals("")) {

            authenticate();
        } else {
            if (secretKey != null && !secretKey.equals("")) {
                try {

                    // Characters 8 to 23 of secretKey form a 16-character AES key; a shorter
                    // secretKey throws and is caught below.
                    String encryptedData = AesCrypto.encrypt(secretKey.substring(8, 24), parameters.toString());
                    HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onResult(String result) {
                            if (result != null) {
                                try {
                                    AuthInfo info = JSONHelper.parseObject(result, AuthInfo.class);
                                    if (info.getResCode().equals("0")) {
                                        TLog.i("TJoy_SDK Initializer success");

                                        String access_token = AesCrypto.decrypt(secretKey.substring(8, 24), info.getAccess_token());
                                        AppPrefs.getInstance(AuthService.this).saveToken(access_token);
                                        AppPrefs.getInstance(AuthService.this).saveApplicationId(info.getAppId());

                                        // With expireSecond 7200 the runnable runs after
                                        // (7200-30)*1000 = 7,170,000 ms; a value of 30 or less
                                        // gives a delay of zero or less and runs at once.
                                        handler.postDelayed(refreshRunnable, (Integer.valueOf(info.getExpireSecond()) - 30) * 1000);
                                    } else if (info.getResCode().equals("4")) {
                                        AppPrefs.getInstance(AuthService.this).saveSecretId("");
                                        userSecretId = "";
                                        authenticate();

                                    } else {
                                        TLog.e("TJoy_SDK Auth error,please check you App key or App secret");


                                    }

                                } catch (Exception e) {
                                    TLog.e("TJoy_SDK Auth error,please check you App key or App secret");
                                    e.printStackTrace();
                                }
                            } else {

                                TLog.e("TJoy_SDK Auth error,please check you App key or App secret");
                            }


                        }
                    };
                    // The encrypted app key and the id go to the token endpoint.
                    HttpPoster.post(this, ApiEndpoints.authUrl(), RequestParams.baseParams(encryptedData, userSecretId), callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without secretKey in memory, as after a restart where only the id was saved,
                // authenticate runs to get a new secret first.
                authenticate();

            }
        }


    }


}
