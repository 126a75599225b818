/*
 * Called once by MemoryAnalyser, on its handler's thread, when the heap runs low.
 */
package com.ixverio.maker.creators.tube.utils;

public interface MemoryAnalyserCallback {
    void onMemoryError();
}
