/*
 * Records video and audio on its own looper thread. startWithOutput starts that thread and blocks
 * until run has created the EncoderHandler; other methods then post numbered messages that the
 * handler turns back into calls here. configure builds an EGL core, a window surface on the
 * Surface taken from mediaMuxer, and a FilterRenderer. Each draw method renders the current input
 * texture through that renderer, stamps a presentation time measured from the first frame and
 * swaps buffers. Audio and video each add one to a shared finish count, and when both are in,
 * release tears everything down and the looper quits so a later startWithOutput can begin again.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Looper;
import android.view.Surface;

import com.globaldelight.multimedia.model.AudioProcessor;
import com.globaldelight.multimedia.model.MediaEncoder;
import com.ixverio.maker.creators.tube_framework.callback.EncoderSink;
import com.ixverio.maker.creators.tube_framework.playback.FilterRenderer;
import com.ixverio.maker.creators.tube_framework.playback.MediaClock;
import com.ixverio.maker.creators.tube_framework.render.EglCore;
import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.WindowSurface;
import com.ixverio.maker.creators.tube_framework.render2.Orientation;
import com.ixverio.maker.creators.tube.utils.EffectParams;

import java.io.File;
import java.util.HashMap;

class MovieEncoder
  implements EncoderSink, Runnable
{
  private static final String TAG = MovieEncoder.class.getSimpleName();
  private final float[] texMatrix = new float[16];
  private final float[] transformMatrix = new float[16];
  private final float[] mvpMatrix = new float[16];
  /**
   * Receives setup, teardown and file-check events; each call on it here is null-checked, but the
   * call made through OutputFileGate is not.
   */
  final EncoderCallback listener;
  private final Object lock = new Object();
  /**
   * Volatile because run sets it on the encoder thread while callers on other threads read it; it
   * is null before the thread is ready and after the looper ends.
   */
  private volatile EncoderHandler handler;
  private boolean threadStarted;
  private boolean configured = false;
  private boolean ready;
  private String outputPath;
  private EglCore eglCore;
  private WindowSurface inputWindowSurface;
  private f mediaMuxer;
  private MediaClock timestampMapper;
  /**
   * -1 means no video frame yet; the first frame's timestamp becomes zero for the rest.
   */
  private long firstTimestamp = -1L;
  private long firstAudioTimestamp = -1L;
  /**
   * -1 until markStartTime stamps it; drawSurfaceFrame then skips later frames.
   */
  private long startTime = -1L;
  /**
   * 2048 shorts fits 4096-byte audio buffers; other sizes make queueAudio allocate a new array.
   */
  private short[] pcmBuffer = new short[2048];
  private int filterType = 0;
  /**
   * Filter chosen while no renderer existed; startRecording applies it once and resets it to -1.
   */
  private int pendingFilter = -1;
  private int mode;
  private FilterRenderer videoRenderer;
  /**
   * Together with appliedParams, remembered so reinitEgl can give a rebuilt renderer the same
   * state.
   */
  private int appliedFilter = -1;
  private HashMap<String, Object> appliedParams;
  private int textureId;
  /**
   * Static, so every instance draws from whichever texture queueVideoFrame stored last.
   */
  private static SurfaceTexture inputTexture;
  private final TransformHelper sourceHelper;
  /**
   * Static counters shared by all instances; finishIfDone tears down when they match.
   */
  private static int streamCount = 0;
  private static int finishedStreams = 0;
  
  private long mapTimestamp(long paramLong)
  {
    return this.timestampMapper.getAdjustedTime(paramLong);
  }
  
  void reinitEgl(EGLContext paramEGLContext)
    throws GlException
  {
    // Everything tied to the old context is released before the new EglCore is built on the given
    // shared context.
    this.inputWindowSurface.releaseEglSurface();
    this.videoRenderer.release(false);
    this.eglCore.release();
    this.eglCore = new EglCore(paramEGLContext, 1);
    this.inputWindowSurface.recreate(this.eglCore);
    this.inputWindowSurface.makeCurrent();
    // Built after makeCurrent so its GL objects belong to the new context; orientation, filter and
    // params are then restored from the saved fields.
    this.videoRenderer = new FilterRenderer(this.mode, this, 100);
    this.videoRenderer.setOrientation(Orientation.fromValue(this.filterType));
    if (this.appliedFilter != -1)
    {
      HashMap<String, Object> localFilter = EffectParams.getParams(this.appliedFilter);
      if (localFilter != null) {
        this.videoRenderer.setFilter(localFilter);
      }
    }
    if (this.appliedParams != null) {
      this.videoRenderer.setParams(this.appliedParams);
    }
  }
  
  private void startRecording(EGLContext paramEGLContext, int paramInt1, int paramInt2, int paramInt3, int paramInt4, HashMap<String, Object> paramHashMap)
  {
    try
    {
      // Cleared so the first frame and audio of this recording set new zero points.
      this.firstTimestamp = -1L;
      this.startTime = -1L;
      // Sized with width, height and bit rate before its Surface is requested two lines down.
      this.mediaMuxer.a(paramInt1, paramInt2, paramInt3);
      this.eglCore = new EglCore(paramEGLContext, 1);
      Surface localSurface = this.mediaMuxer.a();
      this.inputWindowSurface = new WindowSurface(this.eglCore, localSurface, true);
      this.inputWindowSurface.makeCurrent();
      this.mode = paramInt4;
      // A renderer that already exists is kept, with its filter and params unchanged.
      if (this.videoRenderer == null)
      {
        this.videoRenderer = new FilterRenderer(this.mode, this, 100);
        this.videoRenderer.setOrientation(Orientation.fromValue(this.filterType));
        if (this.pendingFilter != -1)
        {
          HashMap<String, Object> localFilter = EffectParams.getParams(this.pendingFilter);
          this.videoRenderer.setFilter(localFilter);
          this.pendingFilter = -1;
        }
        this.videoRenderer.setParams(paramHashMap);
        this.appliedParams = paramHashMap;
        if (this.listener != null) {
          this.listener.onFrameWritten();
        }
      }
    }
    catch (Exception localException) {}
    // Repeated so that a failed setup above still leaves a renderer in place; the player is told
    // of the failure instead of the first frame being written.
    this.mode = paramInt4;
    if (this.videoRenderer == null)
    {
      this.videoRenderer = new FilterRenderer(this.mode, this, 100);
      this.videoRenderer.setOrientation(Orientation.fromValue(this.filterType));
      if (this.pendingFilter != -1)
      {
        HashMap<String, Object> localFilter = EffectParams.getParams(this.pendingFilter);
        this.videoRenderer.setFilter(localFilter);
        this.pendingFilter = -1;
      }
      this.videoRenderer.setParams(paramHashMap);
      this.appliedParams = paramHashMap;
      if (this.listener != null) {
        this.listener.onErrorMessage("startRecording failed");
      }
    }
    // Runs on both the success path and the failure path above, whichever built the renderer.
    this.videoRenderer.setViewport(paramInt2, paramInt1);
  }
  
  void setFilterParams(HashMap<String, Object> paramHashMap)
  {
    if (this.videoRenderer != null) {
      this.videoRenderer.setParams(paramHashMap);
      this.appliedParams = paramHashMap;
    }
  }
  
  void drawSurfaceFrame(long paramLong)
  {
    // Once markStartTime has set startTime, any frame whose texture timestamp is later than it is
    // not drawn.
    if ((this.startTime != -1L) && (this.startTime < inputTexture.getTimestamp())) {
      return;
    }
    try
    {
      long l = inputTexture.getTimestamp();
      if (this.firstTimestamp == -1L) {
        this.firstTimestamp = l;
      }
      // The texture's own timestamp is used, made relative to the first one, then adjusted by
      // timestampMapper according to the mode selectFilter chose.
      l = mapTimestamp(l - this.firstTimestamp);
      inputTexture.getTransformMatrix(this.texMatrix);
      this.videoRenderer.drawFrame(this.textureId, this.texMatrix);
      this.inputWindowSurface.setPresentationTime(l);
      this.inputWindowSurface.swapBuffers();
      this.mediaMuxer.a(false);
    }
    catch (Exception localException) {}
  }
  
  void configure(RecordingConfig paramRecordingConfig)
  {
    // Only the first config takes effect; finishIfDone clears the flag so the next recording can
    // configure again.
    if (!this.configured)
    {
      startRecording(paramRecordingConfig.eglContext, paramRecordingConfig.width, paramRecordingConfig.height, paramRecordingConfig.bitRate, paramRecordingConfig.filterMode, paramRecordingConfig.filterParams);
      this.configured = true;
    }
  }
  
  void setOutputFile(File paramFile)
  {
    // A new instance per call, whose file checks go through OutputFileGate to the listener.
    this.mediaMuxer = new f(paramFile, new OutputFileGate(this));
  }
  
  final void writeAudioSample(byte[] paramArrayOfByte, long paramLong)
  {
    // Called from message code 7 and directly from onAudioProcessed; audio is dropped while no
    // output file is set.
    if (this.mediaMuxer != null) {
      this.mediaMuxer.a(paramArrayOfByte, paramLong);
    }
  }
  
  void drawOffscreenFrame(long paramLong)
  {
    try
    {
      // With a first value of 1,000,000,000 and a next of 1,033,000,000, the presentation times
      // are 0 and 33,000,000.
      if (this.firstTimestamp == -1L) {
        this.firstTimestamp = paramLong;
      }
      paramLong -= this.firstTimestamp;
      inputTexture.getTransformMatrix(this.texMatrix);
      // Both branches load mvpMatrix from GlUtil.IDENTITY_MATRIX; when the renderer is ready the
      // result goes in as the second matrix, otherwise the combined texture matrix goes in first.
      if (this.videoRenderer.isReady())
      {
        this.sourceHelper.loadMatrix(GlUtil.IDENTITY_MATRIX, this.mvpMatrix);
        this.sourceHelper.applyTransform(this.mvpMatrix, this.transformMatrix, true);
        this.videoRenderer.drawFrameWithTransform(this.textureId, this.texMatrix, this.transformMatrix);
      }
      else
      {
        this.sourceHelper.loadMatrix(GlUtil.IDENTITY_MATRIX, this.mvpMatrix);
        this.sourceHelper.transformTexture(this.texMatrix, this.transformMatrix);
        this.videoRenderer.drawFrameWithTransform(this.textureId, this.transformMatrix, this.mvpMatrix);
      }
      this.inputWindowSurface.setPresentationTime(paramLong);
      this.inputWindowSurface.swapBuffers();
      this.mediaMuxer.a(false);
    }
    catch (Exception localException) {}
  }
  
  final void finishVideoStream()
  {
    this.mediaMuxer.c();
    // Counted after mediaMuxer.c() returns; if that call throws, the count is not raised.
    finishedStreams += 1;
    finishIfDone();
  }
  
  final void updateTexture()
  {
    if (inputTexture != null) {
      inputTexture.updateTexImage();
    }
  }
  
  final void setTextureId(int paramInt)
  {
    this.textureId = paramInt;
  }
  
  final void finishAudioStream()
  {
    try
    {
      this.mediaMuxer.a(true);
    }
    catch (Exception localException) {}
    // Counted whether or not the call succeeds, so finishIfDone can still tear down.
    finishedStreams += 1;
    finishIfDone();
  }
  
  final void applySpeed(int paramInt)
  {
    if (this.videoRenderer != null) {
      this.videoRenderer.setSpeed(paramInt);
    }
  }
  
  private void finishIfDone()
  {
    // streamCount is 2, so the first of the audio and video finishes brings the count to 1 and the
    // second, at 2, triggers teardown.
    if (finishedStreams == streamCount)
    {
      this.configured = false;
      release();
      // Posted rather than run at once, so the looper quits only after the current message is
      // done.
      this.handler.sendMessage(this.handler.obtainMessage(5));
    }
  }
  
  final void selectFilter(int paramInt)
  {
    this.pendingFilter = -1;
    this.appliedFilter = paramInt;
    HashMap<String, Object> localHashMap = EffectParams.getParams(paramInt);
    // Ids 49 and 50 each pick their own clock mode; every other id uses mode 1.
    switch (paramInt)
    {
    case 49: 
      this.timestampMapper.setMode(2);
      break;
    case 50: 
      this.timestampMapper.setMode(0);
      break;
    default: 
      this.timestampMapper.setMode(1);
      break;
    }
    // With no renderer yet, the id waits in pendingFilter for startRecording.
    if (this.videoRenderer == null) {
      this.pendingFilter = paramInt;
    } else if (localHashMap != null) {
      this.videoRenderer.setFilter(localHashMap);
    }
  }
  
  private void release()
  {
    // Surface, renderer and EGL core are released in that order, each only if present, before
    // mediaMuxer.b() and the listener's done event.
    if (this.inputWindowSurface != null)
    {
      this.inputWindowSurface.release();
      this.inputWindowSurface = null;
    }
    if (this.videoRenderer != null)
    {
      this.videoRenderer.release(false);
      this.videoRenderer = null;
    }
    if (this.eglCore != null)
    {
      this.eglCore.release();
      this.eglCore = null;
    }
    this.mediaMuxer.b();
    if (this.listener != null) {
      this.listener.onEncodingDone();
    }
  }
  
  MovieEncoder(EncoderCallback paramEncoderCallback, TransformHelper paramTransformHelper)
  {
    // Static, so creating any encoder resets the target for all instances.
    streamCount = 2;
    this.sourceHelper = paramTransformHelper;
    this.listener = paramEncoderCallback;
    this.timestampMapper = new MediaClock(1);
  }
  
  @Override
  public void onVideoFinished()
  {
    finishVideoStream();
  }
  
  public void setFilterMode(int paramInt)
  {
    this.filterType = paramInt;
  }
  
  public void sendParamsMessage(int paramInt, com.globaldelight.multimedia.model.MediaClip paramClip)
  {
    if (this.handler != null)
    {
      this.handler.sendMessage(this.handler.obtainMessage(15, Integer.valueOf(paramInt)));
      this.handler.sendMessage(this.handler.obtainMessage(16, paramClip));
    }
  }
  
  void queueVideoFrame(SurfaceTexture paramSurfaceTexture, long paramLong)
  {
    if (this.ready)
    {
      paramSurfaceTexture.getTransformMatrix(this.texMatrix);
      // The texture is stored only until the first frame has set firstTimestamp.
      if (this.firstTimestamp == -1L) {
        inputTexture = paramSurfaceTexture;
      }
      // Scaled by 1000 before sending, e.g. 33,333 becomes 33,333,000, then split across arg1 and
      // arg2 for message code 14.
      paramLong = 1000L * paramLong;
      // The 64-bit timestamp is split across the two int message arguments
      this.handler.sendMessage(this.handler.obtainMessage(14, (int)(paramLong >> 32), (int)paramLong));
    }
  }
  
  public void applyAudioFilter(com.globaldelight.multimedia.model.MediaClip paramClip)
  {
    if (this.videoRenderer != null) {
      this.videoRenderer.applyAudioFilter(paramClip);
    }
  }
  
  void sendConfig(RecordingConfig paramRecordingConfig)
  {
    // Timestamps are reset on the calling thread before the config is posted; nothing is sent
    // until the encoder thread is ready.
    if (this.ready)
    {
      this.firstTimestamp = -1L;
      this.startTime = -1L;
      HashMap localHashMap = new HashMap();
      localHashMap.put("Config", paramRecordingConfig);
      localHashMap.put("Filter", paramRecordingConfig.filterMode);
      this.handler.sendMessage(this.handler.obtainMessage(0, localHashMap));
    }
  }
  
  void startWithOutput(File paramFile)
  {
    this.outputPath = paramFile.getAbsolutePath();
    // A second call while the thread runs only updates outputPath; the output file and counters
    // stay as they were.
    if (!this.threadStarted)
    {
      new Thread(this, "DZMovieEncoder").start();
      this.threadStarted = true;
      synchronized (this.lock)
      {
        // Waits until run has built the handler and set ready; an interrupt is recorded again and
        // the wait resumes.
        while (!this.ready) {
          try
          {
            this.lock.wait();
          }
          catch (InterruptedException localInterruptedException)
          {
            Thread.currentThread().interrupt();
          }
        }
      }
      // Reset on the calling thread once the handler exists, before the first audio sample can
      // arrive.
      this.firstAudioTimestamp = -1L;
      finishedStreams = 0;
      setOutputFile(paramFile);
    }
  }
  
  void queueAudio(byte[] paramArrayOfByte, long paramLong)
  {
    if (this.videoRenderer != null)
    {
      // The buffer holds half as many shorts as there are bytes: 3528 bytes gives 1764 shorts,
      // while 4096 bytes fits the starting 2048 and is reused.
      if (this.pcmBuffer.length * 2 != paramArrayOfByte.length) {
        this.pcmBuffer = new short[paramArrayOfByte.length / 2];
      }
      AudioProcessor.a(paramArrayOfByte, this.pcmBuffer);
      this.videoRenderer.processAudio(this.pcmBuffer, paramLong, null);
    }
  }
  
  @Override
  public void onAudioProcessed(byte[] paramArrayOfByte, long paramLong1, long paramLong2)
  {
    if (this.ready)
    {
      // With a first timestamp of 500 and a next of 23,720, the written time is 23,220 × 1000 =
      // 23,220,000.
      if (this.firstAudioTimestamp == -1L) {
        this.firstAudioTimestamp = paramLong1;
      }
      writeAudioSample(paramArrayOfByte, 1000L * (paramLong1 - this.firstAudioTimestamp));
    }
  }
  
  void queueAudioWithPcm(byte[] paramArrayOfByte, long paramLong, short[] paramArrayOfShort)
  {
    if (this.videoRenderer != null)
    {
      if (this.pcmBuffer.length * 2 != paramArrayOfByte.length) {
        this.pcmBuffer = new short[paramArrayOfByte.length / 2];
      }
      AudioProcessor.a(paramArrayOfByte, this.pcmBuffer);
      this.videoRenderer.processAudio(this.pcmBuffer, paramLong, paramArrayOfShort);
    }
  }
  
  void markStartTime()
  {
    // Frames stamped after this moment are skipped by drawSurfaceFrame, and message 1 runs
    // finishAudioStream on the encoder thread.
    this.startTime = System.nanoTime();
    if (this.handler != null) {
      this.handler.sendMessage(this.handler.obtainMessage(1));
    }
  }
  
  void setTransformMode(int paramInt)
  {
    // Unlike setFilterMode, the value is not stored, so a renderer rebuilt by reinitEgl or
    // startRecording uses filterType instead; videoRenderer must already exist.
    this.videoRenderer.setOrientation(Orientation.fromValue(paramInt));
  }
  
  void requestTextureUpdate()
  {
    if (this.ready) {
      // Message 11 runs updateTexImage on the encoder thread, where its EGL context is current.
      this.handler.sendMessage(this.handler.obtainMessage(11));
    }
  }
  
  public void setTextureIdIfReady(int paramInt)
  {
    if (this.ready) {
      setTextureId(paramInt);
    }
  }
  
  int getProgress()
  {
    // Returns the renderer's getStatus value; videoRenderer must be non-null.
    return this.videoRenderer.getStatus();
  }
  
  void sendSpeed(int paramInt)
  {
    if (this.handler != null) {
      this.handler.sendMessage(this.handler.obtainMessage(6, Integer.valueOf(paramInt)));
    }
  }
  
  public int getDuration()
  {
    // Returns the renderer's getChainId value; videoRenderer must be non-null.
    return this.videoRenderer.getChainId();
  }
  
  void selectFilterAsync(int paramInt)
  {
    // Runs on the calling thread; no message is posted.
    selectFilter(paramInt);
  }
  
  public void setAudioParam(int paramInt)
  {
    if (this.videoRenderer != null) {
      this.videoRenderer.setMode(paramInt);
    }
  }
  
  @Override
  public void run()
  {
    // The looper is prepared before the handler is built so the handler binds to this thread.
    Looper.prepare();
    synchronized (this.lock)
    {
      this.handler = new EncoderHandler(this);
      this.ready = true;
      // Wakes startWithOutput, which waits on the same lock until ready is true.
      this.lock.notify();
    }
    Looper.loop();
    // Reached only after message 5 quits the looper; clearing these lets startWithOutput start a
    // fresh thread.
    this.threadStarted = false;
    this.ready = false;
    this.handler = null;
  }
}
