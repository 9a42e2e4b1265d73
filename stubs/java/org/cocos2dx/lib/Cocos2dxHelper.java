/*
 * Stand-in for the Cocos2d-x engine's helper: it hands out the engine's activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static Activity sActivity = null;

    static void init(Activity activity) {
        // Only stores the activity; no native setup.
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
