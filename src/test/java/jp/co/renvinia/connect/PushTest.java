/*
 * Tests of the push path: registering for GCM and posting the token to the site, and the chain
 * from GcmBroadcastReceiver to GcmIntentService that turns a broadcast into a notification. The
 * static block replaces this JVM's https handler with one that answers 200 with an empty body and
 * records each request in sent, so the tests can read what the app posted. A stream handler
 * factory can be set only once per JVM, which is why it sits in a static initializer. Because sent
 * is shared and static, the registration test polls until it finds its own post.
 */
package jp.co.renvinia.connect;

import static jp.co.renvinia.connect.BrowserTest.TOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** What the app sent over HTTPS: "METHOD url body". This JVM's HTTPS goes to this stand-in site. */
    private static final BlockingQueue<String> sent = new LinkedBlockingQueue<>();

    static {
        // Only https is replaced; returning null leaves every other protocol to its default
        // handler.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    // Collects what the app writes as the request body.
                    final ByteArrayOutputStream body = new ByteArrayOutputStream();

                    @Override public OutputStream getOutputStream() { return body; }
                    @Override public int getResponseCode() {
                        sent.add(getRequestMethod() + " " + url + " " + body);
                        return HTTP_OK;
                    }
                    @Override public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }
                    @Override public void connect() { }
                    @Override public void disconnect() { }
                    @Override public boolean usingProxy() { return false; }
                };
            }
        });
    }

    @Test
    public void registersAndPostsTheTokenToTheSite() throws Exception {
        // Makes AsyncTask work run on the calling thread rather than a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = BrowserTest.launch(null);
        String token = activity.token;
        assertFalse(token.isEmpty());
        shadowOf(activity.myWebView).getWebViewClient().onPageFinished(activity.myWebView, TOP);
        assertEquals("_tkn=" + token, CookieManager.getInstance().getCookie(TOP));

        String post;
        // Skips other requests until one carries the URL-encoded token; each poll waits up to ten
        // seconds and a timeout fails the test.
        do {
            post = sent.poll(10, TimeUnit.SECONDS);
            assertNotNull(post);
        } while (!post.contains(URLEncoder.encode(token, "UTF-8")));
        assertTrue(post, post.startsWith("POST " + TOP + "jses.php "));
        // The form fields of the registration post: the token as id, plus the owner, notification
        // and app values.
        for (String param : new String[]{"id=" + token, "owner=shop", "notification=push", "app=ANDROIDCCARD"}) {
            assertTrue(post, post.contains(param));
        }
    }

    /** Sends a GCM broadcast to the app and runs the service that its receiver starts. */
    private static NotificationManager deliver(Intent broadcast) {
        Application app = RuntimeEnvironment.getApplication();
        // The action used by GCM broadcasts; idling the main looper delivers it to the app's
        // receiver.
        app.sendBroadcast(broadcast.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The wake lock taken when the receiver starts the service is held until the service
        // finishes, so onHandleIntent must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric does not run started services by itself, so the service is built and given
        // the started intent here.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messagePostsANotificationThatOpensItsUrl() {
        // col sets the notification colour, later read back as rgb(200, 10, 20).
        ConnectCard.col(200, 10, 20);
        NotificationManager manager = deliver(new Intent().putExtra("name", "Shop").putExtra("title", "Sale")
                .putExtra("message", "Half price").putExtra("url", TOP + "sale/").putExtra("nid", "7").putExtra("num", "3"));
        // nid 7 is the notification id and num 3 its count.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.number);
        assertEquals(Color.rgb(200, 10, 20), notification.color);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(TOP + "sale/", open.getStringExtra("url"));
    }

    @Test
    public void sendErrorsDeletionsAndEmptyBroadcastsPostNone() {
        // A send error, a deletion notice and a broadcast with no extras each post nothing, so the
        // manager holds zero notifications after all three.
        NotificationManager manager = deliver(new Intent().putExtra("message_type", "send_error").putExtra("nid", "1").putExtra("num", "1"));
        deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("nid", "2").putExtra("num", "1"));
        deliver(new Intent());
        assertEquals(0, shadowOf(manager).size());
    }
}
