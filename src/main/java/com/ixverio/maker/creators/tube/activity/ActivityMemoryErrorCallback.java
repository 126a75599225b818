/*
 * Bridges a memory-analyser error to the editing activity: it stops any current recording first,
 * then passes the activity to the low-memory handler.
 */
package com.ixverio.maker.creators.tube.activity;

import com.ixverio.maker.creators.tube.utils.LowMemoryHandler;
import com.ixverio.maker.creators.tube.utils.MemoryAnalyserCallback;

class ActivityMemoryErrorCallback implements MemoryAnalyserCallback {
    final DZVideoEditingActivity activity;

    ActivityMemoryErrorCallback(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMemoryError() {
        this.activity.stopRecording();
        LowMemoryHandler.handleLowMemory(this.activity);
    }
}
