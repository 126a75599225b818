/*
 * Receives stall and resume signals from AvSyncController, which always passes 0.
 */
package com.ixverio.maker.creators.tube.decode;

interface SyncCallback {
    void onSyncStall(long timestamp);

    void onSyncResume();
}
