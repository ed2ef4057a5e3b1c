/*
 * Robolectric tests of MainActivity as a browser: which URL it opens, the spinner and WebView
 * visibility, history buttons, the back and menu keys, the drawer, sharing, which links stay in
 * the WebView and which go to other apps, progress, the token cookie, the error toast, the
 * JavaScript bridge, the file chooser, geolocation, fullscreen video and the resume behaviour.
 * Because Robolectric's WebView loads nothing, the tests call the WebViewClient and
 * WebChromeClient that the activity registered directly, as the engine would. TOP, launch, loaded
 * and drawerOpen are package-visible and are also used by BookmarkTest and PushTest.
 */
package jp.co.renvinia.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jp.co.renvinia.connect.kunitake.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The site's top page; the default bookmark URLs and the site checks below are all built on
     * it.
     */
    static final String TOP = "https://portal.example/shop/";

    /**
     * setup runs create, start and resume; a null url leaves the extra out, as a plain launch from
     * the home screen would.
     */
    static MainActivity launch(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The URL last passed to loadUrl as the shadow recorded it; after back or forward moves the
     * tests read getUrl instead.
     */
    static String loaded(MainActivity activity) {
        return shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    /** Whether the drawer is open once its slide has settled. Robolectric draws no frames, so
     * computeScroll, which a frame would call, is called here. */
    static boolean drawerOpen(MainActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The first idle lets the drawer's timed work run, computeScroll then settles the slide,
        // and the second idle runs what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer.isDrawerOpen(Gravity.RIGHT);
    }

    @Test
    public void opensTopPageOrTheSiteUrlOfTheIntent() {
        MainActivity activity = launch(null);
        // With no url extra the top page loads, and the spinner shows over a hidden WebView until
        // onPageFinished swaps the two.
        assertEquals(TOP, loaded(activity));
        assertEquals(4, activity.mListView.getAdapter().getCount());
        View spinner = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.INVISIBLE, activity.myWebView.getVisibility());
        shadowOf(activity.myWebView).getWebViewClient().onPageFinished(activity.myWebView, TOP);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals(View.VISIBLE, activity.myWebView.getVisibility());

        assertEquals(TOP + "album/", loaded(launch(TOP + "album/")));
        // A URL under TOP is loaded as given, while one on another host is ignored and TOP loads
        // instead.
        assertEquals(TOP, loaded(launch("https://other.example/shop/")));
    }

    @Test
    public void navigatesHistoryAndTogglesTheDrawer() {
        MainActivity activity = launch(null);
        ShadowWebView web = shadowOf(activity.myWebView);
        ImageView prev = (ImageView) activity.findViewById(R.id.action_prev);
        ImageView next = (ImageView) activity.findViewById(R.id.action_next);
        // Two history entries with album/ current: prev goes back to TOP, where only forward is
        // possible, so prev turns gray and next active; after next it is the reverse.
        web.pushEntryToHistory(TOP);
        web.pushEntryToHistory(TOP + "album/");
        prev.performClick();
        assertEquals(TOP, activity.myWebView.getUrl());
        web.getWebViewClient().onPageFinished(activity.myWebView, TOP);
        // The icons are compared by the drawable resource they were made from, which
        // onPageFinished sets from the history state.
        assertEquals(R.drawable.previous_gray, shadowOf(prev.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.next, shadowOf(next.getDrawable()).getCreatedFromResId());
        next.performClick();
        assertEquals(TOP + "album/", activity.myWebView.getUrl());
        web.getWebViewClient().onPageFinished(activity.myWebView, TOP + "album/");
        assertEquals(R.drawable.previous, shadowOf(prev.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.next_gray, shadowOf(next.getDrawable()).getCreatedFromResId());

        // The back key returns true, meaning it was consumed, while the WebView can go back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(TOP, activity.myWebView.getUrl());

        // The menu key and the action_menu button toggle the same drawer, each from either state.
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertTrue(drawerOpen(activity));
        activity.findViewById(R.id.action_menu).performClick();
        assertFalse(drawerOpen(activity));
        activity.findViewById(R.id.action_menu).performClick();
        assertTrue(drawerOpen(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertFalse(drawerOpen(activity));
    }

    @Test
    public void sharesThePageTitleAndUrl() {
        MainActivity activity = launch(TOP + "album/");
        activity.findViewById(R.id.action_share).performClick();
        // Sharing starts a chooser that wraps a send intent carrying the URL as text and the page
        // title as subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TOP + "album/", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.myWebView.getTitle(), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void keepsSitePagesAndSendsOtherLinksOut() {
        MainActivity activity = launch(null);
        WebViewClient client = shadowOf(activity.myWebView).getWebViewClient();
        // false lets the WebView load a site page itself, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(activity.myWebView, TOP + "album/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A page on another host and a PDF on the site are both handed out as ACTION_VIEW with the
        // URL as data, and true stops the WebView loading them.
        for (String url : new String[]{"https://other.example/", TOP + "menu.pdf"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.myWebView, url));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }

        // no app takes line://, a browser takes its web share URL
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        client.shouldOverrideUrlLoading(activity.myWebView, "line://msg/text/hello");
        assertEquals("http://line.me/R/msg/text/?hello", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void followsProgressSetsTheTokenCookieAndToastsNetworkErrors() {
        MainActivity activity = launch(null);
        WebView webView = activity.myWebView;
        // Progress goes to progressBar2, not to the spinner progressBar.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar2)).getProgress());

        // With the token set, onPageFinished sets the cookie "_tkn=" plus the token for the site
        // and hides progressBar2.
        activity.token = "T1";
        shadowOf(webView).getWebViewClient().onPageFinished(webView, TOP);
        assertEquals("_tkn=T1", CookieManager.getInstance().getCookie(TOP));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar2).getVisibility());

        // The toast is checked after the onPageFinished that follows the host lookup error.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", TOP);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, TOP);
        assertEquals("ネットワークに接続できません", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeSetsTheStatusColourAndReloadsWithCacheCleared() {
        MainActivity activity = launch(null);
        // The bridge object is registered under the name appJsInterface; statusColor sets the
        // window's status bar colour, stores the blue part in ConnectCard.BLUE and sets jsAccess.
        fromJs bridge = (fromJs) shadowOf(activity.myWebView).getJavascriptInterface("appJsInterface");
        bridge.statusColor(10, 20, 30);
        assertEquals(Color.rgb(10, 20, 30), activity.getWindow().getStatusBarColor());
        assertEquals(30, ConnectCard.BLUE);
        assertTrue(activity.jsAccess);

        // webViewReload finishes the activity and starts a new one with cache = "clear"; launching
        // with that intent makes the new WebView clear its cache.
        bridge.webViewReload();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("clear", restart.getStringExtra("cache"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(shadowOf(again.myWebView).wasClearCacheCalled());
    }

    /** The WebView engine's reading of a file chooser's result, which Robolectric lacks. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class FileChooserResult {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK with data gives a one-element array of its URI; any other result gives
            // null.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = FileChooserResult.class)
    public void servesFileChooserGeolocationAndFullscreenVideo() {
        MainActivity activity = launch(null);
        WebChromeClient chrome = shadowOf(activity.myWebView).getWebChromeClient();
        Uri[][] chosen = new Uri[1][];
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // createIntent returns pick, so the result below can be routed to the request the activity
        // started with that same intent; the callback stores what it is given in chosen.
        chrome.onShowFileChooser(activity.myWebView, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return pick; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        boolean[] granted = new boolean[1];
        // The permission is granted for an origin under TOP and refused for another host.
        chrome.onGeolocationPermissionsShowPrompt(TOP, (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
        chrome.onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);

        FrameLayout video = new FrameLayout(activity);
        video.addView(new View(activity));
        boolean[] hidden = new boolean[1];
        // The video view is placed in customView after posted work runs, hence the idle; hiding
        // removes it, calls the callback and hides the container again.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup custom = (ViewGroup) activity.findViewById(R.id.customView);
        assertEquals(View.VISIBLE, custom.getVisibility());
        assertEquals(video, custom.getChildAt(0));
        chrome.onHideCustomView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, custom.getChildCount());
        assertTrue(hidden[0]);
        assertEquals(View.INVISIBLE, custom.getVisibility());
    }

    @Test
    public void reloadsAfterAPauseOrLoadsTheNewIntentsUrlOnceTheBridgeIsUsed() {
        // Started with no url extra, so the top page loads.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A pause followed by a resume reloads the page once, after a delay that the three-second
        // idle covers.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, shadowOf(activity.myWebView).getReloadInvocations());

        // Once the bridge has been used, a new intent's url is loaded on resume instead.
        activity.jsAccess = true;
        controller.pause();
        controller.newIntent(new Intent().putExtra("url", TOP + "news/"));
        controller.resume();
        assertEquals(TOP + "news/", loaded(activity));
    }
}
