/*
 * Writes every event as one info log line: the event name, then each value after a space, so
 * trackSkip("menu") logs "skip menu". All the public methods share one lazily made instance.
 */
package com.ixverio.maker.creators.tube.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Records each app event in the log; no analytics service is reached. Arguments may be null.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance. The context is not
     * used.
     */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsTracker();
        }
        return sInstance;
    }

    private void record(String event, String... values) {
        StringBuilder line = new StringBuilder(event);
        // A null value is appended as the text "null", and a call with no values logs the event
        // name alone.
        for (String value : values) {
            line.append(' ').append(value);
        }
        Log.i(TAG, line.toString());
    }

    public void trackPurchaseClicked(String theme, String effect, String music, String product, String price) {
        record("purchase_clicked", theme, effect, music, product, price);
    }

    public void trackPurchaseFailed(String theme, String effect, String music, String product, String price) {
        record("purchase_failed", theme, effect, music, product, price);
    }

    public void trackEvent(String flavour, String filter, String music) {
        record("event", flavour, filter, music);
    }

    public void logEditClicked() {
        record("edit_clicked");
    }

    public void trackReverseSaved() {
        record("reverse_saved");
    }

    public void trackSkip(String exitPoint) {
        record("skip", exitPoint);
    }

    public void trackWelcomeScreenFinished() {
        record("welcome_screen_finished");
    }

    public void logThemeSelected(String theme) {
        record("theme_selected", theme);
    }
}
