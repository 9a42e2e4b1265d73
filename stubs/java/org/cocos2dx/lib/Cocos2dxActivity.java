/*
 * Stand-in for the Cocos2d-x engine's activity (the engine itself is not rebuilt here): it loads the
 * game's native library, keeps the context, and shows the engine surface in mFrameLayout.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

    private static Context sContext = null;
    protected FrameLayout mFrameLayout = null;

    public static Context getContext() {
        return sContext;
    }

    /** Loads the library that the manifest names in the meta-data android.app.lib_name. */
    protected void onLoadNativeLibraries() {
        try {
            String libName = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("android.app.lib_name");
            System.loadLibrary(libName);
        } catch (PackageManager.NameNotFoundException e) {
            // The engine's own activity prints the error and goes on; this stub stops instead.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        sContext = this;
        Cocos2dxHelper.init(this);

        mFrameLayout = new FrameLayout(this);
        // Only the bare view is added here; no text-edit field.
        mFrameLayout.addView(onCreateView());
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
