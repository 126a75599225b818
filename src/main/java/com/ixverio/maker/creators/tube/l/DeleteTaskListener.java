/*
 * Callback that receives a boolean outcome when a video deletion task finishes.
 */
package com.ixverio.maker.creators.tube.l;

public interface DeleteTaskListener {

    public void onTaskFinished(boolean status);


}
