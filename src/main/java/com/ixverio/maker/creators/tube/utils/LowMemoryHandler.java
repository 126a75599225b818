package com.ixverio.maker.creators.tube.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixverio.maker.creators.tube.R;

public class LowMemoryHandler {

    /** Tells the user the work stopped for lack of memory. Call on the main thread. */
    public static void handleLowMemory(Context context) {
        Toast.makeText(context, R.string.low_memory_error, Toast.LENGTH_LONG).show();
    }
}
