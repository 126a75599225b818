/*
 * Sends push messages as broadcasts with the push receive action and checks the notification the
 * app posts: its title, its big picture and where a tap leads. Before each test a local HTTP
 * content server starts on a free port, and its address goes to the app through a system property,
 * which is cleared afterwards. The last test builds the tapped activity and waits for a
 * recommended video to download into the Videos folder.
 */
package com.ixverio.maker.creators.tube.notificationcentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.ixverio.maker.creators.tube.activity.DZMainActivity;
import com.ixverio.maker.creators.tube.activity.DZVideoEditingActivity;
import com.ixverio.maker.creators.tube.activity.LibraryActivity;
import com.ixverio.maker.creators.tube.decode.reverse.ReverseMedia;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** A push message, as the push service broadcasts it, up to the notification and its tap. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. The server's files come from the stubs data
        // folder.
        server = ContentServer.start(0, new File("stubs/contentserver/data"));
        // The app reads the content server address from this property. stopServer clears it, so
        // later tests do not see it.
        System.setProperty(AppUtils.CONTENT_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(AppUtils.CONTENT_SERVER_PROPERTY);
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
    }

    /** Sends the push message and waits for the notification it posts. */
    private static Notification push(Intent message) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int k = 0; k < 500 && notifications.getAllNotifications().isEmpty(); k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return notifications.getNotification(PushNotificationParser.PUSH_NOTIFICATION_ID);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMessageForTheRecommendedTabPostsItsBannerAndOpensTheGalleryThere() throws Exception {
        Notification notification = push(new Intent()
                .putExtra("notification_type", PushNotificationParser.TYPE_OPEN_RECOMMENDED_VIDEO)
                .putExtra("notification_title", "New videos")
                .putExtra("mp_message", "See the recommended videos")
                .putExtra("background_image", "http://cdn.example/notifications/banner.jpg"));
        assertEquals("New videos", notification.extras.getString(Notification.EXTRA_TITLE));
        // the banner downloaded from the content server is the big picture
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        byte[] served;
        // The same banner path is fetched straight from the local server, giving the bytes the app
        // should have saved.
        try (InputStream in = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/notifications/banner.jpg").openStream()) {
            served = in.readAllBytes();
        }
        // The app caches the banner as a file named after the push notification id. sameAs
        // compares the decoded pixels with those of the served bytes.
        Bitmap banner = BitmapFactory.decodeFile(RuntimeEnvironment.getApplication().getCacheDir() + "/banner" + PushNotificationParser.PUSH_NOTIFICATION_ID + ".png");
        assertTrue(banner.sameAs(BitmapFactory.decodeByteArray(served, 0, served.length)));
        // The tap's pending intent holds a stack of intents, and the last one is the screen that
        // opens.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent tap = stack[stack.length - 1];
        assertEquals(LibraryActivity.class.getName(), tap.getComponent().getClassName());
        // The tab extra must be 2; getIntExtra gives 0 if the extra is missing.
        assertEquals(2, tap.getIntExtra("key_library_tab_id", 0));
        // the gallery's parent, home, is under it
        assertEquals(DZMainActivity.class.getName(), stack[0].getComponent().getClassName());
    }

    @Test
    public void aMessageOpensTheScreenItNamesAndHomeForOneTheAppLacks() throws Exception {
        // A screen name of record opens the video editing activity. The notifications are
        // cancelled so that the next push waits for its own notification.
        Notification notification = push(new Intent().putExtra("screen_name", "record"));
        assertEquals(DZVideoEditingActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // An unknown screen name falls back to the main activity.
        notification = push(new Intent().putExtra("screen_name", "nowhere"));
        assertEquals(DZMainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A tap in a process where the splash has not run, as a notification's usually is. */
    @Test
    public void aTappedRecommendedVideoDownloadsIntoTheVideosFolder() throws Exception {
        Notification notification = push(new Intent()
                .putExtra("notification_type", PushNotificationParser.TYPE_OPEN_RECOMMENDED_VIDEO)
                .putExtra("recommended_video_url", "http://web.example/android/videos/sample1.mp4"));
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The library activity is built directly from the tapped intent, with no splash step
        // before it.
        Robolectric.buildActivity(LibraryActivity.class, stack[stack.length - 1]).setup();
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Videos/sample1.mp4");
        // The download is complete once the file in the app's Videos folder has the stub file's
        // length.
        long served = new File("stubs/contentserver/data/android/videos/sample1.mp4").length();
        ReverseMedia.waitFor(() -> video.length() >= served, 500);
        assertEquals(served, video.length());
    }
}
