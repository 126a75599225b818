/*
 * Builds a two-page pager and keeps one reference to each page, so that scrolling, page selection
 * and permission answers reach the same fragment instances the pager shows. onCreate fills mPages
 * before the adapter is set, and the adapter serves pages straight from that list. Page changes
 * fade and move both pages and start or stop the camera page, while the camera itself starts and
 * stops through the callback methods.
 */
package com.ixverio.maker.creators.tube.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.fragments.WelcomeScreenCameraFragment;
import com.ixverio.maker.creators.tube.fragments.WelcomeScreenFragmentLast;
import com.ixverio.maker.creators.tube.utils.PermissionHelper;
import com.ixverio.maker.creators.tube_framework.recorder.RecordingFragment;

import java.util.ArrayList;

/**
 * First-run pager: the camera page (themes on the live camera, or on a video without it), then
 * the last page, whose button records that the welcome flow is done and opens the main screen.
 * It runs the camera page's camera and passes it the camera permission's answer.
 */
public class WelcomeScreen extends AppCompatActivity implements WelcomeScreenCameraFragment.WelcomeScreenCameraCallback {

    /**
     * Index 0 holds the camera page and index 1 the last page, the same order findPage looks them
     * up in.
     */
    private ArrayList<Fragment> mPages = new ArrayList<>();
    private WelcomeScreenCameraFragment mCameraPage;
    private WelcomeScreenFragmentLast mLastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        // After recreation the fragment manager has already restored the pages, and
        // FragmentPagerAdapter reuses them by tag instead of calling getItem. The restored
        // fragment is taken here, because a fresh instance would never be shown and calls on it
        // would reach a detached page.
        Fragment cameraPage = findPage(0);
        mCameraPage = cameraPage instanceof WelcomeScreenCameraFragment
                ? (WelcomeScreenCameraFragment) cameraPage : WelcomeScreenCameraFragment.newInstance();
        Fragment lastPage = findPage(1);
        mLastPage = lastPage instanceof WelcomeScreenFragmentLast
                ? (WelcomeScreenFragmentLast) lastPage : WelcomeScreenFragmentLast.newInstance();
        mPages.add(mCameraPage);
        mPages.add(mLastPage);
        ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
        pager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new WelcomePageListener());
        // Runs once the pager has laid out its pages: the camera page asks for the camera.
        pager.post(new Runnable() {
            @Override
            public void run() {
                mCameraPage.setActiveScreen(true);
                mCameraPage.requestCameraPermission(WelcomeScreenCameraFragment.LayoutType.NONE);
                mCameraPage.animateThemes(true);
            }
        });
    }

    /**
     * Builds the tag FragmentPagerAdapter gives the fragment at this position in this pager. It
     * returns null on a first launch, when nothing has been restored.
     */
    private Fragment findPage(int position) {
        return getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.welcome_pager + ":" + position);
    }

    @Override
    public void openCamera(RecordingFragment vzCamera) {
        vzCamera.startPreview();
    }

    @Override
    public void closeCamera(RecordingFragment vzCamera) {
        // Without the camera the page shows the player and has no recorder.
        if (vzCamera != null) {
            vzCamera.stopPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 12 is handled. An empty result array, as from an interrupted request,
        // counts as refused.
        if (requestCode == 12) {
            mCameraPage.permissionGranted(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private class WelcomePageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Position 0 with an offset from 0 to 1 is the drag between the two pages. At offset
            // 0.25 the camera page gets 0.25 and the last page 0.75. On the last page the position
            // is 1 and nothing changes.
            if (position == 0) {
                mCameraPage.updateAlpha(positionOffset, true);
                mCameraPage.updatePositioning(positionOffset, true);
                mLastPage.updateAlpha(1 - positionOffset);
                mLastPage.updatePositioning(1 - positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Returning to the camera page picks its layout from the current camera permission:
            // CAMERA when it is held, PLAYER otherwise. Leaving that page closes the camera.
            mCameraPage.setActiveScreen(position == 0);
            if (position == 0) {
                mCameraPage.requestCameraPermission(PermissionHelper.hasPermissions(WelcomeScreen.this,
                        new String[]{Manifest.permission.CAMERA})
                        ? WelcomeScreenCameraFragment.LayoutType.CAMERA
                        : WelcomeScreenCameraFragment.LayoutType.PLAYER);
                mCameraPage.animateThemes(true);
            } else {
                mCameraPage.closeCamera();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class WelcomePagerAdapter extends FragmentPagerAdapter {

        WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map straight to mPages, so the pager has exactly the two pages added in
            // onCreate.
            return mPages.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }
    }
}
