package com.ixverio.maker.creators.tube.render;

import com.globaldelight.multimedia.model.MediaClip;
import com.ixverio.maker.creators.tube.encoding.EncoderEvents;
import com.ixverio.maker.creators.tube.filters.Orientation;
import com.ixverio.maker.creators.tube_framework.playback.FilterRenderer;
import com.ixverio.maker.creators.tube_framework.playback.MediaClock;

import java.util.HashMap;

/**
 * The renderer the player and the encoder drive: FilterRenderer (the tube VideoRenderer for the
 * picture, the filter chain for the sound) under the names they call.
 */
public class AudioRenderer extends FilterRenderer {

    private Orientation orientation = Orientation.ANGLE_0;
    private final MediaClock speedClock = new MediaClock(MediaClock.NORMAL);
    private int speedMode = MediaClock.NORMAL;

    public AudioRenderer(int effectId, EncoderEvents events, int filterId) {
        super(effectId, events, filterId);
    }

    /** The camera's renderer: the theme of config over the effect, the sound through filterId. */
    public AudioRenderer(int effectId, EncoderEvents events, int filterId, HashMap<String, Object> config, boolean offscreen) {
        this(effectId, events, filterId);
        setParams(config);
        setOffscreen(offscreen);
    }

    /** The picture always goes to the output texture; there is nothing more to switch. */
    public void setOffscreen(boolean offscreen) { }

    /** A flip of one axis mirrors the picture; flipping both only turns it. */
    public void setFlip(float x, float y) { engine.setInverted(x != y); }

    public void setMirrored(boolean mirrored) { setMirror(mirrored); }

    public void setZoom(float zoom) { engine.setOrientation(orientation, zoom); }

    @Override
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        super.setOrientation(orientation);
    }

    /** A new external texture for the SurfaceTexture the decoder draws into. */
    public int createTo() { return getStatus(); }

    public int getFrameCount() { return getStatus(); }

    public void setListener(EditorSettings listener) { setCallback(listener); }

    public void setOrientation(Orientation orientation, float scale) { engine.setOrientation(orientation, scale); }

    public void setEffectValue(Orientation orientation, float scale) { setOrientation(orientation, scale); }

    public void setDisplaySize(int width, int height) { setRect(0, 0, width, height); }

    public void setSize(int width, int height) { setViewport(width, height); }

    /** The overlay mode; 200 shows no overlay. */
    public void setPreviewWidth(int mode) { setMode(mode); }

    public void setEffectItem(MediaClip clip) { setSource(clip); }

    public void handleClip(MediaClip clip) { setSource(clip); }

    public void setEnabled(boolean enabled) { engine.setSuspended(!enabled); }

    public void setMirror(boolean mirror) { engine.setFrontCamera(mirror); }

    /** True when the effect draws after the flavour, which takes the matrices the other way. */
    public boolean isRotated() { return isReady(); }

    public boolean hasOverlay() { return isReady(); }

    public void render(int textureId, float[] texMatrix, float[] mvpMatrix) {
        drawFrameWithTransform(textureId, texMatrix, mvpMatrix);
    }

    public void drawFrame(int textureId, float[] texMatrix, float[] mvpMatrix) {
        drawFrameWithTransform(textureId, texMatrix, mvpMatrix);
    }

    public void drawCameraFrame(int textureId, float[] texMatrix) { drawFrame(textureId, texMatrix); }

    public boolean setVideoEffect(int effectId) { return isEnabledFor(effectId); }

    /**
     * The sound of effectId: the chain switches to it when it is an audio entry (a theme's default
     * filter on the camera); a video effect (type 1) leaves the audio effect that is playing.
     */
    public void setVideoFilter(int effectId) {
        HashMap<String, Object> params = com.ixverio.maker.creators.tube.utils.EffectParams.getParams(effectId);
        if (params != null && (Integer) params.get("FILTER_TYPE") == 0) {
            changeFilter(params);
        }
    }

    /**
     * The speed mode (49 fast, 50 slow), a video effect: the movie's sound that follows takes half
     * or twice its length before the chain mixes in the second track (whose decoder gives it at
     * that length), and its times run on a clock of that speed, as the picture's do.
     */
    public void setSyncMode(int speedMode) {
        this.speedMode = speedMode == 49 ? 2 : speedMode == 50 ? 0 : MediaClock.NORMAL;
        speedClock.setMode(this.speedMode);
    }

    @Override
    public void processAudio(short[] input, long timeUs, short[] params) {
        super.processAudio(AudioSource.atSpeed(input, 2, speedMode), speedClock.getAdjustedTime(timeUs), params);
    }

    /** The export's video effect at the frame (the movie's effect id there; 0 for none). */
    public void setFlag(int effectId) { setVideoEffect(effectId); }

    public void setEffectParams(HashMap<String, Object> params) { changeFilter(params); }

    /** The running effect's length in microseconds, -1 when it has none. */
    public long getDuration() { return engine.getEffectTimestamp(); }

    public void setPlaying(boolean playing) { setRunning(playing); }

    public void setActive(boolean active) { setRunning(active); }

    public void stop() { releaseChain(); }

    public void reset() { releaseChain(); }

    public void finish() { releaseChain(); }

    public void release() { release(true); }

    public void render(short[] samples, long timeUs, short[] out) { processAudio(samples, timeUs, out); }

    public void setSettingsListener(EditorSettings listener) { setCallback(listener); }

    public int getCameraTextureId() { return getStatus(); }

    public void setConfig(HashMap<String, Object> params) { setParams(params); }

    public boolean loadFilter(int effectId) { return setVideoEffect(effectId); }

    public void setFilter(int effectId) { setVideoFilter(effectId); }

    public boolean usesDisplayRotation() { return isReady(); }

    public void renderFrame(int textureId, float[] texMatrix) { drawFrame(textureId, texMatrix); }

    public void setViewport(int x, int y, int width, int height) { setRect(x, y, width, height); }

    public void setSurfaceSize(int width, int height) { engine.setViewportSize(width, height); }

    /** The texture the filtered picture is drawn into instead of the surface. */
    public void setOutputTexture(int textureId, int width, int height) { engine.setTextureId(textureId, width, height); }

    /** The theme drawn now (its flavour id). */
    public int getFilterOutput() { return engine.getFlavourId(); }

    public android.graphics.Rect getCropRect() { return engine.getDisplayRect(); }

    public void setRotation(int degrees) { engine.setTextureUnit(degrees); }

    public void flush() { releaseChain(); }
}
