/*
 * Stand-in for the Cocos2d-x plug-in wrapper. No plug-ins are loaded here, so lifecycle calls reach
 * none and no activity result is taken; runOnMainThread posts to the main thread.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {

    private static Handler sMainThreadHandler = null;

    public static void init(Context context) {
        sMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** Returns true when a plug-in took the result; none is loaded, so false. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void runOnMainThread(Runnable r) {
        // Before init has run this throws, where the real wrapper drops the task.
        sMainThreadHandler.post(r);
    }
}
