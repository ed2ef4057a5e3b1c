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

        if (activity.jsAccess == false) {
            activity.jsAccess = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                activity.getWindow().setStatusBarColor(ConnectCard.col(r, g, b));
            } catch (Exception e) {
                Log.d("Error", e.getMessage());
            }
        }
	}
	
	@JavascriptInterface
	public void webViewReload() {
		activity.sReload();
	}
}
