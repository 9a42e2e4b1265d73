/*
 * Runs the activity through creation, start, resume, becoming visible and gaining focus, then
 * dumps the view tree with sizes and every log line captured during startup.
 */
package org.cocos2dx.cpp;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android does, under Robolectric: not a test, run it by name with
 * mvn -q test -Dtest=StartGame. Prints what the screen holds and the log, then closes the game.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        // visible() attaches the window, so views are measured and laid out and the printed sizes
        // aren't all zero; focus comes last, as on a device.
        ActivityController<RummyAppActivity> controller = Robolectric.buildActivity(RummyAppActivity.class)
                .create().start().resume().visible().windowFocusChanged(true);
        System.out.println("== screen");
        print(controller.get().getWindow().getDecorView(), "");
        System.out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        controller.pause().stop().destroy();
    }

    /**
     * Prints depth first, indenting each level two more spaces and adding "hidden" after any view
     * that is not VISIBLE.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
