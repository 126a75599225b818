/*
 * Robolectric tests that drive the home activity's drawer list and expandable menu by building row
 * views from their adapters, clicking them and reading the intent the activity started from its
 * shadow. Rows 1 and 5 must open CommunityActivity with a URL extra built on
 * AppUtils.serverBaseUrl, and a child of the menu's second group must open a banner page. Row 2's
 * intent, launched as CommunityActivity, must start a send intent aimed at the registered mail
 * activity. A second test sets the content-server system property and checks where the page's web
 * view points. The After method clears that property.
 */
package com.ixverio.maker.creators.tube.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.utils.AppPreferences;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home drawer's FAQ, feedback and about rows, and its community group. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    @After
    public void noServer() {
        // The property is process-wide, so clearing it after each test keeps one test's server
        // setting from changing the URLs another test expects.
        System.clearProperty(AppUtils.CONTENT_SERVER_PROPERTY);
    }

    /** Taps the drawer row at position and returns what it started. */
    private static Intent tapRow(DZMainActivity home, int position) {
        ListView rows = home.findViewById(R.id.nav_list);
        // getView with a null convertView inflates a fresh row that is not attached to the list,
        // so clicking its nav_base child runs the row's own listener without any scrolling or
        // layout.
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.nav_base).performClick();
        // Takes the started intent off the shadow's record, so a later call in the same test
        // doesn't see it again; it is null if the click started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theRowsOpenTheirPagesTheCommunityAndTheFeedbackMail() {
        // Set before the activity is built; the last assertions expect exactly this one address in
        // the send intent's EXTRA_EMAIL array.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFeedbackService("feedback@mail.example");
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        Intent faq = tapRow(home, 1);
        assertEquals(CommunityActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(AppUtils.serverBaseUrl + "faq.html", faq.getStringExtra("URL"));
        assertEquals(AppUtils.serverBaseUrl + "about.html", tapRow(home, 5).getStringExtra("URL"));

        // the community group's page row
        ExpandableListView menu = home.findViewById(R.id.menu_list);
        // Group 1, child 1 of the menu; only the URL's ending is checked, so its host may follow
        // whatever server base is in effect.
        menu.getExpandableListAdapter().getChildView(1, 1, false, null, menu).performClick();
        Intent community = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), community.getComponent().getClassName());
        assertTrue(community.getStringExtra("URL").endsWith("/banner.html"));

        // feedback: a mail to the address the server gave, in the mail app
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "ComposeActivity";
        // One activity resolves a send intent of any MIME type, and the feedback page must target
        // its package in the send intent it starts.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        // Row 2's intent is built into a CommunityActivity of its own, because the send intent is
        // started by that page, not by the home activity.
        Activity feedback = Robolectric.buildActivity(CommunityActivity.class, tapRow(home, 2)).setup().get();
        Intent send = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.google.android.gm", send.getComponent().getPackageName());
        assertArrayEquals(new String[]{"feedback@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("App version : 1.0"));
    }

    @Test
    public void theCommunityPageLoadsItsUrlFromTheContentServerAndBackLeavesIt() {
        // With the property set, the expected loaded URL keeps the extra's path but takes its
        // scheme, host and port from the content server.
        System.setProperty(AppUtils.CONTENT_SERVER_PROPERTY, "http://127.0.0.1:8088");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class)
                .putExtra("URL", "http://dev.example/android/test-android-url/banner.html");
        CommunityActivity page = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:8088/android/test-android-url/banner.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.back_button_web_view).performClick();
        // The back button finishes the page instead of leaving it open.
        assertTrue(page.isFinishing());
    }
}
