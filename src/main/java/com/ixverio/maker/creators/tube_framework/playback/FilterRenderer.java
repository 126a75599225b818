/*
 * Draws full-rectangle quads through a VideoRenderer and runs audio samples through a FilterChain
 * chosen by filterId. It passes the render-callback frame event and onRenderStop on to an optional
 * EditorSettings callback. Both draw methods pass the one shared Shape's vertices and texture
 * coordinates and differ only in the matrix. processAudio, changeFilter, getChainId and
 * releaseChain read and replace the chain field under the object's lock, so a release and a
 * rebuild do not interleave there. release drops the engine, so engine-backed methods must not be
 * called after it.
 */
package com.ixverio.maker.creators.tube_framework.playback;

import com.globaldelight.multimedia.model.MediaClip;
import com.ixverio.maker.creators.tube.encoding.EncoderEvents;
import com.ixverio.maker.creators.tube_framework.filters.FilterChain;
import com.ixverio.maker.creators.tube.opengl.Shape;
import com.ixverio.maker.creators.tube.opengl.DrawMode;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.filters.RenderCallback;
import com.ixverio.maker.creators.tube.filters.Orientation;
import com.ixverio.maker.creators.tube.filters.VideoRenderer;
import com.ixverio.maker.creators.tube.render.EditorSettings;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import java.util.HashMap;

/**
 * Wraps a VideoRenderer for drawing and a FilterChain for audio, sharing one filter id. The chain
 * can be released and is rebuilt on demand from filterSource.
 */
public class FilterRenderer implements RenderCallback {
    private static final String tag = FilterRenderer.class.getSimpleName();
    protected VideoRenderer engine = null;
    private EditorSettings callback = null;
    private FilterChain filterChain = null;
    /**
     * Volatile, so a setRunning call on one thread is seen by processAudio on another without
     * taking the lock.
     */
    private volatile boolean running = false;
    private int filterId = 0;
    private final EncoderEvents filterSource;
    /**
     * Seeded from MediaUtils.defaultSettings. The constructor gives this same map to the engine,
     * and setParams replaces it and reconfigures the engine.
     */
    private HashMap<String, Object> params = MediaUtils.defaultSettings();
    private final Shape geometry = new Shape(DrawMode.FULL_RECTANGLE);

    public FilterRenderer(int textureId, EncoderEvents videoSource, int id) {
        this.engine = new VideoRenderer(textureId, true, params, this);
        this.filterId = id;
        // The first chain uses the params of the initial id; every later one comes from
        // rebuildChain and the filterId current at that time.
        this.filterChain = new FilterChain(videoSource, EffectParams.getParams(filterId));
        this.filterSource = videoSource;
        running = true;
    }

    private void rebuildChain()  {
        filterChain = new FilterChain(filterSource, EffectParams.getParams(filterId));
    }

    public void setViewport(int width, int height) {
        engine.resize(height, width);
    }

    public void setCallback(EditorSettings callback) {
        this.callback = callback;
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        // The identity matrix draws the quad untransformed; drawFrameWithTransform uses a caller's
        // MVP matrix instead.
        engine.draw(GlUtils.IDENTITY_MATRIX, geometry.getVertexArray(), 0,
                geometry.getVertexCount(), texMatrix, geometry.getTexCoordArray(), textureId,
                geometry.getTexCoordStride());
    }

    public void drawFrameWithTransform(int textureId, float[] texMatrix, float[] mvpmtx) {
        engine.draw(mvpmtx, geometry.getVertexArray(), 0,
                geometry.getVertexCount(), texMatrix, geometry.getTexCoordArray(), textureId,
                geometry.getTexCoordStride());
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
        engine.reconfigure(params);
    }

    /**
     * Samples are dropped while not running. A released chain is rebuilt with the current
     * filterId, as getChainId does; the rebuild takes its turn with changeFilter, so a chain
     * rebuilt from the old id cannot replace the one a change has just set.
     */
    public void processAudio(short[] input, long timeUs, short[] params) {
        if (running) {
            FilterChain chain;
            synchronized (this) {
                if (filterChain == null) {
                    rebuildChain();
                }
                chain = filterChain;
            }
            // The local copy keeps one chain for the whole call even if another thread swaps the
            // field meanwhile.
            chain.processSamples(input, timeUs, params);
        }
    }

    public boolean isEnabledFor(int id) {
        return engine.changeSurface(id);
    }

    public boolean isReady() {
        return engine.isPostDraw();
    }

    public int getStatus() {
        return GlUtils.createExternalTexture();
    }

    public void setSource(MediaClip clip) {
        engine.setCurrentInput(clip);
    }

    public void setMode(int mode) {
        engine.setOverlayMode(mode);
    }

    public void setOrientation(Orientation orientation) {
        engine.setOrientation(orientation, 0.0f);
    }

    /**
     * A released chain is rebuilt first. When called from changeFilter, that rebuild still uses
     * the old id, and the new params are then applied on top.
     */
    public void updateParams(HashMap<String, Object> params) {
        if (filterChain != null) {
            filterChain.updateParams(params);
        } else {
            rebuildChain();
            filterChain.updateParams(params);
        }
    }

    /**
     * With release false the engine is dropped without destroy. Either way the audio chain is
     * released and the engine field becomes null.
     */
    public void release(boolean release) {
        if (engine != null) {
            if (release) {
                engine.destroy();
            }
            engine = null;
        }
        releaseChain();
    }

    @Override
    public void onFrameReady() {
        if (callback != null) {
            callback.onEndOfVideoInstantAction();
        }
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * FILTER_ID must be present, or unboxing throws. Nothing happens when the id is unchanged. The
     * chain (rebuilt if it was released) gets the new params before filterId is updated, so a
     * later rebuild uses the new id.
     */
    public synchronized void changeFilter(HashMap<String, Object> params) {
        if (filterId != (int)params.get("FILTER_ID")) {
            updateParams(params);
            filterId = (int)params.get("FILTER_ID");
        }
    }

    public int getHeight() {
        return engine.getFlavourId();
    }

    public int getWidth() {
        return engine.getFilterVideoEffect();
    }

    public int getTextureId() {
        return engine.getFilterId();
    }

    /**
     * Unlike prepare, this rebuilds a released chain, so it always returns the id of a live chain.
     */
    public synchronized int getChainId() {
        if (filterChain == null) {
            rebuildChain();
        }
        return filterChain.getId();
    }

    /**
     * Needs a live chain: after releaseChain or release it does not rebuild one.
     */
    public void prepare() {
        filterChain.prepare();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void onRenderStop() {
        if (callback != null) {
            callback.onEndOfAudioInstantAction();
        }
    }

    /**
     * Afterwards processAudio, getChainId and updateParams rebuild the chain lazily from the
     * current filterId.
     */
    public synchronized void releaseChain() {
        if (filterChain != null) {
            filterChain.release();
            filterChain = null;
        }
    }

    public void setRect(int centerX, int centerY, int width, int height) {
        engine.setSurfaceArea(centerX, centerY, width, height);
    }
}
