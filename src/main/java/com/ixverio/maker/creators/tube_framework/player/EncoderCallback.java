package com.ixverio.maker.creators.tube_framework.player;

/**
 * onFrameWritten fires when the renderer is first created; onEncodingDone fires after release.
 */
abstract interface EncoderCallback
{
  public abstract void onEncodingDone();
  
  public abstract void onFrameWritten();
  
  public abstract boolean isOutputAllowed(String paramString);
}
