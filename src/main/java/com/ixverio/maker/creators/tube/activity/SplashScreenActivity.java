/*
 * Plays a splash video, then opens the next screen. On creation it starts file extraction in the
 * background and sends four start requests to StartupService. Each resume starts the video again,
 * and when playback completes the home-screen launcher is posted to a handler. The launcher reads
 * the "welcomeScreen" preference to choose the main screen or the welcome screen, stops playback,
 * starts that screen, finishes this one and fades between them. A launcher-category start into a
 * task that already has another root finishes at once, without any of this work.
 */
package com.ixverio.maker.creators.tube.activity;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.services.StartupService;

public class SplashScreenActivity extends AppCompatActivity {
    private static final boolean USE_FABRIC = false;
    private static final String SPLASH_SCREEN_VIDEO_NAME = "new_logo_animation_red";
    private static final int PLAYER_SETUP_DELAY = 200;
    VideoView videoView;
    /**
     * Reset to 0 in onCreate and set to the current time each time playback starts; because it is
     * static, every instance of this activity shares it.
     */
    private static long mSplashScreenStartTime;

    /**
     * Each request carries exactly one boolean flag extra, so the service receives four separate
     * commands, one for each startup job.
     */
    private void startUpService() {

        Intent intent = new Intent(this, StartupService.class);
        intent.putExtra("key_init_recomdded_video_update", true);
        startService(intent);

        Intent serverUpdateIntent = new Intent(this, StartupService.class);
        serverUpdateIntent.putExtra("key_init_server_update", true);
        startService(serverUpdateIntent);

        Intent initFabricIntent = new Intent(this, StartupService.class);
        initFabricIntent.putExtra("key_init_fabric", true);
        startService(initFabricIntent);

        Intent thumbnailDownloadIntent = new Intent(this, StartupService.class);
        thumbnailDownloadIntent.putExtra("key_thumbnail_download", true);
        startService(thumbnailDownloadIntent);

    }
    Runnable mHomeScreenLauncher = new Runnable() {

        @Override
        public void run() {

            SharedPreferences preferences = AppUtils.getPreferences(SplashScreenActivity.this);

            Intent intent;
            // The preference defaults to false, so when no value is stored the welcome screen is
            // opened.
            if(preferences.getBoolean("welcomeScreen", false))
            {
                intent = new Intent(SplashScreenActivity.this, DZMainActivity.class);
            }
            else
            {
                intent = new Intent(SplashScreenActivity.this, WelcomeScreen.class);
            }

            // Playback is stopped before the switch so that the video does not keep running while
            // this activity finishes.
            stopVizmatoVideo();
            startActivity(intent);
            finish();
            SplashScreenActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };

    private void startVizmatoVideo() {

        // The raw resource is looked up by name at runtime; if no such resource exists,
        // getIdentifier returns 0 and the URI ends in "/0".
        int videoResId = getResources().getIdentifier(SPLASH_SCREEN_VIDEO_NAME, "raw", getPackageName());
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + videoResId);
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();

        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Waits PLAYER_SETUP_DELAY (200 ms) after the player is prepared before clearing
                // the view's background.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        handler.removeCallbacks(this);
                        if(videoView != null)
                        {
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }, PLAYER_SETUP_DELAY);
            }
        });

        videoView.start();

        // Completion is the only path in this class that posts the home-screen launcher.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Posting schedules the launcher as a separate message on this thread's looper, so
                // it runs after onCompletion has returned.
                Handler handler = new Handler();
                handler.post(mHomeScreenLauncher);
            }
        });
        mSplashScreenStartTime = System.currentTimeMillis();
    }

    final void stopVizmatoVideo() {
        videoView.pause();
        videoView.stopPlayback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_layout);
       // This check comes after setContentView but before any video, task or service work.
       if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        videoView = (VideoView) findViewById(R.id.videoView);

        ContextWrapper contextWrapper = new ContextWrapper(this);
        mSplashScreenStartTime = 0L;
        // Extraction runs alongside the video; the move to the next screen waits for the video to
        // complete, not for this task.
        new ResourceExtractionTask(mHomeScreenLauncher).execute(contextWrapper.getFilesDir().getPath());
        DZDazzleApplication.setUnSupportedFeatures();
        startUpService();
    }

    @Override
    protected void onResume() {
        // Setting the URI again on every resume makes the video replay from the start and resets
        // the start time.
        startVizmatoVideo();
        super.onResume();
    }
}
