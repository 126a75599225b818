/*
 * Plays one saved video in a VideoView for preview, seeded from fragment arguments with the file
 * path, id, optional duration text and optional shared-element transition name. The thumbnail
 * ImageView stays on screen until the player reports that rendering has started, and it comes back
 * on exit so a shared-element transition can animate it. Playback state is kept in step with the
 * play/pause icon, the seek bar and the elapsed-time text through a self-reposting main-thread
 * runnable. Lifecycle pauses save the position, and the next resume restores it paused. The
 * toolbar offers delete, edit and back, and the owning activity is told through two callbacks.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.content.ContentUris;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.activity.DZMyVideosActivity.DZMyVideosValidationCallback;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.ConfirmListener;
import com.ixverio.maker.creators.tube.utils.DialogUtils;
import com.ixverio.maker.creators.tube.utils.SelectorDrawables;

import java.io.File;
import java.util.List;

public class DZVideoPreviewFragment extends Fragment {
    private static final String TAG = DZVideoPreviewFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Interval in milliseconds between seek-bar refreshes; 16 ms gives roughly 60 refreshes per
     * second.
     */
    private static final long DELAY = 16;
    private static final int FPS = 60;

    //The view for playing
    VideoView mVideoPlayer;
    //The animation thumbnail
    ImageView mAnimThumbView;
    //ProgressBar for playing
    ProgressBar mProgressbar;
    //Play/Pause action
    ImageView mPlayPause;
    // a handler to perform actions on main thread
    Handler myHandler = new Handler(Looper.getMainLooper());

    // seekbar for video
    private AppCompatSeekBar mSeekBar;
    //current playtime textview
    private TextView mCurrentDuration;

    //last position that is playing in player
    int mResumePosition = Integer.MAX_VALUE;
    //The current video path to preview
    String mVideoPath;

    /**
     * Optional listener told when the preview closes; it stays null unless setPreviewCallback is
     * called, and exit checks for that.
     */
    private DZVideoPreviewCallback mPreviewCallback;
    DZMyVideosValidationCallback mValidationCallback;

    /**
     * True only between onPause and the next onResume, so the first onResume after creation does
     * not try to resume or seek a player that was never stopped.
     */
    private boolean mPausedVideo = false;

    /**
     * Pauses the video, stops the timeline loop and shows the play/pause icon growing from zero
     * scale and half opacity to full size over 300 ms.
     */
    final void pausePlayer() {
        mVideoPlayer.pause();
        stopSeekTracking();
        pausePlayerUI();
        mPlayPause.setAlpha(0.5f);
        mPlayPause.setScaleX(0f);
        mPlayPause.setScaleY(0f);
        mPlayPause.animate().alpha(1f).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(1.f).scaleY(1.f).setDuration(300).start();
    }

    /**
     * Selected state switches the icon drawable built by SelectorDrawables in onCreateView; this
     * only changes the UI and leaves playback alone.
     */
    final void pausePlayerUI() {
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
    }

    /**
     * Starts playback and the timeline loop, then fades the icon out while scaling it to 1.5x, so
     * it briefly flashes before it hides.
     */
    private void playPlayer() {
        mVideoPlayer.start();
        startSeekTracking();
        mPlayPause.setSelected(false);
        mPlayPause.setVisibility(View.VISIBLE);
        mPlayPause.setAlpha(1f);
        mPlayPause.setScaleX(0f);
        mPlayPause.setScaleY(0f);
        mPlayPause.animate().alpha(0f).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(1.5f).scaleY(1.5f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The end action restores alpha and scale after hiding the icon, so the next
                // pausePlayer animation starts from a normal state.
                if (mPlayPause != null) {
                    mPlayPause.setVisibility(View.GONE);
                    mPlayPause.setAlpha(1f);
                    mPlayPause.setScaleX(1.f);
                    mPlayPause.setScaleY(1.f);
                }
            }
        }).start();
    }

    final void playPlayerUI() {
        mPlayPause.setSelected(false);
        mPlayPause.setVisibility(View.GONE);
    }

    /**
     * Only sets the URI and registers listeners; playback begins in onPrepared, and the thumbnail
     * and spinner stay visible until the first frame renders.
     */
    final void startPlayer() {
        mProgressbar.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(mVideoPath);
        mVideoPlayer.setVideoURI(uri);
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        updateSeekTime();
                    }
                });
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On reaching the end, the player rewinds to zero and shows the play icon,
                        // so a tap on the video plays it again from the start.
                        stopSeekTracking();
                        mVideoPlayer.seekTo(0);
                        updateSeekTime();
                        pausePlayerUI();
                    }
                });

                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // True is returned only for rendering start, which marks that event as
                        // handled; buffering events just toggle the spinner and return false.
                        boolean val = false;
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // a resumed video stays paused at its position
                            if (mResumePosition != Integer.MAX_VALUE) {
                                mVideoPlayer.pause();
                                stopSeekTracking();
                                pausePlayerUI();
                            } else {
                                startSeekTracking();
                                playPlayerUI();
                            }
                            mProgressbar.setVisibility(View.GONE);
                            mAnimThumbView.setVisibility(View.GONE);
                            val = true;
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            mProgressbar.setVisibility(View.VISIBLE);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            mProgressbar.setVisibility(View.GONE);
                        }

                        return val;
                    }
                });
            }
        });

        mVideoPlayer.setVisibility(View.VISIBLE);
    }

    //timeline updater
    Runnable UpdateVideoTime = new Runnable() {
        // Reposts itself every DELAY ms on the main looper until stopSeekTracking removes the
        // pending callback.
        public void run() {
            updateSeekTime();
            myHandler.postDelayed(UpdateVideoTime, DELAY);
        }
    };

    final void startSeekTracking() {
        myHandler.post(UpdateVideoTime);
    }

    final void stopSeekTracking() {
        myHandler.removeCallbacks(UpdateVideoTime);
    }

    final void togglePlayer() {
        if (mVideoPlayer.isPlaying()) {
            pausePlayer();
        } else {
            playPlayer();
        }
    }

    /**
     * Progress is a percentage of the duration using integer division, e.g. position 10000 ms of
     * 40000 ms gives 10000*100/40000 = 25.
     */
    final void updateSeekTime() {
        int duration = mVideoPlayer.getDuration();
        int currentPosition = mVideoPlayer.getCurrentPosition();
        int progress = (currentPosition * 100) / duration;
        mSeekBar.setProgress(progress);
        mCurrentDuration.setText(AppUtils.formatDuration(currentPosition));
    }

    /**
     * Does nothing once the fragment is detached; otherwise the callback is notified before the
     * back press so the activity can react before the fragment is popped.
     */
    public void exit() {
        if (getActivity() != null) {
            if (mPreviewCallback != null)
                mPreviewCallback.onPreviewClosed();
            getActivity().onBackPressed();
        }
    }

    /**
     * Hooked in here so that, when the framework asks for the return transition, playback is
     * already stopped and the thumbnail is showing for the shared-element animation.
     */
    @Override
    public Object getSharedElementReturnTransition() {
        handleExit();
        return super.getSharedElementReturnTransition();
    }

    /**
     * The thumbnail ImageView carries the transition name, so it must be brought to the front and
     * made visible while the video view is hidden.
     */
    public void handleExit() {
        //show the anim-able bitmap
        mVideoPlayer.stopPlayback();
        mVideoPlayer.setBackgroundColor(Color.TRANSPARENT);
        mAnimThumbView.bringToFront();
        mAnimThumbView.setVisibility(View.VISIBLE);
        mVideoPlayer.setVisibility(View.GONE);
    }

    public void initToolbar(View view) {
        ImageButton deleteContainer = (ImageButton) view.findViewById(R.id.gallery_delete);
        deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the dialog keeps the video from playing behind the confirmation.
                pausePlayer();
                DialogUtils.showConfirmDialog(getContext(), R.string.delete_confirm_text,
                        R.string.yes, R.string.no, new ConfirmListener() {
                            @Override
                            public void onPositiveClicked() {
                                int id = AppUtils.getAudioId(mVideoPath, getContext());
                                // The app's own folder is not always in the media store (id -1).
                                if (id != -1) {
                                    Uri item = ContentUris.withAppendedId(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                                    getContext().getContentResolver().delete(item, null, null);
                                }
                                // The file is removed whether or not a media store row was found;
                                // the library status flag is then set before the fragment closes.
                                new File(mVideoPath).delete();
                                DZDazzleApplication.setLibraryStatus(true);
                                exit();
                            }
                        });
            }
        });
        View editContainer = view.findViewById(R.id.gallery_edit);
        editContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop playback
                mVideoPlayer.stopPlayback();
                if (mValidationCallback != null) {
                    mValidationCallback.editVideo(mVideoPath);
                }
            }
        });

        //back
        view.findViewById(R.id.toolbar_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_preview, container, false);
        // Reset here so each new view treats its first rendering start as a fresh autoplay rather
        // than a resume.
        mResumePosition = Integer.MAX_VALUE;

        // video_path and video_id are required arguments: get() returns null for a missing key,
        // and calling toString on it throws NullPointerException.
        mVideoPath = getArguments().get("video_path").toString();
        String videoId = getArguments().get("video_id").toString();

        mAnimThumbView = (ImageView) view.findViewById(R.id.my_vid_preview_img);
        mVideoPlayer = (VideoView) view.findViewById(R.id.my_vid_video_preview);
        mVideoPlayer.setVisibility(View.GONE);
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (getActivity() != null) {
                    DialogUtils.showErrorDialog(getActivity(),
                            getString(R.string.android_player_error),
                            new ConfirmListener() {
                                @Override
                                public void onPositiveClicked() {
                                    exit();
                                }
                            });
                }
                // Returning true marks the error as handled, so the completion listener is not
                // called and the app's own dialog is the one shown; choosing its button closes the
                // preview.
                return true;
            }
        });

        // The transition name is optional and goes on the thumbnail, the view that animates in and
        // out.
        if (getArguments().containsKey("TRANSITION_NAME")) {
            String transitionName = getArguments().getString("TRANSITION_NAME");
            ViewCompat.setTransitionName(mAnimThumbView, transitionName);
        }

        // The cached thumbnail is used first, and a full-screen frame is extracted from the file
        // only when the cache has none.
        Bitmap bmp = AppUtils.loadCachedThumbnail(videoId);
        if (bmp == null) {
            bmp = ThumbnailUtils.createVideoThumbnail(mVideoPath,
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }
        mAnimThumbView.setImageBitmap(bmp);

        mProgressbar = (ProgressBar) view.findViewById(R.id.preview_progress);
        mProgressbar.setVisibility(View.GONE);

        initToolbar(view);

        // With an enter transition on Lollipop or later, playback waits until the shared element
        // has landed, so the animating thumbnail is not covered by the player.
        if (getSharedElementEnterTransition() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //code to manage preview shared element
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    startPlayer();
                }
            });
        } else {
            startPlayer();
        }

        view.findViewById(R.id.my_vid_video_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayer();
            }
        });

        mSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setProgress(0);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The timeline loop stops while the user drags, so it does not overwrite the
                // thumb's position.
                stopSeekTracking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the percentage back to milliseconds, e.g. progress 25 of a 40000 ms video
                // seeks to 0.25*40000 = 10000 ms.
                int seekPosition = (int) ((seekBar.getProgress() / 100f) * mVideoPlayer.getDuration());
                mVideoPlayer.seekTo(seekPosition);
                // While playing, the loop resumes; while paused, one manual refresh shows the new
                // position, and onSeekComplete refreshes it again once the seek finishes.
                if (mVideoPlayer.isPlaying()) {
                    startSeekTracking();
                } else {
                    updateSeekTime();
                }
            }
        });

        mPlayPause = (ImageView) view.findViewById(R.id.preview_play_pause);
        mPlayPause.setImageDrawable(SelectorDrawables.create(getContext(),
                R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));

        TextView durationText = (TextView) view.findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) view.findViewById(R.id.current_duration_text);

        durationText.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(DZDazzleApplication.getAppTypeface());

        // video_duration is optional; without it, the result of EffectsPlayer.getFileDuration
        // divided by 1000 is formatted, and with it the supplied text is reformatted.
        String duration = getArguments().getString("video_duration");
        if (duration == null) {
            duration = AppUtils.formatDuration(EffectsPlayer.getFileDuration(mVideoPath) / 1000l);
            durationText.setText(duration);
        } else {
            duration = AppUtils.formatDurationText(duration);
            durationText.setText(duration);
        }

        AppUtils.setupShareList((RecyclerView) view.findViewById(R.id.preview_share_list),
                getContext(), mVideoPath);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the pending runnable stops updateSeekTime from running against a player and
        // seek bar whose view is gone.
        stopSeekTracking();
        mSeekBar.setProgress(0);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The position has to be read before stopPlayback, which releases the player and loses it;
        // onResume later seeks back to this value.
        mResumePosition = mVideoPlayer.getCurrentPosition();
        pausePlayer();
        mVideoPlayer.stopPlayback();
        super.onPause();
        mPausedVideo = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPausedVideo) {
            // After resume and seek, the rendering-start handler sees a recorded mResumePosition
            // and pauses, so the video comes back paused at the saved spot.
            mVideoPlayer.resume();
            mVideoPlayer.seekTo(mResumePosition);
            mPausedVideo = false;
        }
    }

    public void setPreviewCallback(DZVideoPreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
    }

    public void setValidationCallback(DZMyVideosValidationCallback validationCallback) {
        this.mValidationCallback = validationCallback;
    }

    /**
     * Callback for signaling when the preview mode is closed
     */
    public interface DZVideoPreviewCallback {
        /**
         * Notifies the callback that the preview mode is no longer used.
         */
        void onPreviewClosed();
    }
}
