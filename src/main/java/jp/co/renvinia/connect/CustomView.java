/*
 * An empty LinearLayout subclass; its two-argument constructor lets layout XML inflate it.
 */
package jp.co.renvinia.connect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * コネクトカード：CCARD　のカスタムページ
 */
public class CustomView extends LinearLayout {

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
