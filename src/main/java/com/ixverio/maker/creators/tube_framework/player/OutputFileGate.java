package com.ixverio.maker.creators.tube_framework.player;

import com.globaldelight.multimedia.model.EncoderFileListener;

/**
 * Passes each file-name check from the encoder's file listener to its callback, returning
 * isOutputAllowed's answer unchanged.
 */
class OutputFileGate
  implements EncoderFileListener
{
  final MovieEncoder encoder;
  
  OutputFileGate(MovieEncoder paramMovieEncoder)
  {
    this.encoder = paramMovieEncoder;
  }
  
  @Override
  public boolean onFilterFile(String paramString)
  {
    return this.encoder.listener.isOutputAllowed(paramString);
  }
}
