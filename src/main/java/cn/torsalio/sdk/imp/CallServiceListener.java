/*
 * A single callback that takes the whole Intent, so the implementer reads its "action" extra
 * itself.
 */
package cn.torsalio.sdk.imp;

import android.content.Intent;

/**
 * Receives the SDK's own broadcasts (Tag.RECEIVER) that NetworkReceiver hands on.
 */
public interface CallServiceListener {
    public void callService(Intent intent);
}
