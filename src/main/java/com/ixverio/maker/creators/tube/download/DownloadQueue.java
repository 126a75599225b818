/*
 * Starts DownloadJobs at most once per id and relays their events to a QueueListener. activeIds
 * and activeJobs are parallel lists: enqueue appends to both, and the finish and replace handlers
 * remove one index from both. Pruning and forwarding happen only when a listener was given.
 */
package com.ixverio.maker.creators.tube.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadQueue implements DownloadProgressListener {

    private final QueueListener listener;
    private ArrayList<Integer> activeIds = new ArrayList<>();
    private ArrayList<DownloadJob> activeJobs = new ArrayList<>();
    private HashMap< Integer , Integer > progressMap;
    private static final String TAG = DownloadQueue.class.getSimpleName();

    public DownloadQueue( QueueListener listener ){
        this.listener = listener;
    }

    /**
     * Jobs are only cancelled here; a worker that is still running reports back through
     * onReplaced, which removes it.
     */
    public void cancelAll( ){
        for( Iterator<DownloadJob> iterator = activeJobs.iterator(); iterator.hasNext(); ) {
            DownloadJob job = iterator.next();
            job.cancel();
        };
    }

    /** The cloud keys the downloads use are made ready first. */
    public void prepare( ){
        CloudConfig.prepareKeys();
    }

    /**
     * The caller's map is kept, not copied; keys are list ids and values are percent.
     */
    public void setProgressMap( HashMap< Integer , Integer > progressMap ){
        this.progressMap = progressMap;
    }

    public void enqueue( DownloadJob job , int id ){
        // Enqueueing an id whose job is still active starts nothing.
        if( ! activeIds.contains( id ) ) {
            activeIds.add( id );
            job.setListener( this );
            activeJobs.add(job);
            if( progressMap != null ){
                progressMap.put( id , 0 );
            }
            job.start();
        }
    }

    @Override
    public void onStarted( int id ) {
        if( listener != null ){
            listener.onItemStarted( id );
        }
    }

    @Override
    public void onProgress(  int progress , int id ) {
        if( listener != null ){
            if( progressMap != null ){
                progressMap.put( id , progress );
            }
            listener.onItemUpdated( id );
        }
    }

    @Override
    public void onFinished( int id ) {
        if( listener != null ){
            // The same index locates the job in activeJobs.
            int index = activeIds.indexOf( id );
            activeJobs.remove( index );
            id = activeIds.remove( index );
            listener.onItemFinished( id );
        }
    }

    @Override
    public void onReplaced( int newId , int oldId ) {
        if( listener != null ){
            int index = activeIds.indexOf( oldId );
            activeJobs.remove( index );
            int removedId = activeIds.remove( index );
            // The status code goes first, e.g. -4 after a cancel, then the removed id.
            listener.onItemProgress( newId , removedId );
        }
    }

    /**
     * True from enqueue until the finish or replace event is handled.
     */
    public boolean isActive(int id ){
        return activeIds.contains( id );
    }

}
