/*
 * Bridges calls from page JavaScript into MainActivity: statusColor marks that the page uses the
 * bridge and tints the status bar, and webViewReload restarts the activity with a cache clear.
 */
package jp.co.renvinia.connect;

import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class fromJs {


    final MainActivity activity;

    public fromJs(MainActivity activity) {
        this.activity = activity;
    }

	@JavascriptInterface
	public void statusColor(int r, int g, int b) {

        // jsAccess changes how onResume and failed loads behave in MainActivity.
        if (activity.jsAccess == false) {
            activity.jsAccess = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // JavaScriptからの呼び出しはUIスレッド外なので、ウィンドウはUIスレッドで変える
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        activity.getWindow().setStatusBarColor(ConnectCard.col(r, g, b));
                    } catch (Exception e) {
                        Log.d("Error", String.valueOf(e.getMessage()));
                    }
                }
            });
        }
	}
	
	@JavascriptInterface
	public void webViewReload() {
		activity.sReload();
	}
}
