package jp.co.renvinia.connect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.renvinia.connect.kunitake.R;

/**
 * The start: launches MainActivity as the host does, with the url given as -Durl=..., and prints
 * what the screen holds. Kept out of the plain test run: mvn -q test -Dtest=AppStart [-Durl=URL]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) {
            intent.putExtra("url", url);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) activity.findViewById(R.id.webView1);
        System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());
        ListAdapter rows = ((ListView) activity.findViewById(R.id.listView1)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("bookmark " + (i + 1) + ": " + rows.getItem(i));
        }
    }
}
