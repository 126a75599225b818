/*
 * Builds the home screen, with buttons that start the app's other screens and a drawer holding a
 * row list and an expandable menu. The row list reports taps to onSelectingItem, which matches the
 * tapped title against the same nav_titles array and starts the chosen action after closing the
 * drawer. mDrawerLayout is set in onCreate and used by the drawer button, onSelectingItem and
 * onBackPressed, so all three rely on onCreate having run.
 */
package com.ixverio.maker.creators.tube.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.adapters.ExpandableMenuAdapter;
import com.ixverio.maker.creators.tube.adapters.NavDrawerAdapter;
import com.ixverio.maker.creators.tube.adapters.NavSelectionListener;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen: the routes to the app's jobs, and the navigation drawer.
 */
public class DZMainActivity extends AppCompatActivity implements NavSelectionListener {

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView navList = (ListView) findViewById(R.id.nav_list);
        // The activity is passed as both the context and the selection listener, so taps on a row
        // arrive at onSelectingItem.
        navList.setAdapter(new NavDrawerAdapter(this, this, getResources().getStringArray(R.array.nav_titles)));
        // Below the rows, the settings, the community and the Play Store, each with its children.
        List<String> groups = Arrays.asList(getResources().getStringArray(R.array.menu_groups));
        HashMap<String, List<String>> children = new HashMap<>();
        // Groups and child arrays pair by position: group k gets childArrays[k], so menu_groups
        // must list its groups in this order and have no more than three entries.
        int[] childArrays = {R.array.menu_settings, R.array.menu_community, R.array.menu_play_store};
        for (int k = 0; k < groups.size(); k++) {
            children.put(groups.get(k), Arrays.asList(getResources().getStringArray(childArrays[k])));
        }
        ((ExpandableListView) findViewById(R.id.menu_list)).setAdapter(new ExpandableMenuAdapter(this, groups, children));
        // Opens the drawer from the start edge, which is the left edge in left-to-right layouts.
        findViewById(R.id.nav_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.record_home_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DZMainActivity.this, DZVideoEditingActivity.class));
            }
        });
        findViewById(R.id.gallery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DZMainActivity.this, LibraryActivity.class);
                // The extras mark the caller as the home screen and set update_movie to false.
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("update_movie", false);
                startActivity(intent);
            }
        });
        findViewById(R.id.store_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DZMainActivity.this, DZStoreActivity.class));
            }
        });
        findViewById(R.id.my_videos_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                Intent intent = new Intent(DZMainActivity.this, DZMyVideosActivity.class);
                // The button's centre in screen coordinates is sent as floats; for example, a
                // button at x=100 that is 200 wide gives an xvalue of 200.0.
                intent.putExtra("xvalue", location[0] + v.getWidth() / 2f);
                intent.putExtra("yvalue", location[1] + v.getHeight() / 2f);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onSelectingItem(String itemTitle) {
        mDrawerLayout.closeDrawers();
        // Titles are matched by index into nav_titles: 0 shares the app, 1 opens the FAQ page, 5
        // opens the about page, 2 opens feedback, 3 opens the store and 4 opens the Play Store
        // listing; any other title only closes the drawer.
        String[] titles = getResources().getStringArray(R.array.nav_titles);
        if (itemTitle.equals(titles[0])) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
            startActivity(Intent.createChooser(share, itemTitle));
        } else if (itemTitle.equals(titles[1]) || itemTitle.equals(titles[5])) {
            Intent page = new Intent(this, CommunityActivity.class);
            page.putExtra("URL", AppUtils.serverBaseUrl + (itemTitle.equals(titles[1]) ? "faq.html" : "about.html"));
            startActivity(page);
        } else if (itemTitle.equals(titles[2])) {
            startActivity(new Intent(this, CommunityActivity.class).putExtra("key_feedback", true));
        } else if (itemTitle.equals(titles[3])) {
            startActivity(new Intent(this, DZStoreActivity.class));
        } else if (itemTitle.equals(titles[4])) {
            try {
                // If no app handles market links, the exception is only logged and nothing opens.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does back leave the
        // screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
