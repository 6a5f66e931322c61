// Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge: there is no JS engine here, so
// each script is logged, and a run can read what reached the game's JavaScript.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.d("Cocos2dxJavascriptJavaBridge", script);
    }
}
