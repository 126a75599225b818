/*
 * Callback that receives the boolean outcome of VideoFlagTask on the UI thread.
 */
package com.ixverio.maker.creators.tube.l;

public interface FlagTaskListener {

    public void onTaskFinished(boolean status);
}
