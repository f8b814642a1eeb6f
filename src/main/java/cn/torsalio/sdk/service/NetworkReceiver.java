/*
 * Handles the service's own control broadcasts and network-change broadcasts. Intents with the
 * Tag.RECEIVER action go straight to the listener. A Wi-Fi network reaching CONNECTED, or a
 * connectivity change to an available Wi-Fi, mobile or Ethernet link, calls
 * AuthBroadcaster.sendReAuth.
 */
package cn.torsalio.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import cn.torsalio.sdk.core.AuthBroadcaster;
import cn.torsalio.sdk.imp.CallServiceListener;
import cn.torsalio.sdk.util.TLog;
import cn.torsalio.sdk.util.Tag;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; receives Tag.RECEIVER intents unchanged.
     */
    private CallServiceListener listener;

    public NetworkReceiver(CallServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        TLog.i("receiver:" + intent);
        String action = intent.getAction();
        // Control intents return early so they are not also checked as network events.
        if (action.equals(Tag.RECEIVER)){
            listener.callService(intent);
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // The state is only logged; each case of the switch does nothing.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            TLog.i("wifiState:" + wifiState);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLING:
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    break;
            }
        }

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // The network-info extra of a Wi-Fi network-state change; only a CONNECTED state
            // triggers reAuth.
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                TLog.i("isConnected:" + isConnected);
                if (isConnected) {
                    AuthBroadcaster.sendReAuth(context);
                }
            }
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {//网络状态已经改变
                // A link must be both connected and available, and of one of the three listed
                // types, to trigger reAuth; other types are ignored.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState()
                        && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        TLog.i(getNetworkName(networkInfo.getType()) + "连上");

                        AuthBroadcaster.sendReAuth(context);
                    }
                } else {
                    // A disconnect is only logged; types without a label log just the suffix.
                    TLog.i(getNetworkName(networkInfo.getType()) + "断开");

                }
            }
        }
    }

    /**
     * Maps a ConnectivityManager type to a log label; any other type yields an empty string.
     */
    private String getNetworkName(int type) {

        String networkName = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            networkName = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            networkName = "WIFI网络";
        } else if (type == ConnectivityManager.TYPE_ETHERNET) {
            networkName = "WLAN网络";
        }

        return networkName;
    }
}
