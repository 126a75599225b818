/*
 * Checks clips off the main thread and reports to a MovieValidationListener: onStarted before the
 * work, then onValidMovie with the clips to convert or onInvalidMovie with a reason code. Each
 * selected file is appended to the shared movie and checked through EffectsPlayer.getLockedItems.
 * The per-clip lists are filled only in the background and read only after the background work
 * ends.
 */
package com.ixverio.maker.creators.tube.utils;

import android.os.AsyncTask;

import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.VideoClip;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;

import java.util.ArrayList;

/**
 * Appends the selected videos (DZDazzleApplication.getSelectedVideos) to the movie in their order,
 * the way IntermediatePlayer validates its one clip: item 1 queues a clip for conversion, 0, 3 and
 * 4 make it invalid. When one is invalid the movie is left as it was. The listener is the activity
 * that started the task.
 */
public class EditVideoTask extends AsyncTask<Void, Void, Boolean> {

    private final MovieValidationListener mListener;
    /**
     * Paths of clips that need conversion; mInvalidAudio and mInvalidVideo hold one flag per
     * entry, in the same order.
     */
    private final ArrayList<String> mInvalidClips = new ArrayList<>();
    private final ArrayList<Boolean> mInvalidVideo = new ArrayList<>();
    private final ArrayList<Boolean> mInvalidAudio = new ArrayList<>();
    private boolean mConversionNeeded = false;
    private boolean mInvalidVideoFound = false;

    public EditVideoTask(MovieValidationListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onStarted();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean valid = true;
        MediaSource movie = DZDazzleApplication.getMovie();
        int start = movie.getClipCount();
        // Iterates a copy, so a change to the shared selection list cannot break the loop.
        for (String filePath : new ArrayList<>(DZDazzleApplication.getSelectedVideos())) {
            int index = movie.getClipCount();
            movie.addClip(new VideoClip(filePath, EffectsPlayer.getFileDuration(filePath)), index);
            boolean clipValid = true;
            boolean convert = false;
            for (int item : EffectsPlayer.getLockedItems(filePath, DZDazzleApplication.getUnSupportedFeatures())) {
                if (item == 1) {
                    convert = true;
                } else {
                    clipValid = false;
                    // Remembers a 3 from any clip, which turns the failure code from 1 into 2.
                    mInvalidVideoFound |= item == 3;
                    if (item == 4)
                        break;
                }
            }
            if (!clipValid) {
                // The clip was appended at index, the current end, so removing there drops just
                // that clip.
                movie.removeClip(index);
                DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
                valid = false;
            } else if (convert) {
                mInvalidClips.add(filePath);
                mInvalidAudio.add(true);
                mInvalidVideo.add(false);
                mConversionNeeded = true;
            }
        }
        if (!valid) {
            // Example: with 2 clips before and 3 selected where the second fails, the first and
            // third are still appended, then every clip from index 2 on is removed, leaving 2.
            while (movie.getClipCount() > start)
                movie.removeClip(start);
        }
        // An empty movie counts as invalid even when no item is locked.
        return valid && movie.getClipCount() > 0;
    }

    @Override
    protected void onPostExecute(Boolean valid) {
        if (valid) {
            mListener.onValidMovie(mConversionNeeded, mInvalidClips, mInvalidVideo, mInvalidAudio);
        } else {
            mListener.onInvalidMovie(mInvalidVideoFound ? 2 : 1);
        }
    }
}
