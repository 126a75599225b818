/*
 * Callback for an upload outcome: either completion or an error message.
 */
package com.ixverio.maker.creators.tube.l;

public interface UploadCallback {


    void onUploadComplete();

    void onError(String errorMessage);
}
