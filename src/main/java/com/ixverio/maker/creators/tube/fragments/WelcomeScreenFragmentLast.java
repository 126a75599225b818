/*
 * Shows the last welcome page, whose button records in shared preferences that the welcome flow
 * finished, logs it to analytics, and opens the main activity while closing the current one with a
 * fade. updateAlpha and updatePositioning let a caller drive a fade overlay and a horizontal slide
 * of the description text from a scroll fraction. Both use views found in onCreateView, so they
 * only work once the view has been created.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.analytics.AnalyticsTracker;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.activity.DZMainActivity;
import com.ixverio.maker.creators.tube.utils.AppUtils;

public class WelcomeScreenFragmentLast extends Fragment {

    private static final boolean VERBOSE = false;

    private static final String TAG = WelcomeScreenFragmentLast.class.getSimpleName();

    private View mFadeOverlay;

    private TextView mDescription;

    /**
     * Filled only when the start button is clicked.
     */
    SharedPreferences sharedPreferences;

    private View mGetStartedLayout;

    public static WelcomeScreenFragmentLast newInstance() {
        return new WelcomeScreenFragmentLast();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View welcome = inflater.inflate(R.layout.fragment_welcome_screen_fragment_last, container, false);

        Button getStartedTv = (Button) welcome.findViewById(R.id.lets_start);
        getStartedTv.setTypeface(DZDazzleApplication.getLibraryTypeface());
        getStartedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing welcomeScreen as true before leaving records that the flow was finished;
                // apply writes it in the background.
                sharedPreferences = AppUtils.getPreferences(getContext());
                sharedPreferences.edit().putBoolean("welcomeScreen", true).apply();
                Intent intent = new Intent(getActivity(), DZMainActivity.class);
                AnalyticsTracker.getInstance(getContext()).trackWelcomeScreenFinished();
                startActivity(intent);
                // Finishing keeps this activity off the back stack, and the fade replaces the
                // default exit animation.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        ((ImageView) welcome.findViewById(R.id.imageView)).setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView mCreateRockingIntros = (TextView) welcome.findViewById(R.id.textView3);
        mCreateRockingIntros.setTypeface(DZDazzleApplication.getAppTypeface());

        mDescription = (TextView) welcome.findViewById(R.id.textView2);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());

        mFadeOverlay = welcome.findViewById(R.id.welcome_fade_overlay_last);

        return welcome;
    }

    /**
     * Passes the fraction straight to the overlay alpha, where 0 is clear and 1 opaque.
     */
    public void updateAlpha(float fraction) {

        mFadeOverlay.setAlpha(fraction);
    }

    /**
     * Moves the description by a quarter of the screen width per unit of fraction; on a 1080-pixel
     * wide screen a fraction of 0.5 gives x = 1080 × 0.5 × 0.25 = 135 pixels, and negative
     * fractions move it left.
     */
    public void updatePositioning(float fraction) {

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final float width = displayMetrics.widthPixels;
        final float displacementFactor = 0.25f;

        float desiredX = width * fraction * displacementFactor;

        mDescription.setX(desiredX);
    }
}
