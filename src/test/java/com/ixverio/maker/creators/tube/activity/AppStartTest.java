/*
 * Walks the launch sequence through real activity instances, handing each screen the intent the
 * previous one started and checking which class that intent targets. playSplash and show share one
 * pattern: build the activity, idle the main looper so posted work runs, then draw the screen to a
 * PNG through savePng, which other test classes also call. The second playSplash expects the home
 * screen, so it depends on what the first pass through the welcome screen recorded within the same
 * test.
 */
package com.ixverio.maker.creators.tube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.ixverio.maker.creators.tube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start as a person sees it: the splash plays to its end, the first run goes to the welcome
 * screen, its start button to the home screen and on to the store, and a later start straight
 * home. Each screen is
 * saved as target/screens/NAME.png (README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstRunGoesThroughWelcomeThenLaterRunsGoHome() throws IOException {
        Intent next = playSplash("splash");
        assertEquals(WelcomeScreen.class.getName(), next.getComponent().getClassName());

        Activity welcome = show(WelcomeScreen.class, next, "welcome");
        welcome.findViewById(R.id.lets_start).performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DZMainActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen is finishing as soon as it has started the home screen, so it is not
        // left under it.
        assertTrue(welcome.isFinishing());
        Activity home = show(DZMainActivity.class, next, "home");
        home.findViewById(R.id.store_button).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(DZStoreActivity.class.getName(), next.getComponent().getClassName());
        show(DZStoreActivity.class, next, "store");

        next = playSplash("splash_again");
        assertEquals(DZMainActivity.class.getName(), next.getComponent().getClassName());
    }

    private Intent playSplash(String name) throws IOException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = show(SplashScreenActivity.class, launcher, name);
        VideoView videoView = (VideoView) splash.findViewById(R.id.videoView);
        // The splash gets one simulated second first; the shadowed VideoView does not complete on
        // its own, so its completion listener is fired by hand and the next idle runs what that
        // listener posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // getNextStartedActivity takes the recorded intent off the shadow's queue, so each splash
        // run returns the one start it made.
        return shadowOf(splash).getNextStartedActivity();
    }

    private Activity show(Class<? extends Activity> screen, Intent intent, String name) throws IOException {
        // setup runs create, start, post-create, resume and visible, so the layout is inflated
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        savePng(activity, name);
        return activity;
    }

    /** Draws the activity's screen into target/screens/NAME.png (with GraphicsMode NATIVE). */
    static void savePng(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // No real window sizes the decor view, so it is measured and laid out at a fixed 720 by
        // 1280, the same size as the bitmap, so the whole screen fits.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on the first save; on later saves it already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The printed path lets a test run's output point to each captured screen.
        System.out.println("Reached " + activity.getClass().getSimpleName() + ": " + png.getPath());
    }
}
