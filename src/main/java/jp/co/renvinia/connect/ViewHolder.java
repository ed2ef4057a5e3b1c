/*
 * Holds the title and drag handle views of a row's title page.
 */
package jp.co.renvinia.connect;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView title;
	ImageView handle;
}
