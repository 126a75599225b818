/*
 * Applies CutActions edits to the movie from EditorSource and tells a ClipListener when clips
 * change or playback should move. Clip edits take list positions, and cut edits take a time that
 * getTrackAt turns into a clip. Every method fetches the movie afresh.
 */
package com.ixverio.maker.creators.tube.timeline.edit;

import android.util.Log;

import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.editor.CutActions;
import com.ixverio.maker.creators.tube.editor.EditorSource;

public class ClipEditor implements CutActions {

    EditorSource playerHost;
    static final String TAG = ClipEditor.class.getSimpleName();
    ClipListener listener;

    public ClipEditor( EditorSource playerHost, ClipListener listener ){
        this.playerHost = playerHost;
        this.listener = listener;
    }

    @Override
    public void addCutSegment(long startTime, long endTime) {

    }

    @Override
    public void deleteClip(int position) {
        Log.e( "CLIP_CRASH" , "deleteClip: " );
        MediaSource movie = playerHost.getMovie();
        movie.removeClip( position );
        // Only a delete triggers onClipChanged; a reorder reports just a seek.
        listener.onClipChanged();
    }

    @Override
    public void endOpenCutSegment(long time) {
        MediaSource movie = playerHost.getMovie();
        movie.getTrackAt(time).endCut(time);
    }

    @Override
    public void removeCutSegment(long startTime) {
        MediaSource movie = playerHost.getMovie();
        // The same start time picks the clip and names the cut to remove.
        movie.getTrackAt(startTime).removeCut(startTime);
    }

    @Override
    public void repositionClip( int from , int to ) {
        MediaSource movie = playerHost.getMovie();
        long time = playerHost.getSession().getPosition( false );
        MediaClip presentClip = playerHost.getMovie().getTrackAt( time );
        // The current clip is tracked by id, which stays fixed while its index can change with the
        // move.
        String id = presentClip.getId();
        Log.i( TAG , "" +  movie.indexOf( presentClip ) );
        // Offset into the current clip, e.g. position 12,000 in a clip starting at 10,000 gives
        // 2,000.
        long localTime = time - presentClip.getStartTime();
        movie.moveClip( from , to );
        MediaClip newClip = movie.getClipById( id );
        long movieTime = newClip.getStartTime();
        long newTime = movieTime + localTime;
        // The seek target is the current clip's new start time.
        listener.onSeek( newClip.getStartTime() );
        Log.e( "SEEK_POINT_CLIP" , newClip.getStartTime() + " movie timestamp " + movie.getClip( to ).getStartTime() );
    }

    @Override
    public void selectClip(int index) {
        MediaSource movie = playerHost.getMovie();
        MediaClip sourceClip = movie.getClip( index );
        // Seeks straight to the clip's start without a listener event.
        playerHost.getSession().seekTo( sourceClip.getStartTime() );
    }
}
