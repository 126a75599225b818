package com.ixverio.maker.creators.tube.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.adapters.NavDrawerAdapter;
import com.ixverio.maker.creators.tube.adapters.NavSelectionListener;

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
        navList.setAdapter(new NavDrawerAdapter(this, this, getResources().getStringArray(R.array.nav_titles)));
        findViewById(R.id.nav_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.gallery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DZMainActivity.this, LibraryActivity.class);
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
                intent.putExtra("xvalue", location[0] + v.getWidth() / 2f);
                intent.putExtra("yvalue", location[1] + v.getHeight() / 2f);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onSelectingItem(String itemTitle) {
        mDrawerLayout.closeDrawers();
        String[] titles = getResources().getStringArray(R.array.nav_titles);
        if (itemTitle.equals(titles[0])) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
            startActivity(Intent.createChooser(share, itemTitle));
        } else if (itemTitle.equals(titles[3])) {
            startActivity(new Intent(this, DZStoreActivity.class));
        } else if (itemTitle.equals(titles[4])) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
