// Stand-in for Google Play services' App Indexing: only the API token that MainActivity adds.
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = "AppIndex.API";

    private AppIndex() {
    }
}
