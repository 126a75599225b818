/*
 * Runs on the encoder's looper thread and turns each numbered message into one call on the
 * MovieEncoder, unpacking arguments from arg1, arg2 or obj as that code needs. The encoder is held
 * only weakly, so once it has been collected every message is dropped. Any exception thrown by a
 * call ends that message without reaching the looper. Code 5 quits the looper, which lets
 * MovieEncoder.run finish. Codes not listed, such as 13, fall to the default and do nothing.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

class EncoderHandler
  extends Handler
{
  private WeakReference<MovieEncoder> encoderRef;
  
  EncoderHandler(MovieEncoder paramMovieEncoder)
  {
    this.encoderRef = new WeakReference(paramMovieEncoder);
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    int i = paramMessage.what;
    Object localObject = paramMessage.obj;
    try
    {
      MovieEncoder localMovieEncoder = (MovieEncoder)this.encoderRef.get();
      if (localMovieEncoder == null) {
        return;
      }
      switch (i)
      {
      case 0: 
        // Only the Config entry of the map built by sendConfig is read here.
        localMovieEncoder.configure((RecordingConfig)((HashMap)localObject).get("Config"));
        break;
      case 1: 
        localMovieEncoder.finishAudioStream();
        break;
      case 2: 
        // arg1 and arg2 carry the high and low halves of the timestamp
        localMovieEncoder.drawSurfaceFrame((long)paramMessage.arg1 << 32 | paramMessage.arg2 & 0xFFFFFFFFL);
        break;
      case 3: 
        localMovieEncoder.setTextureId(paramMessage.arg1);
        break;
      case 4: 
        localMovieEncoder.reinitEgl((EGLContext)paramMessage.obj);
        break;
      case 5: 
        Looper.myLooper().quit();
        break;
      case 6: 
        localMovieEncoder.applySpeed(((Integer)paramMessage.obj).intValue());
        break;
      case 7: 
        AudioChunk localAudioChunk = (AudioChunk)paramMessage.obj;
        localMovieEncoder.writeAudioSample(localAudioChunk.data, localAudioChunk.timestamp);
        break;
      case 8: 
        localMovieEncoder.setOutputFile((File)paramMessage.obj);
        break;
      case 9: 
        localMovieEncoder.finishVideoStream();
        break;
      case 10: 
        localMovieEncoder.setFilterParams((HashMap)paramMessage.obj);
        break;
      case 11: 
        localMovieEncoder.updateTexture();
        break;
      case 12: 
        localMovieEncoder.selectFilter(((Integer)paramMessage.obj).intValue());
        break;
      case 14: 
        // Same split as code 2: for 3,000,000,000 the halves are 0 and -1,294,967,296, and masking
        // arg2 with 0xFFFFFFFFL stops its sign from spreading, so 3,000,000,000 comes back instead
        // of a negative value.
        localMovieEncoder.drawOffscreenFrame((long)paramMessage.arg1 << 32 | paramMessage.arg2 & 0xFFFFFFFFL);
        break;
      case 15: 
        localMovieEncoder.setAudioParam(((Integer)paramMessage.obj).intValue());
        break;
      case 16: 
        localMovieEncoder.applyAudioFilter((com.globaldelight.multimedia.model.MediaClip)paramMessage.obj);
        break;
      default: 
        break;
      }
    }
    catch (Exception localException) {}
  }
}
