/*
 * Stand-in for Facebook's app-events logger (an analytics service, not reached here): each event is
 * written to the log under the tag "AppEventsLogger".
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    /**
     * The context is ignored in this stub.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", "event " + eventName);
    }
}
