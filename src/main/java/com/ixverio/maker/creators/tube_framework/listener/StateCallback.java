/*
 * Two-method callback for start and stop notifications.
 */
package com.ixverio.maker.creators.tube_framework.listener;

public interface StateCallback {

    void onStarted();

    void onStopped();
}
