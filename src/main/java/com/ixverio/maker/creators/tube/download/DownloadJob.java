/*
 * One download request: configure stores the url, content type, target path, title and list id,
 * and start creates the target's folder and runs a new DownloadWorker, which reads the title, id
 * and listener back from this job. cancel reaches that worker only after start has run.
 */
package com.ixverio.maker.creators.tube.download;

import java.io.File;

public class DownloadJob {

    private DownloadWorker worker;
    private String url;
    private String contentType;
    private String filePath;
    String title;
    DownloadProgressListener listener;
    int id; // item id in the list

    private static final String TAG = DownloadJob.class.getSimpleName();

    public DownloadJob(){
    }

    public void start(){
        File parent = new File(  filePath );
        File folder = new File( parent.getParent() );
        if( !folder.exists() ) folder.mkdirs();


        worker = new DownloadWorker( this );
        // The worker reads these as params 0, 1 and 2, so keep this order.
        worker.execute( new String[]{ url , contentType , filePath } );
    }

    public void setListener( DownloadProgressListener listener ){
        this.listener = listener;
    }

    void configure( String url , String contentType , String filePath , String title , int id  ){
        this.url = url;
        this.contentType = contentType;
        this.filePath = filePath;
        this.title = title;
        this.id = id;
    }

    public void cancel( ){
        if( worker != null ){
            worker.cancel( true );
        }
    }

}
