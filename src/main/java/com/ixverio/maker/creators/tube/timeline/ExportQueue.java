/*
 * Runs Downloader tasks for media ids and relays their events to an ExportListener. ids and tasks
 * are parallel lists kept aligned by position. Callbacks that carry no id (start, progress,
 * completion) are credited to the head entry; failures carry an id and remove that entry.
 */
package com.ixverio.maker.creators.tube.timeline;

import com.ixverio.maker.creators.tube_framework.download.Downloader;
import com.ixverio.maker.creators.tube_framework.api.DownloadListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ExportQueue implements DownloadListener {

    private static final String tag = ExportQueue.class.getSimpleName();

    private final ExportListener listener;

    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<Downloader> tasks = new ArrayList<>();
    private HashMap<Integer,Integer> idMap;

    public ExportQueue(ExportListener listener) {
        this.listener = listener;
    }

    public void cancelAll() {
        for (Downloader task : tasks) {
            task.cancel();
        }
        tasks.clear();
        ids.clear();
    }

    public void cancelTask(int mediaId) {
        int index = ids.indexOf(mediaId);
        // Cancelling leaves the entry queued; it leaves through a later failure or completion
        // callback, or through cancelAll.
        if(index > -1) {
            Downloader task = tasks.get(index);
            task.cancel();
        }
    }

    @Override
    public void onDownloadFailed(int result, int id) {
        if(listener != null && tasks.size() > 0) {
            int index = ids.indexOf(id);
            // remove(int) drops by position here, so the matching tasks entry goes too and both
            // lists stay aligned.
            tasks.remove(index);
            int mediaId = ids.remove(index);
            listener.onFailed(result, mediaId);
        }
    }

    public void enqueue(Downloader task, int mediaId) {
        // A media id that is already queued is ignored. Otherwise the task is wired to this queue
        // and started at once, not when it reaches the head.
        if (!ids.contains(mediaId)) {
            ids.add(mediaId);
            task.setListener(this);
            tasks.add(task);
            task.start();
        }
    }

    public void setIdMap(HashMap<Integer, Integer> idMap) {
        this.idMap = idMap;
    }

    @Override
    public void onDownloadStarted() {
        if(listener != null) {
            listener.onStarted(ids.get(0));
        }
    }

    public boolean isQueued(int id) {
        return ids.contains(id);
    }

    @Override
    public void onDownloadComplete() {
        if(listener != null && tasks.size() > 0) {
            tasks.remove(0);
            int mediaId = ids.remove(0);
            listener.onCompleted(mediaId);
        }
    }

    public boolean isCurrent(int id) {
        // ids.get(0) == id unboxes the Integer, so the values are compared.
        return (ids.size() > 0 && ids.get(0) != null && ids.get(0) == id);
    }


    @Override
    public void onDownloadProgress(int percentDone) {
        if(listener != null) {
            // Progress goes into the map from setIdMap, which must be set beforehand, and then the
            // listener is told which id changed. For example, head 42 at 60 sets 42 to 60 in idMap
            // and calls onUpdated(42).
            idMap.put(ids.get(0),percentDone);
            listener.onUpdated(ids.get(0));
        }
    }
}
