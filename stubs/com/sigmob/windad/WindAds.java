// Stand-in for the ad SDK's entry point: an ad service, not rebuilt here. Starting it only logs
// the app id and key it was handed.
package com.sigmob.windad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class WindAds {
    private static final WindAds sharedAds = new WindAds();

    public static WindAds sharedAds() {
        return sharedAds;
    }

    public boolean startWithOptions(Context context, WindAdOptions options) {
        Log.d("WindAds", "start app_id:" + options.appId + " app_key:" + options.appKey);
        return true;
    }

    /** No permission is asked for here. */
    public static void requestPermission(Activity activity) {
    }
}
