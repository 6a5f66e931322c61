/*
 * Tests the bridge between AppActivity, Tool and the ad SDK under Robolectric. Results are read
 * from messages logged under the engine bridge and ad tags, and from toasts. Each test builds a
 * fresh activity, which replaces the static splash view and instance. The ad and bridge calls are
 * checked only through their log text, so the exact wording of those messages is part of what is
 * tested.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppActivity activity;

    @Before
    public void setUp() {
        // setup() runs onCreate, which stores the activity in AppActivity.instance and adds the
        // splash view.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** What the engine stand-in and the ad stand-in were handed, in order. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only this tag's messages, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void init_hidesTheSplashStartsTheSdkAndLoadsAnAd() {
        assertEquals(View.VISIBLE, AppActivity.sSplashBgImageView.getVisibility());
        assertNotNull(AppActivity.sSplashBgImageView.getDrawable());

        Tool.init("{\"app_id\":\"A1\",\"app_key\":\"K1\",\"placement_id\":\"P1\"}");
        // The ad load is posted to the main looper, so its log line appears only after idling.
        shadowOf(getMainLooper()).idle();

        assertEquals(View.GONE, AppActivity.sSplashBgImageView.getVisibility());
        assertEquals(List.of("start app_id:A1 app_key:K1"), logs("WindAds"));
        assertEquals(List.of("loaded placement_id:P1"), logs("WindRewardedVideoAd"));
    }

    @Test
    public void init_withAKeyMissing_stillHidesTheSplashAndLoadsNoAd() {
        Tool.init("{\"app_id\":\"A1\",\"app_key\":\"K1\"}");
        shadowOf(getMainLooper()).idle();

        assertEquals(View.GONE, AppActivity.sSplashBgImageView.getVisibility());
        // Without placement_id neither the SDK start nor the load is logged, yet the splash is
        // still hidden.
        assertEquals(List.of(), logs("WindAds"));
        assertEquals(List.of(), logs("WindRewardedVideoAd"));
    }

    @Test
    public void playRewardVideo_playsOnlyAReadyAdAndLoadsTheNext() {
        Tool.init("{\"app_id\":\"A1\",\"app_key\":\"K1\",\"placement_id\":\"P1\"}");
        // The load has not finished: nothing is ready, so nothing happens.
        Tool.playRewardVideo();
        // Neither a toast nor a bridge call appears, which shows that the play did nothing.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(List.of(), logs("Cocos2dxJavascriptJavaBridge"));

        shadowOf(getMainLooper()).idle();
        Tool.playRewardVideo();
        assertEquals("如果可以的话，请点击一下", ShadowToast.getTextOfLatestToast());
        // The reward result goes back as a JSON string inside window.callback.
        assertEquals(List.of("window.callback('{\"isComplete\":true}');"), logs("Cocos2dxJavascriptJavaBridge"));
        shadowOf(getMainLooper()).idle();
        // Two load logs: the first load, and one more started after the ad closed, which runs on
        // the next idle.
        assertEquals(2, logs("WindRewardedVideoAd").size());
    }

    @Test
    public void openFile_asksForAnOpenableFileAndSendsThePickedPathEscaped() {
        Tool.openFile();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Under Robolectric no picker runs; receiveResult feeds a result straight into
        // onActivityResult.
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/it's\\here")));
        // JSON escapes the slash and backslash; then the backslashes and the quote are escaped
        // for the single-quoted JS string.
        assertEquals(List.of("window.callback('{\"path\":\"\\\\/it\\'s\\\\\\\\here\"}');"), logs("Cocos2dxJavascriptJavaBridge"));

        Tool.openFile();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick with null data sends nothing more, so the count stays at one.
        assertEquals(1, logs("Cocos2dxJavascriptJavaBridge").size());
    }

    @Test
    public void copyFile_copiesEveryByteAndReportsAMissingSource() throws Exception {
        byte[] bytes = new byte[3000];
        // 3000 seeded random bytes, so a copy that loses or reorders bytes fails the comparison.
        new Random(1).nextBytes(bytes);
        File src = folder.newFile();
        Files.write(src.toPath(), bytes);
        File dst = new File(folder.getRoot(), "copy");

        Tool.copyFile(src.getPath(), dst.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(dst.toPath()));

        File none = new File(folder.getRoot(), "none");
        Tool.copyFile(new File(folder.getRoot(), "missing").getPath(), none.getPath());
        // A missing source leaves no destination file behind.
        assertFalse(none.exists());
    }
}
