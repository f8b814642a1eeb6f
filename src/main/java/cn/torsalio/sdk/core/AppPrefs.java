/*
 * Wraps one private SharedPreferences file that holds the user secret id, the access token and the
 * application id. getInstance makes a new wrapper on each call, and every wrapper reads and writes
 * the same file.
 */
package cn.torsalio.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values in the app's preferences, all in one file.
 */
public class AppPrefs {
    public static final String PREFS_NAME = "torsalio_sdk";
    public static final String KEY_SECRET_ID = "userSecretId";
    public static final String KEY_TOKEN = "access_token";
    public static final String KEY_APPLICATION_ID = "appId";

    private final SharedPreferences preferences;

    private AppPrefs(Context context) {
        // The file name and keys are public constants, so tests read this file directly to check
        // what was stored.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    /**
     * @return the stored user secret id, "" when none
     */
    public String getSecretId() {
        return preferences.getString(KEY_SECRET_ID, "");
    }

    public void saveSecretId(String secretId) {
        // apply() updates the in-memory values at once and writes to disk later, so a read right
        // after the call already sees the new value.
        preferences.edit().putString(KEY_SECRET_ID, secretId).apply();
    }

    public void saveToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public void saveApplicationId(String applicationId) {
        preferences.edit().putString(KEY_APPLICATION_ID, applicationId).apply();
    }
}
