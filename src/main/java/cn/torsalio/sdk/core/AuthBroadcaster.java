/*
 * Sends the broadcast that a running AuthService answers by fetching a new token.
 */
package cn.torsalio.sdk.core;

import android.content.Context;
import android.content.Intent;

import cn.torsalio.sdk.util.Tag;

public class AuthBroadcaster {
    /**
     * Asks AuthService, through NetworkReceiver, for a new token. Sent to the app's own package
     * only, as the receiver is not exported.
     */
    public static void sendReAuth(Context context) {
        Intent intent = new Intent(Tag.RECEIVER);
        intent.putExtra("action", "reAuth");
        // Naming the package keeps other apps from receiving this Intent.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
