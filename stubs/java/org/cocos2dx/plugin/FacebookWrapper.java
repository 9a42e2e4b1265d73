/*
 * Stand-in for the Cocos2d-x Facebook plug-in (a sign-in service, not rebuilt here). It keeps no
 * session, and its proxy takes no activity result.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;

public class FacebookWrapper {

    private static final FacebookWrapper sProxy = new FacebookWrapper();

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static FacebookWrapper getProxy() {
        return sProxy;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
