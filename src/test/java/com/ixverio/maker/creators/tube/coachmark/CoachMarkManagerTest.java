/*
 * Drives the coach-mark singleton against a real Robolectric activity. A view with the music
 * button id is put on screen, a show is requested and the main looper is run, and then the
 * per-identifier count in the app preferences and the dismiss listener are checked. A second
 * request is then shown to leave that count at 1.
 */
package com.ixverio.maker.creators.tube.coachmark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoachMarkManagerTest {

    @Test
    public void coachMarkIsShownUpToItsLimitAndItsDismissReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View recordButton = new View(activity);
        recordButton.setId(R.id.music_button);
        root.addView(recordButton, 200, 100);
        activity.setContentView(root);
        SharedPreferences prefs = AppUtils.getPreferences(activity);
        // The overlay flag is written as true before any request, into the same preferences the
        // show count is read back from below.
        prefs.edit().putBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, true).apply();
        final List<String> dismissed = new ArrayList<>();
        CoachMarkManager manager = CoachMarkManager.getInstance();
        manager.setListener(new CoachMarkDismissListener() {
            @Override
            public void coachMarkDidDisappeared(Context context, String action, String identifier) {
                dismissed.add(identifier);
            }
        });

        manager.showForIdentifier(CoachMarkKeys.identifierMusicButtonKey, activity);
        // Two seconds of main-looper time lets any delayed show task run before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, prefs.getInt(CoachMarkKeys.identifierMusicButtonKey, 0));

        manager.dismissCoachMark(CoachMarkKeys.identifierMusicButtonKey);
        // The listener collected exactly one identifier, so a single dismiss reaches it once.
        assertEquals(1, dismissed.size());

        manager.showForIdentifier(CoachMarkKeys.identifierMusicButtonKey, activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After a second request and the same idle time the stored count is still 1, so the first
        // show was not followed by another.
        assertEquals(1, prefs.getInt(CoachMarkKeys.identifierMusicButtonKey, 0));
    }
}
