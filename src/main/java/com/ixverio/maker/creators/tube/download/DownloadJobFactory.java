/*
 * Builds DownloadJobs from ClipInfo and checks for past downloads. The title is a fixed prefix
 * plus the clip index and doubles as the AppPrefs key that DownloadWorker sets true on success,
 * which isDownloaded reads.
 */
package com.ixverio.maker.creators.tube.download;

import com.ixverio.maker.creators.tube.timeline.ClipInfo;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.util.AppPrefs;

import java.io.File;

public class DownloadJobFactory {

    private static final String TAG = DownloadJobFactory.class.getSimpleName();

    public static String buildFilePath( ClipInfo media ) {
        String filePath = FilePaths.getDownloadDirectory() + media.getUrl() + File.separator + media.getIndex() + "";
        return filePath;
    }

    private String buildTitle( ClipInfo media ){
        return "Viztunes_" + media.getIndex();
    }

    public DownloadJob createJob( ClipInfo media ){
        DownloadJob job = new DownloadJob();
        // The clip's thumbnail path becomes the job's url and its description the required content
        // type.
        job.configure( media.getThumbnailPath() , media.getDescription() , buildFilePath( media ) , buildTitle( media ) , media.getIndex()  );
        return job;
    }

    public boolean isDownloaded( ClipInfo media ){
        return AppPrefs.getBoolean( buildTitle( media ) );
    }

}
