package com.ixverio.maker.creators.tube_framework.player;

/**
 * onFrameWritten fires when the renderer is first created after a good setup, onErrorMessage when
 * the setup failed; onEncodingDone fires after release.
 */
abstract interface EncoderCallback
{
  public abstract void onEncodingDone();
  
  public abstract void onFrameWritten();
  
  public abstract void onErrorMessage(String paramString);
  
  public abstract boolean isOutputAllowed(String paramString);
}
