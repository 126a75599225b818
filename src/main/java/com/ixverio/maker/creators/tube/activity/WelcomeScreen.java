package com.ixverio.maker.creators.tube.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.fragments.WelcomeScreenFragmentLast;

import java.util.ArrayList;

/**
 * First-run pager. Its last page's button records that the welcome flow is done and opens the
 * main screen.
 */
public class WelcomeScreen extends AppCompatActivity {

    private ArrayList<Fragment> mPages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        mPages.add(WelcomeScreenFragmentLast.newInstance());
        ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
        pager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
    }

    private class WelcomePagerAdapter extends FragmentPagerAdapter {

        WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }
    }
}
