/*
 * Holds the state of one image upload: the manager, the file path, a label and the UploadCallback
 * to notify. Progress updates are ignored. A failure prints the exception and reports a fixed
 * "failed to upload image" message to the callback.
 */
package com.ixverio.maker.creators.tube.l;

class ImageUploadListener {

    final String imagePath;
    final String label;
    final UploadCallback callback;
    final UploadManager manager;

    ImageUploadListener(UploadManager manager, String path, UploadCallback callback, String label) {
        this.manager = manager;
        this.imagePath = path;
        this.callback = callback;
        this.label = label;
    }

    public void onProgressChanged(final int id, final long bytesCurrent, final long bytesTotal) {
    }

    /**
     * The exception's detail goes only to the stack trace; the callback always receives the same
     * generic message.
     */
    public void onError(int id, Exception ex) {
        ex.printStackTrace();
        callback.onError("failed to upload image");
    }
}
