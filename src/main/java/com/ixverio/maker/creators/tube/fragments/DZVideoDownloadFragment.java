/*
 * Downloads one video while showing its progress, and reports the result to the hosting activity.
 * onCreateView reads the URL from the "videopath" argument, builds a target path inside
 * AppUtils.videoDirectory, and starts a VideoDownloadTask that reports progress, completion and
 * errors back through DownloadListener. Completion, error and cancel are each forwarded to
 * IVideoDownloadStatusCallback, and the task is cancelled when the view is destroyed.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.customui.DeterminateCircularProgressBar;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.DownloadListener;
import com.ixverio.maker.creators.tube.utils.VideoDownloadTask;

import java.io.File;

public class DZVideoDownloadFragment extends Fragment implements View.OnClickListener, DownloadListener {
    VideoDownloadTask mAsyncTask;
    String mVideoUrl;
    String mVideoPath;
    private ImageView mCancel;
    private DeterminateCircularProgressBar mProgressBar;
    private IVideoDownloadStatusCallback mCallback;

    @Override
    public void downloadError(String message) {
        mCallback.onDownloadError();
    }

    @Override
    public void onAttach(Context activty) {
        super.onAttach(activty);
        // The host has to implement IVideoDownloadStatusCallback, or this cast throws
        // ClassCastException.
        mCallback = (IVideoDownloadStatusCallback) activty;
    }

    @Override
    public void onClick(View v) {
        // Cancels the running task before it tells the host, so no progress or completion event
        // follows the cancel.
        if (v.getId() == R.id.cancel) {
            if (mAsyncTask != null) {
                mAsyncTask.cancelDownload();
            }
            mCallback.onVideoDownloadCancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recommended_fragment, container, false);
        mProgressBar = (DeterminateCircularProgressBar) rootView.findViewById(R.id.recommended_video_progress_determinate);
        mCancel = (ImageView) rootView.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        Bundle bundle = getArguments();
        // Expects a non-null arguments Bundle holding a "videopath" string. If either one is
        // missing, the substring call below throws NullPointerException.
        mVideoUrl = bundle.getString("videopath");
        mAsyncTask = new VideoDownloadTask(this);
        // Keeps the text after the last slash, so "a/b/clip.mp4" gives "clip.mp4". A URL with no
        // slash gives lastIndexOf of -1, plus one is 0, and the whole string is kept.
        String filename = mVideoUrl.substring(mVideoUrl.lastIndexOf("/") + 1);
        mVideoPath = AppUtils.videoDirectory + File.separator + filename;
        // The download starts in onCreateView, so every time the view is recreated a new task
        // starts, while onDestroyView cancels the previous one.
        mAsyncTask.execute(mVideoUrl);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels the task and drops the reference, so a finished or cancelled download cannot
        // keep this fragment's views alive.
        if (mAsyncTask != null) {
            mAsyncTask.cancelDownload();
            mAsyncTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressUpdate(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVideoDownlaodComplete() {
        // Reports the path that was computed in onCreateView, not a path returned by the task.
        mCallback.onVideoDownloadComplete(mVideoPath);
    }

    public interface IVideoDownloadStatusCallback {
        void onVideoDownloadComplete(String videoPath);
        void onDownloadError();
        void onVideoDownloadCancel();
    }
}
