/*
 * Connects a Cocos2d-x JavaScript game to a rewarded-video ad SDK and to the system file picker.
 * init parses the app id, app key and placement id from JSON, hides the splash image, starts the
 * SDK, requests permissions and loads a rewarded video. playRewardVideo shows that video only when
 * it is ready, and each close reports completion to JS and then loads the next ad. Results reach
 * JS through messageToJs as JSON passed to window.callback. Every UI and ad call goes through the
 * static AppActivity.instance, so it must be set before any method here is used.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class Tool {
    /**
     * The single shared ad, created by loadRewardVideo. It is null until init gets that far, and
     * while it is null, playRewardVideo does nothing.
     */
    private static WindRewardedVideoAd windRewardedVideoAd;


    /**
     * Copies in 1 KB chunks. Streams are closed even when a read or write fails, and errors are
     * printed, not rethrown.
     */
    public static void copyFile(String src, String dst) {
        try (FileInputStream read = new FileInputStream(src);
             FileOutputStream write = new FileOutputStream(dst)) {
            int byteread = 0;
            byte[] buff = new byte[1024];
            while (true) {
                // Writes only the bytes actually read, since the last chunk may be short. For
                // example, a 2500-byte file is copied as 1024, 1024 and 452 bytes, and then read
                // returns -1.
                if (-1 != (byteread = read.read(buff))) {
                    write.write(buff, 0, byteread);
                } else {
                    read.close();
                    write.flush();
                    write.close();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void hideSplash()
    {
        // The view change is posted to the UI thread. The null check covers a splash view that is
        // absent.
        AppActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                if (AppActivity.sSplashBgImageView != null) {
                    AppActivity.sSplashBgImageView.setVisibility(View.GONE);// 隐藏
                }
            }
        });
    }

    static void init(String jsonStr)
    {
        try {
            // Runs before parsing, so the splash is hidden even when the JSON is malformed.
            hideSplash();
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getString throws when a key is missing. The catch below then stops init before the
            // SDK is started.
            String app_id = jsonObject.getString("app_id");
            String app_key = jsonObject.getString("app_key");
            String placement_id = jsonObject.getString("placement_id");
            Log.d("sigmob", "app_id:" + app_id + " placement_id:"+placement_id);
            WindAds.sharedAds().startWithOptions(AppActivity.instance, new WindAdOptions(app_id, app_key, false));
            // 通过此方法请求权限
            WindAds.requestPermission(AppActivity.instance);
            // The first ad load is started only after the SDK has been started with the same app
            // id and key.
            loadRewardVideo(placement_id);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void loadRewardVideo(String placement_id)
    {
        WindRewardAdRequest request = new WindRewardAdRequest(placement_id, null,null );
        windRewardedVideoAd = new WindRewardedVideoAd(AppActivity.instance, request);
        windRewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {
            @Override
            public void onVideoAdLoadSuccess(String placement_id) {

            }

            @Override
            public void onVideoAdPreLoadSuccess(String placement_id) {

            }

            @Override
            public void onVideoAdPreLoadFail(String placement_id) {

            }

            @Override
            public void onVideoAdLoadError(WindAdError windAdError, String placement_id) {

            }

            @Override
            public void onVideoAdPlayStart(String placement_id) {
                // The only play-time feedback is a short toast shown when playback starts. The
                // other playback events are ignored.
                Toast.makeText(AppActivity.instance, "如果可以的话，请点击一下", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onVideoAdPlayEnd(String placement_id) {

            }

            @Override
            public void onVideoAdPlayError(WindAdError windAdError, String placement_id) {

            }

            @Override
            public void onVideoAdClicked(String placement_id) {

            }

            @Override
            public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placement_id) {
                boolean isComplete = windRewardInfo.isComplete();
                Map map = new HashMap();
                map.put("isComplete", isComplete);
                // JS learns on every close whether the video was watched to the end. Loading again
                // right after means the next playRewardVideo can find an ad ready.
                messageToJs(map);
                if (windRewardedVideoAd != null)
                {
                    windRewardedVideoAd.loadAd();
                }
            }
        });
        if (windRewardedVideoAd != null)
        {
            windRewardedVideoAd.loadAd();
        }
    }
    /**
     * Evaluates the script on the GL thread, where the Cocos2d-x JavaScript engine runs. For
     * example, {isComplete=true} becomes window.callback('{"isComplete":true}');
     */
    public static void messageToJs(final Map map) {
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // run your native to js code here
                String name = "window.callback";
                // escaped so the JSON stays intact inside the single-quoted JS string
                String json = new JSONObject(map).toString().replace("\\", "\\\\").replace("'", "\\'");
                Cocos2dxJavascriptJavaBridge.evalString(name + "('" + json + "');");
            }
        });
    }

    /**
     * The request code that openFile passes to startActivityForResult.
     */
    public static final int requestCodeReadFileCode = 1;

    public static void openFile()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Asks the picker to offer only items that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        AppActivity.instance.startActivityForResult(intent, requestCodeReadFileCode);
    }

    /**
     * A cancelled pick gives null data and sends nothing. Otherwise JS receives the URI's path
     * component under "path", which for a content URI is not a filesystem path.
     */
    public static void openFileEnd(Intent data){
        if(data != null){
            Map map = new HashMap();
            Uri uri = data.getData();
            map.put("path", uri.getPath());
            messageToJs(map);
        }
    }

    static void playRewardVideo()
    {
        try {
            if (windRewardedVideoAd != null)
            {

                // A video that is not ready yet is skipped silently, and JS is not told.
                if (windRewardedVideoAd.isReady())
                {
                    windRewardedVideoAd.show(AppActivity.instance, null);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
