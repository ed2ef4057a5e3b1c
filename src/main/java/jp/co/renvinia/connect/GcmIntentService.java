/*
 * Turns incoming GCM data messages into status-bar notifications. onHandleIntent reads the
 * intent's extras and, only for the ordinary message type, passes six string extras to
 * sendNotification. That method builds a tinted notification whose tap opens MainActivity with the
 * pushed URL. Send-error and deleted types are ignored, and the handler then calls
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package jp.co.renvinia.connect;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * GCM通信を受け取って処理するクラス
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = "GcmIntentService";

    /**
     * IntentService needs a name for its worker thread, where handled intents run one at a time.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * 通知を表示するメソッド
     * @param ccard_name   コネクトカードの名称
     * @param gcm_title    通知のタイトル
     * @param gcm_message  通知のボディ
     * @param gcm_url      通知タップ時に開くURL
     * @param gcm_nid      プッシュ通知ID
     * @param badge_num    バッジに表示する件数
     */
    private void sendNotification(String ccard_name, String gcm_title, String gcm_message, String gcm_url, String gcm_nid, String badge_num){
        // Both parseInt calls throw NumberFormatException if nid or num is absent or not an
        // integer; onHandleIntent then shows no notification and still completes the wakeful intent.
        int notificationId = Integer.parseInt(gcm_nid);
        int badge_num_int = Integer.parseInt(badge_num);
        Resources res = this.getResources();
        Bitmap bm = BitmapFactory.decodeResource(res, jp.co.renvinia.connect.kunitake.R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext());

        // NOTIFICATION AREA
        mBuilder.setTicker(ccard_name);
        mBuilder.setContentTitle(gcm_title);
        mBuilder.setLargeIcon(bm);
        mBuilder.setSubText(ccard_name);
        mBuilder.setSmallIcon(jp.co.renvinia.connect.kunitake.R.drawable.ic_notify);
        mBuilder.setContentText(gcm_message);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setNumber(badge_num_int);
        // Reads the shared colour from ConnectCard, so an earlier ConnectCard.col call changes the
        // tint; otherwise it is rgb(4, 151, 195).
        mBuilder.setColor(Color.rgb(ConnectCard.RED, ConnectCard.GREEN, ConnectCard.BLUE));
        mBuilder.setDefaults(Notification.DEFAULT_SOUND|
                Notification.DEFAULT_LIGHTS);
        // Auto-cancel is off, so tapping leaves the notification in place until it is dismissed.
        mBuilder.setAutoCancel(false);

        // NOTIFICATION LAUNCHER
        Intent targetIntent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", gcm_url);
        targetIntent.putExtras(bundle);
        // nid serves as both the PendingIntent request code and the notification id. A push that
        // repeats an nid replaces the shown notification and, through FLAG_UPDATE_CURRENT, its url
        // extra, while distinct nids keep separate entries whose URLs don't overwrite each other.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        // SEND NOTIFICATION
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * サービス実行時の処理
     * @param intent GCMからのパラメータ
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // getMessageType classifies the intent as a send error, a deleted notice or an ordinary
        // message; only the last produces a notification.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                try {
                    // Missing name, title, message or url extras arrive as null; only nid and num
                    // are parsed.
                    sendNotification(extras.getString("name"), extras.getString("title"), extras.getString("message"), extras.getString("url"), extras.getString("nid"), extras.getString("num"));
                } catch (NumberFormatException e) {
                    // nid or num is absent or not an integer (as in a broadcast without extras): no notification
                }
            }
        }
        // Runs after any handled type or a caught parse failure, pairing with the receiver that
        // started this service.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
