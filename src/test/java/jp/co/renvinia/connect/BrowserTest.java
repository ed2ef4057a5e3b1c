package jp.co.renvinia.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.renvinia.connect.kunitake.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    static final String TOP = "https://portal.example/shop/";

    static MainActivity launch(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static String loaded(MainActivity activity) {
        return shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    @Test
    public void opensTopPageOrTheSiteUrlOfTheIntent() {
        MainActivity activity = launch(null);
        assertEquals(TOP, loaded(activity));
        assertEquals(4, activity.mListView.getAdapter().getCount());
        View spinner = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.INVISIBLE, activity.myWebView.getVisibility());
        shadowOf(activity.myWebView).getWebViewClient().onPageFinished(activity.myWebView, TOP);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals(View.VISIBLE, activity.myWebView.getVisibility());

        assertEquals(TOP + "album/", loaded(launch(TOP + "album/")));
        assertEquals(TOP, loaded(launch("https://other.example/shop/")));
    }
}
