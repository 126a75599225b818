/*
 * Receives a reversal's outcome: whole-percent progress after each chunk, then onDone or onError
 * with a message.
 */
package com.ixverio.maker.creators.tube_framework.player.reverse;

public interface ReverseListener{
 void onDone();
 void onProgress(int progress);
 void onError(String message);
}
