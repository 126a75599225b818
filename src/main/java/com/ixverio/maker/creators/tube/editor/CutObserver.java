/*
 * Follows one cut at a time on a MediaSource as it is given successive times, and settles clashes
 * with segment boundaries and other cuts. updateCut starts a cut, openCutAt watches for a move
 * into another segment, blockSlider drops or merges the open cut, and closeOpenCutAt ends it.
 * cutTime and currentSegment carry the tracked cut between these calls, and conflicts are reported
 * to the CutConflictListener.
 */
package com.ixverio.maker.creators.tube.editor;

import android.util.Log;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaSegment;
import com.globaldelight.multimedia.model.MediaSource;

import java.security.InvalidParameterException;

public class CutObserver
{
    // state value meaning no cut is in progress
    private static final int CUT_INVALID = 300;

    private MediaSource movie;
    private MediaSegment currentSegment;
    /**
     * Holds the state given to the updateCut call that started the tracked cut, or CUT_INVALID
     * when no cut is tracked; updateCut and closeOpenCutAt close a cut only when this is not
     * CUT_INVALID.
     */
    private int cutTime = CUT_INVALID;
    private CutConflictListener listener;

    public CutObserver(MediaSource movie, CutConflictListener cl)
    {
        this.movie = movie;
        this.listener = cl;
    }

    private boolean isCutOpenAt(long time)
    {
        MediaSegment seg1 = movie.getSegmentAt(time);
        return seg1.isCutOpenAt(time);
    }

    /**
     * Returns touchType unchanged while time stays in the current segment, or when no segment is
     * set yet. It returns CUT_INVALID once time lands in another segment, and -1 if the lookup
     * throws InvalidParameterException. If the old segment still has an open cut, that cut is
     * closed at the old segment's end, the listener is told, and the new segment becomes current;
     * if there is no open cut, the old segment stays current.
     */
    public int openCutAt(long time, int touchType)
    {
        try {
            MediaSegment seg = movie.getSegmentAt(time);
            if ((currentSegment != null) && (seg != currentSegment)) {
                CutSegment cut = currentSegment.openCut;
                if ((currentSegment.openCut != null) && (currentSegment.openCut.isOpen())) {
                    cutTime = CUT_INVALID;
                    currentSegment.closeCutAt(currentSegment.getEndTime());
                    listener.onCutConflict();
                    currentSegment = seg;
                }
                touchType = CUT_INVALID;
            } else {
                currentSegment = seg;
            }

        }catch (InvalidParameterException ie){
            return -1;
        }
        return touchType;
    }

    /**
     * There are two outcomes. A time before the open cut's start discards the open cut. Otherwise
     * a completed cut found at time + 100 is removed and merged with the open cut into one new
     * cut: an open cut from 2000 plus a completed cut ending at 7000 becomes 2000 to 7000.
     * Exceptions are only logged.
     */
    public void blockSlider(long time)
    {
        long correctTimeStamp = time+100;
        try {
            if ((movie.getSegmentAt(time).openCut != null) && (movie.getSegmentAt(time).openCut.isOpen()))
            {
                if (time < movie.getSegmentAt(time).openCut.getStartTime())
                {
                    Log.e("CutObserver", "block slider: " + time + " last time stamp " + movie.getSegmentAt(time).openCut.getStartTime());
                    movie.getSegmentAt(time).clearOpenCut();
                    listener.onCutConflict();
                    cutTime = CUT_INVALID;
                }
                else
                {

                    CutSegment lastCompletedCut = movie.getSegmentAt(time).getCompletedCutAt(correctTimeStamp);
                    // Read before the open cut is cancelled and cleared, so its start time is
                    // still available for the merged cut.
                    CutSegment foundCut = movie.getSegmentAt(time).openCut;
                    if( lastCompletedCut!= null)
                    {
                        movie.getSegmentAt(time).cancelOpenCut();
                        Log.e("CutObserver", "another segment is open");
                        cutTime = CUT_INVALID;
                        movie.getSegmentAt(time).removeCut(lastCompletedCut);
                        movie.getSegmentAt(time).clearOpenCut();
                        movie.addCut(foundCut.getStartTime(),lastCompletedCut.getEndTime());
                        listener.onCutConflict();
                    }


                }
            }
        }catch (Exception ie){
            Log.e("CutObserver", "invalid parameter");
        }
    }

    public void closeCutAt(long time)
    {
        MediaSegment seg = movie.findSegment(time);
        seg.closeCutAt(time);

    }

    /**
     * Does nothing when state already matches the movie's cut state at time. Otherwise any tracked
     * cut is closed at time. A cut still open there then counts as a conflict and clears cutTime.
     * If there is no conflict, a state other than CUT_INVALID starts a cut at time with end -1L
     * and is stored in cutTime. Exceptions are logged.
     */
    public void updateCut(long time, int state)
    {
        int tallyState = 0;
        try
        {
            tallyState = movie.getCutStateAt(time);
            if (state != tallyState)
            {
                if (cutTime != CUT_INVALID) {
                    closeCutAt(time);
                }
                boolean conflicted = false;
                if (isCutOpenAt(time))
                {
                    conflicted = true;
                    listener.onCutConflict();
                    Log.i("CutObserver", "movie conflict");
                }
                if ((!conflicted) && (state != CUT_INVALID) )
                {
                    movie.addCut(time, -1L);
                    currentSegment = movie.getSegmentAt(time);
                    cutTime = state;
                }
                else {
                    cutTime = CUT_INVALID;
                }
            }
        }catch (Exception e)
        {
            Log.e("CutObserver","invalid parameter:"+e);
            e.printStackTrace();
        }
    }

    /**
     * Acts only when cutTime shows a tracked cut; otherwise nothing changes.
     */
    public void closeOpenCutAt(long time)
    {
        movie.getCutStateAt(time);
        if (cutTime != CUT_INVALID) {
            Log.e("CLIP_CRASH", "closeOpenCutAtTime: cut observer ");
            movie.closeOpenCut(time);
            cutTime = CUT_INVALID;
        }
    }
}
