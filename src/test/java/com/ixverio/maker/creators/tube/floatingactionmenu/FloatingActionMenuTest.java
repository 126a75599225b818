/*
 * Builds a floating action menu with one action button inside a real activity and taps the menu
 * button twice. It checks that the action is visible only while the menu is open, and that the
 * state listener and the floating-menu listener both hear each change in order.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.ixverio.maker.creators.tube.coachmark.FloatingMenuListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionMenuTest {

    @Test
    public void menuButtonOpensAndClosesTheMenuAndTellsItsListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingActionMenu menu = new FloatingActionMenu(activity);
        FloatingActionButton action = new FloatingActionButton(activity);
        // The menu is built in code, not inflated, so onFinishInflate is called by hand after the
        // action is added.
        menu.addView(action, 0);
        menu.onFinishInflate();
        activity.setContentView(menu);
        final List<String> events = new ArrayList<>();
        menu.setMenuStateListener(new MenuStateListener() {
            @Override
            public void onStateChanged(boolean opened) {
                events.add(opened ? "opened" : "closed");
            }
        });
        menu.setFloatingMenuListener(new FloatingMenuListener() {
            @Override
            public void onFloatingMenuStart() {
                events.add("start");
            }

            @Override
            public void onFloatingMenuClose() {
                events.add("close");
            }
        });
        // The menu starts closed, with its action hidden.
        assertEquals(View.INVISIBLE, action.getVisibility());

        menu.menuButton.performClick();
        // One second of looper time lets the open animation run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isOpened());
        assertEquals(View.VISIBLE, action.getVisibility());

        // The second tap on the same button closes the menu again.
        menu.menuButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isOpened());
        assertEquals(View.INVISIBLE, action.getVisibility());
        // On opening, the state listener is told before the floating-menu start. On closing, the
        // floating-menu close comes before the closed state.
        assertEquals("[opened, start, close, closed]", events.toString());
    }
}
