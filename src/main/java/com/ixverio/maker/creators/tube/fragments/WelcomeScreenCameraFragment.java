/*
 * Shows the welcome screen's live front-camera preview, or a bundled demo video when the camera is
 * refused, and lets the user toggle one of four visual themes on whichever is present.
 * onCreateView wires the views and theme buttons and, if camera permission is already held, builds
 * a RecordingFragment in the child container. Opening and closing the camera is handed to the host
 * activity through WelcomeScreenCameraCallback. The four theme handlers share activeEffect: an
 * unselected theme is applied, with a matching sound when a recorder exists, and the selected one
 * reverts to the original theme. The host drives slide transitions through the
 * WelcomeScreenTransitionHelper methods and reports permission outcomes through
 * requestCameraPermission and permissionGranted.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.analytics.AnalyticsTracker;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.FileExtractor;
import com.ixverio.maker.creators.tube.utils.PermissionHelper;
import com.ixverio.maker.creators.tube_framework.model.AspectMode;
import com.ixverio.maker.creators.tube_framework.model.CameraFacing;
import com.ixverio.maker.creators.tube_framework.model.MotionEffect;
import com.ixverio.maker.creators.tube_framework.model.PlayerError;
import com.ixverio.maker.creators.tube_framework.model.RecordingPreset;
import com.ixverio.maker.creators.tube_framework.model.Theme;
import com.ixverio.maker.creators.tube_framework.assets.AudioClipLoaderFactory;
import com.ixverio.maker.creators.tube_framework.editor.PlayerListener;
import com.ixverio.maker.creators.tube_framework.editor.PlayerView;
import com.ixverio.maker.creators.tube_framework.api.RecorderCallbacks;
import com.ixverio.maker.creators.tube_framework.api.RecorderConfig;
import com.ixverio.maker.creators.tube_framework.recorder.RecordingFragment;
import com.ixverio.maker.creators.tube_framework.recorder.VideoPlayerFragment;
import com.ixverio.maker.creators.tube_framework.util.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WelcomeScreenCameraFragment extends Fragment implements View.OnClickListener, WelcomeScreenTransitionHelper {

    final static String TAG = WelcomeScreenCameraFragment.class.getSimpleName();

    /*
    * camera reference
    * */
    RecorderConfig vzCamera;

    /**
     * Demo-video player used when no camera is available; null until setUpPlayer builds it, and
     * set back to null in onDestroyView. Every theme handler tries vzCamera first and falls back
     * to this player only when vzCamera is null.
     */
    PlayerView vzMoviePlayer;

    /**
     * Host that opens and closes the recorder. When setCameraCallback was not called, openCamera
     * and closeCamera cast getActivity() to this type, so the activity has to implement it or the
     * cast throws ClassCastException.
     */
    WelcomeScreenCameraCallback mCameraCallback;
    /**
     * Overlay whose alpha follows the transition progress passed to updateAlpha.
     */
    private View mFadeOverlay;
    private Theme mActiveTheme;
    /**
     * Becomes true only when the recorder reports its first rendered frame, and is reset by
     * setUpCamera and on destroy. onResume reopens the camera only while it is true.
     */
    boolean mIsInitialized = false;
    private TextView mDescription;

    /**
     * Sci-fi theme button; besides taking clicks it is the anchor the try-them hint is centred
     * over.
     */
    View scifi;
    private Button permissionButton;

    /**
     * Theme labels; a label's background colour marks whether its theme is the selected one.
     */
    TextView mSciFiText;
    TextView mChaplinText;
    TextView m8mmText;
    TextView mHauntedText;
    /**
     * Spinner shown while the camera or player loads; its post is also used to defer work to a
     * later UI-thread message.
     */
    View mProgress;
    /**
     * Hint that is animated in with the theme buttons and hidden as soon as any theme is selected.
     */
    View mTryThemLayout;

    /**
     * Float.MAX_VALUE is a sentinel meaning the hint's laid-out Y has not been captured yet.
     */
    float mInitTryThemY = Float.MAX_VALUE;
    /**
     * Set by the host through setActiveScreen; permissionGranted opens the camera only while this
     * is true.
     */
    private boolean mActive = false;
    private boolean mFinShowAnimation = false;
    private boolean mFinHideAnimation = false;

    /**
     * Permission prompt overlay holding permissionButton.
     */
    private RelativeLayout relativeLayout;

    /**
     * Sound clip for the selected theme; a clip is only created when a recorder exists.
     */
    MediaPlayer mediaPlayer;
    private int mSelectedBackgroundColor;
    private int mUnselectedBackgroundColor;
    View rootView;
    /**
     * The other three theme buttons, found in setButtonOnClickListener.
     */
    private View Eight_mm, chaplin, haunted;
    private static final boolean VERBOSE = false;           // lots of logging
    private static final boolean EXTREME_VERBOSE = false;
    /**
     * Theme currently selected, or null for none; read and written by all four theme handlers,
     * clearEffects and releaseMediaPlayer.
     */
    Theme activeEffect;
    /**
     * Becomes true once the demo video reports ready to play; it guards every pause, play and
     * stopMovie call on vzMoviePlayer.
     */
    boolean isInitialised = false;
    /**
     * Follows the recorder callbacks: false after onCameraOpened, true after onCameraClosed.
     */
    boolean isCameraReleased = true;

    public WelcomeScreenCameraFragment() {
        // Required empty public constructor
    }


    /**
     * Supplies an empty arguments bundle; the fragment reads no arguments.
     */
    public static WelcomeScreenCameraFragment newInstance() {
        Bundle args = new Bundle();
        WelcomeScreenCameraFragment fragment = new WelcomeScreenCameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds and styles the views and wires the theme buttons. It shows the permission prompt only
     * when camera permission is missing, and builds the recorder last, when permission is already
     * held.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_welcome_screen_camera, container, false);
        AppPrefs.setEnabled(true);
        ((TextView) rootView.findViewById(R.id.welcome_to_vizmato))
                .setTypeface(DZDazzleApplication.getAppTypeface());
        mDescription = (TextView) rootView.findViewById(R.id.textView3);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());

        // Must run before animateThemes, which scales the buttons this call looks up.
        setButtonOnClickListener();
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.onboarding_permission_layout);
        permissionButton = (Button) rootView.findViewById(R.id.permission_button);
        permissionButton.setTypeface(DZDazzleApplication.getLibraryTypeface());

        // Only in this case does the permission button get a listener; the fragment's own onClick
        // handles it.
        if (!PermissionHelper.hasPermissions(getActivity(),new String[]{Manifest.permission.CAMERA})) {
            relativeLayout.setVisibility(View.VISIBLE);
            permissionButton.setOnClickListener(this);
        }
        mFadeOverlay = rootView.findViewById(R.id.welcome_fade_overlay_camera);
        mProgress = rootView.findViewById(R.id.welcome_camera_progress);
        mUnselectedBackgroundColor = AppUtils.getColor(getContext(), R.color.theme_filter_post_background_unselected);
        mSelectedBackgroundColor = AppUtils.getColor(getContext(), R.color.app_accent_pink);
        mChaplinText = (TextView) rootView.findViewById(R.id.welcome_chaplin_text);
        mChaplinText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mSciFiText = (TextView) rootView.findViewById(R.id.welcome_scifi_text);
        mSciFiText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        m8mmText = (TextView) rootView.findViewById(R.id.welcome_8mm_text);
        m8mmText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mHauntedText = (TextView) rootView.findViewById(R.id.welcome_haunted_text);
        mHauntedText.setTypeface(DZDazzleApplication.getLibraryTypeface());

        mTryThemLayout = rootView.findViewById(R.id.welcome_camera_try_them_layout);
        TextView tryThemText = (TextView) rootView.findViewById(R.id.welcome_camera_try_them_text);
        tryThemText.setTypeface(DZDazzleApplication.getLibraryTypeface());

        // Has to stay after mProgress is looked up, because setUpCamera shows the spinner straight
        // away.
        initCamera();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Releases the theme sound and resets any theme left on the demo player.
     */
    @Override
    public void onDestroy() {
        mIsInitialized = false;
        super.onDestroy();
        releaseMediaPlayer();
    }

    /**
     * The listener is detached before release so player callbacks cannot reach a fragment whose
     * views are gone.
     */
    @Override
    public void onDestroyView() {
        mIsInitialized = false;
        if (vzMoviePlayer != null) {
            vzMoviePlayer.setPlayerListener(null);
            vzMoviePlayer.release();
        }
        vzMoviePlayer = null;
        super.onDestroyView();
    }

    /**
     * The camera is closed first, which shows the spinner, and then the theme is cleared. The demo
     * video is paused only if it had become ready.
     */
    @Override
    public void onPause() {
        closeCamera();
        clearEffects();
        if (vzMoviePlayer != null) {
            if (isInitialised)
                vzMoviePlayer.pause();
        }
        super.onPause();
    }

    /**
     * When a demo player exists, hides the spinner and resumes it if ready. Otherwise it reopens
     * the camera only if a frame had already been rendered. Right after setUpCamera mIsInitialized
     * is false, so the first open has to come from openCamera being called directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (vzMoviePlayer != null) {
            mProgress.setVisibility(View.GONE);
            if (isInitialised)
                vzMoviePlayer.play();
        } else if (mIsInitialized)
            openCamera();
    }

    /**
     * Only the permission button is wired to this listener. When requestPermissions returns true,
     * it builds a new recorder and posts openCamera so the host call happens on a later UI-thread
     * message. Request code 12 is also used by requestCameraPermission.
     */
    @Override
    public void onClick(View view) {
        if (PermissionHelper.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 12)) {
            setUpCamera();
            mProgress.post(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            });
        }
    }

    /**
     * Builds the recorder but does not open it; without camera permission it does nothing.
     */
    public void initCamera() {
        /*
        * check for permissions
        * */
        if (PermissionHelper.hasPermissions(getActivity(),new String[]{Manifest.permission.CAMERA})) {
            setUpCamera();
        }
    }

    /**
     * Does nothing without camera permission. Otherwise it lazily builds the recorder and
     * dismisses the prompt, resolves the host callback, and defers the host's openCamera to a
     * later message posted on rootView.
     */
    public void openCamera() {
        if (PermissionHelper.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {

            if (vzCamera == null) {
                setUpCamera();
                relativeLayout.setVisibility(View.GONE);
                permissionButton.setOnClickListener(null);
            }
            if (mCameraCallback == null) {
                // With no activity attached, it prints a stack trace and returns without opening
                // anything.
                if (getActivity() == null) {
                    new NullPointerException().printStackTrace();
                    return;
                }
                // The cached callback is reused by later openCamera and closeCamera calls.
                mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
            }

            if (vzCamera != null) {

                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast holds because setUpCamera is the only place vzCamera is
                        // assigned, and it always assigns a RecordingFragment.
                        RecordingFragment cam = (RecordingFragment) vzCamera;
                        if (!cam.isCameraReady())
                            mProgress.setVisibility(View.VISIBLE);
                        mCameraCallback.openCamera(cam);
                    }
                });
                // Asks for a fresh layout pass so the child container lays out after the host
                // opens the camera.
                rootView.requestLayout();
            }
        }
    }

    /**
     * Resolves the host callback the same way openCamera does. It then resets the label highlights
     * and theme sound, shows the spinner until a later onCameraOpened hides it, and passes
     * vzCamera to the host as it is, which is null if no recorder was built.
     */
    public void closeCamera() {
        if (mCameraCallback == null) {
            if (getActivity() == null) {
                new NullPointerException().printStackTrace();
                return;
            }
            mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
        }
        clearBackground();
        releaseMediaPlayer();
        mProgress.setVisibility(View.VISIBLE);
        mCameraCallback.closeCamera((RecordingFragment) vzCamera);
        // The demo video is stopped only once it has reported ready; a NullPointerException here
        // is printed rather than thrown.
        try {
            if (vzMoviePlayer != null)
                if (isInitialised)
                    ((VideoPlayerFragment) vzMoviePlayer).stopMovie();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * The overlay alpha equals the progress directly: 0 leaves the overlay transparent and 1 makes
     * it opaque.
     */
    @Override
    public void updateAlpha(float progress, boolean pullToRight) {
        mFadeOverlay.setAlpha(progress);

        float efx1 = 1 - progress;
    }

    /**
     * Slides the description horizontally by a fraction of the screen width. Pulling right moves
     * it from x 0 to -width/4 as progress goes 0 to 1. Otherwise it moves from +width/4 back to 0.
     * With width 1080 and progress 0.5, both cases shift by 135 px, giving x -135 and x 135.
     */
    @Override
    public void updatePositioning(float progress, boolean pullToRight) {

        WindowManager wm = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The screen width in pixels is the base for both shift amounts below.
        int width = metrics.widthPixels;

        float shiftLeftProgress = width * progress;
        float shiftRightProgress;
        if (pullToRight) {
            shiftRightProgress = (width * 0.25f) * progress;
            shiftLeftProgress = shiftLeftProgress * 0.25f;
        } else {
            shiftRightProgress = (width * 0.25f) - ((width * 0.25f) * progress);
            shiftLeftProgress = (-shiftRightProgress);
        }
        mDescription.setX(-shiftLeftProgress);


        int [] height = new int[2];
        height[0]=getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height);
        height[1]=getResources().getDimensionPixelSize(R.dimen.onboarding_label_height);
        int totalHeight = height[0] + height[1];
        if (pullToRight) {
            if (progress<=0.4f){
                float offfset = (progress+0.4f)/1.6f*totalHeight;
                float currentYoffset = offfset - (totalHeight*0.25f);
            }
        }
        else {

            if (progress>=0.6f){
                float offset = totalHeight-(totalHeight*((progress-0.6f)*2.4f));
            }
        }

    }

    /**
     * Only records the flag; permissionGranted is where it is read.
     */
    @Override
    public void setActiveScreen(boolean active) {
        mActive = active;
    }

    private void scaleView(View v, float startScale) {
        v.setScaleX(startScale);
        v.setScaleY(startScale);
    }

    /**
     * Captures the hint's laid-out Y only once, while the sentinel is still set, and hides the
     * hint so it can fade in.
     */
    final void updateInitTry() {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mInitTryThemY = mTryThemLayout.getY();
            mTryThemLayout.setAlpha(0f);
        }
    }

    /**
     * Before the resting Y is known, the animation is posted so it runs after layout has placed
     * the hint; later calls animate right away.
     */
    public void animateThemes(final boolean visible) {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mTryThemLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateInitTry();
                    animateThemesInternal(visible);
                }
            });
        } else {
            animateThemesInternal(visible);
        }
    }

    /**
     * Drop distance = theme row height + label height + the hint's bottom margin. With 100, 40 and
     * 16 px and a resting Y of 1200, the hint starts at 1356 and slides back to 1200.
     */
    final void animateThemesInternal(boolean visible) {
        int margin = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height);
        margin += getResources().getDimensionPixelSize(R.dimen.onboarding_label_height);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams();
        margin += marginLayoutParams.bottomMargin;

        // Every button is first collapsed to scale 0, so each show starts from the same state even
        // if a previous animation is unfinished.
        if (visible) {
            mTryThemLayout.setAlpha(0f);

            scaleView(scifi, 0f);
            scaleView(Eight_mm, 0f);
            scaleView(chaplin, 0f);
            scaleView(haunted, 0f);
            mTryThemLayout.setY(margin + mInitTryThemY);
            mTryThemLayout.setVisibility(View.VISIBLE);
            mFinHideAnimation = false;
            mFinShowAnimation = true;

            // Buttons pop in 80 ms apart, each taking 300 ms: Chaplin at 0, sci-fi at 80, 8 mm at
            // 160, haunted at 240. The last one finishes at 540 ms, and its end action then brings
            // the hint in.
            chaplin.animate().setDuration(300).scaleY(1).scaleX(1).setStartDelay(0).start();
            scifi.animate().setDuration(300).scaleY(1).scaleX(1).setStartDelay(80).start();
            Eight_mm.animate().setDuration(300).scaleY(1).scaleX(1).setStartDelay(160).start();
            haunted.animate().setDuration(300).scaleY(1).scaleX(1).setStartDelay(240)
                    .withEndAction( new Runnable() {
                        @Override
                        public void run() {
                            mTryThemLayout.animate().y(mInitTryThemY).alpha(1f).setDuration(300)
                                    .setInterpolator(new OvershootInterpolator()).start();
                            // Centres the hint over the sci-fi button using integer halves of the
                            // widths. A button at x 300 with width 200 and a hint of width 120
                            // give 300 + 100 - 60 = 340.
                            float offset = scifi.getX() + scifi.getWidth() / 2 - mTryThemLayout.getWidth() / 2;
                            mTryThemLayout.setX(offset);
                        }
                    }).start();

        } else {
            // Hiding snaps everything back to the pre-show state without animating, and leaves the
            // hint's visibility unchanged.
            mTryThemLayout.setAlpha(0f);
            scaleView(scifi, 0f);
            scaleView(Eight_mm, 0f);
            scaleView(chaplin, 0f);
            scaleView(haunted, 0f);

            mTryThemLayout.setY(margin + mInitTryThemY);

        }
    }

    /**
     * When this is set, openCamera and closeCamera use it instead of casting the activity.
     */
    public void setCameraCallback(WelcomeScreenCameraCallback cameraCallback) {
        mCameraCallback = cameraCallback;
    }

    /**
     * Stops the demo video if it was ready and drops any motion effect. It then forgets the
     * selected theme and un-highlights every label. The theme sound is not released here.
     */
    public void clearEffects() {
        if (vzMoviePlayer != null) {
            final VideoPlayerFragment player = (VideoPlayerFragment) vzMoviePlayer;
            if (isInitialised)
                player.stopMovie();
            if (player.hasMotionEffect())
                vzMoviePlayer.setMotionEffect(MotionEffect.VZNormalPlayback);
        }
        activeEffect = null;
        clearBackground();
    }

    /**
     * Paints all four labels with the unselected colour.
     */
    public void clearBackground() {
        mChaplinText.setBackgroundColor(mUnselectedBackgroundColor);
        mSciFiText.setBackgroundColor(mUnselectedBackgroundColor);
        m8mmText.setBackgroundColor(mUnselectedBackgroundColor);
        mHauntedText.setBackgroundColor(mUnselectedBackgroundColor);
    }

    /**
     * Wires four handlers that differ only in theme, label and sound. Each ignores clicks while a
     * recorder exists but is not yet ready. It applies an unselected theme, reverts to
     * VZOriginalTheme when the selected theme is tapped again, and otherwise switches themes.
     * Sounds play only when a recorder exists, and each selection logs the label text to
     * analytics.
     */
    private void setButtonOnClickListener() {
        chaplin = rootView.findViewById(R.id.chaplinButton);
        chaplin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no recorder, the click goes straight to the demo player; with a recorder,
                // it waits for isCameraReady.
                if (vzCamera == null || ((RecordingFragment) vzCamera).isCameraReady())
                    if (activeEffect == null) {
                        activeEffect = Theme.VZChaplinTheme;
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZChaplinTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZChaplinTheme);
                        }
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                // Any earlier clip is released before a new one is created.
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.charlie_chaplin_filter);
                            mediaPlayer.start();
                        }
                        AnalyticsTracker.getInstance(getContext()).logThemeSelected(mChaplinText.getText().toString());
                        setActiveBackground(mChaplinText);

                    } else if (activeEffect == Theme.VZChaplinTheme) {
                        // Tapping the selected theme again deselects it: the highlight and sound
                        // go, and the preview returns to VZOriginalTheme. The demo video also
                        // stops.
                        activeEffect = null;
                        clearBackground();
                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZOriginalTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZOriginalTheme);
                            ((VideoPlayerFragment) vzMoviePlayer).stopMovie();
                        }
                    } else {

                        // A different theme was selected, so the theme, highlight and sound are
                        // replaced without passing through the original theme.
                        activeEffect = Theme.VZChaplinTheme;
                        AnalyticsTracker.getInstance(getContext()).logThemeSelected(mChaplinText.getText().toString());
                        setActiveBackground(mChaplinText);
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZChaplinTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZChaplinTheme);
                        }
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.charlie_chaplin_filter);
                            mediaPlayer.start();
                        }
                    }
            }
        });
        scifi = rootView.findViewById(R.id.ScifiButton);
        // Same three-way toggle as the Chaplin button, using the sci-fi theme, label and sound.
        scifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vzCamera == null || ((RecordingFragment) vzCamera).isCameraReady())
                    if (activeEffect == null) {
                        activeEffect = Theme.VZSciFiTheme;
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZSciFiTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZSciFiTheme);
                        }
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.scifi);
                            mediaPlayer.start();
                        }
                        setActiveBackground(mSciFiText);
                        AnalyticsTracker.getInstance(getContext()).logThemeSelected(mSciFiText.getText().toString());

                    } else if (activeEffect == Theme.VZSciFiTheme) {
                        activeEffect = null;
                        clearBackground();
                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZOriginalTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZOriginalTheme);
                            ((VideoPlayerFragment) vzMoviePlayer).stopMovie();
                        }
                    } else {

                        activeEffect = Theme.VZSciFiTheme;
                        AnalyticsTracker.getInstance(getContext()).logThemeSelected(mSciFiText.getText().toString());
                        setActiveBackground(mSciFiText);
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZSciFiTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZSciFiTheme);
                        }
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.scifi);
                            mediaPlayer.start();
                        }
                    }
            }
        });
        Eight_mm = rootView.findViewById(R.id.eight_mmButton);
        // Same three-way toggle, using the 8 mm theme, label and sound.
        Eight_mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vzCamera == null || ((RecordingFragment) vzCamera).isCameraReady())
                    if (activeEffect == null) {
                        activeEffect = Theme.VZ8MMTheme;
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZ8MMTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZ8MMTheme);
                        }
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.eight_mm);
                            mediaPlayer.start();
                        }
                        setActiveBackground(m8mmText);
                        AnalyticsTracker.getInstance(getContext()).logThemeSelected(m8mmText.getText().toString());

                    } else if (activeEffect == Theme.VZ8MMTheme) {
                        activeEffect = null;
                        clearBackground();
                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZOriginalTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZOriginalTheme);
                            ((VideoPlayerFragment) vzMoviePlayer).stopMovie();
                        }
                    } else {

                        activeEffect = Theme.VZ8MMTheme;
                        AnalyticsTracker.getInstance(getContext()).logThemeSelected(m8mmText.getText().toString());
                        setActiveBackground(m8mmText);
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZ8MMTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZ8MMTheme);
                        }
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.eight_mm);
                            mediaPlayer.start();
                        }
                    }
            }
        });
        haunted = rootView.findViewById(R.id.hauntedButton);
        // Same three-way toggle, using the haunted theme, label and sound.
        haunted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vzCamera == null || ((RecordingFragment) vzCamera).isCameraReady())
                    if (activeEffect == null) {
                        activeEffect = Theme.VZHauntedTheme;
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZHauntedTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZHauntedTheme);
                        }
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.dazzle_haunted_track);
                            mediaPlayer.start();
                        }
                        setActiveBackground(mHauntedText);
                        AnalyticsTracker.getInstance(getContext()).logThemeSelected(mHauntedText.getText().toString());

                    } else if (activeEffect == Theme.VZHauntedTheme) {
                        activeEffect = null;
                        clearBackground();
                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZOriginalTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZOriginalTheme);
                            ((VideoPlayerFragment) vzMoviePlayer).stopMovie();
                        }
                    } else {

                        activeEffect = Theme.VZHauntedTheme;
                        AnalyticsTracker.getInstance(getContext()).logThemeSelected(mHauntedText.getText().toString());
                        setActiveBackground(mHauntedText);
                        if (vzCamera != null)
                            vzCamera.applyTheme(Theme.VZHauntedTheme);
                        else if (vzMoviePlayer != null) {
                            vzMoviePlayer.applyTheme(Theme.VZHauntedTheme);
                        }
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();
                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.dazzle_haunted_track);
                            mediaPlayer.start();
                        }
                    }
            }
        });
    }

    /**
     * The first selection hides the try-them hint. Clearing every label before highlighting one
     * means at most one label is highlighted at a time.
     */
    final void setActiveBackground(TextView activeBackground) {

        if (mTryThemLayout.getVisibility() == View.VISIBLE) {

            mTryThemLayout.setVisibility(View.GONE);
        }
        clearBackground();
        activeBackground.setBackgroundColor(mSelectedBackgroundColor);
    }


    /**
     * Pauses the clip only while it is playing, so a stopped clip is left alone.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
        }
    }

    /**
     * Resumes the clip only if it is not already playing.
     */
    public void startMediaPlayer() {
        if (mediaPlayer != null)
            if (!mediaPlayer.isPlaying())
                mediaPlayer.start();
    }

    /**
     * Releases the theme sound. Then, if a theme is selected and a demo player exists, it removes
     * the player's current effect and resets it to VZOriginalTheme. activeEffect itself is left
     * unchanged, and a NullPointerException is printed rather than thrown.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        try {
            if (vzMoviePlayer != null) {
                if (activeEffect != null) {
                    if (vzMoviePlayer.getCurrentEffect() != null)
                        vzMoviePlayer.removeCurrentEffect();
                    vzMoviePlayer.applyTheme(Theme.VZOriginalTheme);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh front-camera recorder at 640x480 with aspect fill and swaps it into
     * cameraViewContainer, replacing whatever fragment was there, including the demo player's.
     * commitAllowingStateLoss lets this run even after state has been saved. mIsInitialized is
     * reset and the spinner stays up until onCameraOpened.
     */
    private void setUpCamera() {
        mIsInitialized = false;
        mProgress.setVisibility(View.VISIBLE);
        vzCamera = new RecordingFragment();
        vzCamera.setRecordingPreset(RecordingPreset.VZRecordingPreset640X480);
        vzCamera.setCameraFacing(CameraFacing.VZFrontCamera);
        vzCamera.setAspectMode(AspectMode.VZAspectFill);
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // insert the Camera manager view
        ft.replace(R.id.cameraViewContainer, vzCamera.getFragment());
        ft.commitAllowingStateLoss();

        // listen for camera events
        vzCamera.setCallbacks(new RecorderCallbacks() {

            @Override
            public void didStartRecording() {

            }

            @Override
            public void didStopRecording() {

            }

            // The spinner is hidden through runOnUiThread, so this callback may arrive on any
            // thread; when the fragment is detached the spinner is left as it is.
            @Override
            public void onCameraOpened() {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setVisibility(View.GONE);
                        }
                    });
                isCameraReleased = false;
            }

            @Override
            public void onCameraClosed() {
                isCameraReleased = true;
            }

            @Override
            public void onCameraError() {
                // error during camera operations
                Toast.makeText(getContext(), R.string.camera_error, Toast.LENGTH_SHORT).show();
            }

            // Setting mIsInitialized lets onResume reopen the camera later. The posted relayout
            // redraws the screen once frames are flowing.
            @Override
            public void onFirstFrameRendered() {
                mIsInitialized = true;
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.invalidate();
                        rootView.requestLayout();
                    }
                });
            }

            @Override
            public void onCameraFlipped() {
            }

            @Override
            public void onCameraFlashToggled() {

            }

            @Override
            public void onFirstFrameAfterFlip() {
            }

            @Override
            public void onCameraInitialized() {
            }

            @Override
            public void onFocusFinished(boolean b) {

            }

            @Override
            public void didSwitchCameraToMode(RecordingPreset recordingPreset) {

            }
        });
        ((RecordingFragment) vzCamera).startPreview();
    }

    /**
     * Builds the demo player only once; on later calls it just hides the prompt and spinner. The
     * bundled video is copied into the app directory's Temp folder the first time only. A failed
     * copy is printed and the player is still pointed at that path.
     */
    private void setUpPlayer() {
        if (vzMoviePlayer == null){
            relativeLayout.setVisibility(View.GONE);
            permissionButton.setOnClickListener(null);
            File folder = new File(FileExtractor.getAppDirectory() + File.separator + "Temp");
            if (!folder.exists()) {
                folder.mkdir();
            }
            // Checking for the file means the copy runs only once, across launches.
            File vzMusicFile = new File(folder.getAbsolutePath() + File.separator + "temp2.mp4");
            if (!vzMusicFile.exists()) {
                try {
                    copyRAWtoSDCard(R.raw.home_screen_02, folder.getAbsolutePath() + File.separator + "temp2.mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Created through AudioClipLoaderFactory; the VideoPlayerFragment casts below assume
            // it returns that type.
            vzMoviePlayer = AudioClipLoaderFactory.createPlayer();

            vzMoviePlayer.setPlayerListener(new PlayerListener() {
                // Set when playback reaches the end, so the pause that follows can be told apart
                // from any other pause.
                private boolean mHasReachedEnd = false;

                @Override
                public void moviePlayerSeekDidFinish() {

                }

                public void moviePlayerSeekDidStart() {

                }

                // When ready, stops the movie, marks it ready for the pause, resume and stop
                // guards, and then starts playback.
                @Override
                public void moviePlayerReadyToPlay() {
                    mProgress.setVisibility(View.GONE);
                    ((VideoPlayerFragment) vzMoviePlayer).stopMovie();
                    isInitialised = true;
                    vzMoviePlayer.play();
                }

                @Override
                public void moviePlayerWillStartLoading() {

                }

                @Override
                public void moviePlayerDidStartPlayback() {
                }

                // Only sets the flag; restarting happens in moviePlayerDidPausePlayback.
                @Override
                public void moviePlaybackDidReachEnd() {
                    // movie end reached
                    mHasReachedEnd = true;
                }

                @Override
                public void moviePlayerLoadFailedWithError(PlayerError error) {
                    // let's show the error
                    Toast.makeText(getContext(), "Failed:" + error, Toast.LENGTH_SHORT).show();
                }

                // A pause after reaching the end restarts playback, so the demo repeats. Any other
                // pause clears the selected theme and label highlights.
                @Override
                public void moviePlayerDidPausePlayback() {
                    if (mHasReachedEnd) {
                        mHasReachedEnd = false;
                        try {
                            vzMoviePlayer.play();
                            Log.d(TAG, "moviePlayerDidPausePlayback: " + vzMoviePlayer.getPlaybackStatus());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        clearEffects();

                    }
                }
            });

            // Must match the path used for the copy above.
            vzMoviePlayer.setVideoPath(folder.getPath() + File.separator + "temp2.mp4");

            // Replaces the recorder's view, if any, in the same container.
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // insert the player view
            ft.replace(R.id.cameraViewContainer, vzMoviePlayer.getFragment());
            ft.commitAllowingStateLoss();

        }
        else {

            Log.d(TAG, "setUpPlayer: " + vzMoviePlayer);
            relativeLayout.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Copies a raw resource in 1024-byte chunks, stopping once read returns 0 or -1; an empty
     * resource gives an empty file. Both streams are closed in finally, the input first.
     */
    private void copyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out = null;
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            out = new FileOutputStream(path);
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * NONE asks for camera permission if it is missing, and otherwise opens the camera. CAMERA
     * opens the camera, which itself does nothing without permission, and PLAYER builds the demo
     * player.
     */
    public void requestCameraPermission(LayoutType type) {
        if (type == LayoutType.NONE) {
            if (!PermissionHelper.hasPermissions(getActivity(),new String[]{Manifest.permission.CAMERA})) {
                PermissionHelper.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA}, 12);
            } else {
                Log.d(TAG, "requestCameraPermission: " + PermissionHelper.hasPermissions(getActivity(),new String[]{Manifest.permission.CAMERA}));
                openCamera();
            }
        } else {
            if (type == LayoutType.CAMERA) {
                openCamera();
            } else
                setUpPlayer();
        }
    }


    /**
     * On a grant it reveals the theme buttons, builds a new recorder and dismisses the prompt. The
     * camera is opened, on a later message, only when this is the active screen. A refusal falls
     * back to the demo video.
     */
    public void permissionGranted(boolean granted) {
        if (granted) {
            animateThemes(true);
            setUpCamera();
            if (mActive)
                mProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            relativeLayout.setVisibility(View.GONE);
            permissionButton.setOnClickListener(null);
        }
        else setUpPlayer();
    }

    /**
     * Choice passed to requestCameraPermission.
     */
    public enum LayoutType {
        CAMERA,
        PLAYER,
        NONE
    }

    /**
     * Implemented by the host, which opens and closes the recorder; the fragment itself never
     * calls it directly to open the camera.
     */
    public interface WelcomeScreenCameraCallback {
        void closeCamera(RecordingFragment vzCamera);

        void openCamera(RecordingFragment vzCamera);
    }
}
