/*
 * Drives the app under Robolectric the way the JavaScript side would, and prints what happens.
 * ShadowLog sends the log to stdout. The run calls init, then plays a reward video, idling the
 * looper after each. It then makes a file pick whose path has a space and quotes, and copies a
 * 4096-byte zero-filled temp file.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app and plays the JavaScript side's part; the log on stdout shows what the engine
 * stand-in was handed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        Tool.init("{\"app_id\":\"example-app\",\"app_key\":\"example-key\",\"placement_id\":\"example-placement\"}");
        // Idling lets the posted ad load finish, so the play that follows finds an ad ready.
        shadowOf(getMainLooper()).idle();
        Tool.playRewardVideo();
        shadowOf(getMainLooper()).idle();

        Tool.openFile();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/level 'one'.json")));

        File src = File.createTempFile("save", ".dat");
        Files.write(src.toPath(), new byte[4096]);
        File dst = new File(src.getPath() + ".copy");
        // The copy is left beside the temp file, and nothing deletes either of them.
        Tool.copyFile(src.getPath(), dst.getPath());
        System.out.println("copied " + dst.length() + " bytes to " + dst);
    }
}
