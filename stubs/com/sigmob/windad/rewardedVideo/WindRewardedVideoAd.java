// Stand-in for the ad SDK's reward video ad: an ad service, not rebuilt here. A load finishes on
// the main thread's next turn; a shown ad plays at once to its end, closes complete and is used up.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class WindRewardedVideoAd {
    private final WindRewardAdRequest request;
    private WindRewardedVideoAdListener listener;
    private boolean ready;

    public WindRewardedVideoAd(Activity activity, WindRewardAdRequest request) {
        this.request = request;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                Log.d("WindRewardedVideoAd", "loaded placement_id:" + request.placementId);
                listener.onVideoAdLoadSuccess(request.placementId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (!ready) {
            return;
        }
        ready = false;
        listener.onVideoAdPlayStart(request.placementId);
        listener.onVideoAdPlayEnd(request.placementId);
        listener.onVideoAdClosed(new WindRewardInfo(true), request.placementId);
    }
}
