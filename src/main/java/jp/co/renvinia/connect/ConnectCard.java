/*
 * Holds fixed connection settings and a shared bar colour, whose static components
 * GcmIntentService reads when tinting notifications.
 */
package jp.co.renvinia.connect;

import android.graphics.Color;

public final class ConnectCard {
    static final String CCARD_ID = "sampleshop";
    static final String CCARD_URL = "https://connect.example/sampleshop/";
    static final String CCARD_URL_LEAVE = "http(|s)://connect.example/sampleshop";
    static final String TOKEN_SEND_URL = "https://connect.example/sampleshop/jses.php";
    static final String GCM_NUMBER ="YOUR_GCM_SENDER_ID";
    static final String OS = "ANDROIDCCARD";

    // ( CCARD ) - BAR
    public static int RED=4;
    public static int GREEN=151;
    public static int BLUE=195;
    /**
     * Stores the components before packing them, so notifications built afterwards use this colour
     * rather than the 4, 151, 195 default.
     */
    public static int col(int R, int G, int B){
        ConnectCard.RED = R;
        ConnectCard.GREEN = G;
        ConnectCard.BLUE = B;
        return Color.rgb(R,G,B);
    }
}
