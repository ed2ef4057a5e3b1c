/*
 * Readdresses each broadcast it receives to GcmIntentService and starts that service with
 * startWakefulService, which holds a wake lock until the service releases it.
 */
package jp.co.renvinia.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * GCMのメッセージを受け取り、GcmIntentServiceに渡すクラス
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context, GcmIntentService.class);
        startWakefulService(context, intent.setComponent(comp));
    }
}
