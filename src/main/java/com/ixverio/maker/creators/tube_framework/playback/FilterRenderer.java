package com.ixverio.maker.creators.tube_framework.playback;

import com.globaldelight.multimedia.model.MediaClip;
import com.ixverio.maker.creators.tube_framework.filters.EncoderSink;
import com.ixverio.maker.creators.tube_framework.filters.FilterChain;
import com.ixverio.maker.creators.tube_framework.render.Geometry;
import com.ixverio.maker.creators.tube_framework.render.GeometryType;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render2.FrameListener;
import com.ixverio.maker.creators.tube_framework.render2.Orientation;
import com.ixverio.maker.creators.tube_framework.render2.TubeRenderer;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import java.util.HashMap;

/**
 * Wraps a TubeRenderer for drawing and a FilterChain for audio, sharing one filter id. The chain
 * can be released and is rebuilt on demand from filterSource.
 */
public class FilterRenderer implements FrameListener {
    private static final String tag = FilterRenderer.class.getSimpleName();
    private TubeRenderer engine = null;
    private PlaybackListener callback = null;
    private FilterChain filterChain = null;
    /**
     * Volatile so another thread can stop processAudio through setRunning without locking.
     */
    private volatile boolean running = false;
    private int filterId = 0;
    private final EncoderSink filterSource;
    /**
     * Used as the renderer's initial settings before setParams supplies others.
     */
    private HashMap<String, Object> params = MediaUtils.defaultSettings();
    private final Geometry geometry = new Geometry(GeometryType.FULL_RECTANGLE);

    public FilterRenderer(int textureId, EncoderSink videoSource, int id) {
        this.engine = new TubeRenderer(textureId, true, params, this);
        this.filterId = id;
        this.filterChain = new FilterChain(videoSource, EffectParams.getParams(filterId));
        this.filterSource = videoSource;
        running = true;
    }

    private void rebuildChain()  {
        filterChain = new FilterChain(filterSource, EffectParams.getParams(filterId));
    }

    public void setViewport(int width, int height) {
        engine.setSize(height, width);
    }

    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        engine.draw(GlUtil.IDENTITY_MATRIX, geometry.getVertexArray(), 0,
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
        engine.updateFlavour(params);
    }

    /**
     * Samples are dropped while not running. The chain must exist, since release() and
     * releaseChain() set it to null.
     */
    public void processAudio(short[] input, long timeUs, short[] params) {
        if (running) {
            filterChain.processSamples(input, timeUs, params);
        }
    }

    public boolean isEnabledFor(int id) {
        return engine.setFilterId(id);
    }

    public boolean isReady() {
        return engine.isPostDraw();
    }

    public int getStatus() {
        return engine.getTextureId();
    }

    public void setSource(MediaClip clip) {
        engine.setOverlayTexture(clip);
    }

    public void setMode(int mode) {
        engine.setOverlayMode(mode);
    }

    public void setOrientation(Orientation orientation) {
        engine.setOrientation(orientation);
    }

    /**
     * Rebuilds the chain with the current filterId if it was released, so parameters are never
     * lost.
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
     * With false, the engine reference is dropped without releasing it, for when something else
     * owns its teardown. The chain is released either way.
     */
    public void release(boolean release) {
        if (engine != null) {
            if (release) {
                engine.release();
            }
            engine = null;
        }
        releaseChain();
    }

    @Override
    public void onFrameAvailable() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * FILTER_ID must be present, or unboxing throws. Nothing happens when the id is unchanged. The
     * chain gets the new params before filterId is updated, so a later rebuild uses the new id.
     */
    public void changeFilter(HashMap<String, Object> params) {
        if (filterId != (int)params.get("FILTER_ID")) {
            filterChain.updateParams(params);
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
     * Rebuilds a released chain so an id can always be returned.
     */
    public int getChainId() {
        if (filterChain == null) {
            rebuildChain();
        }
        return filterChain.getId();
    }

    public void prepare() {
        filterChain.prepare();
    }

    /**
     * Gates only processAudio, not drawing.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public void onRenderStop() {
        if (callback != null) {
            callback.onStop();
        }
    }

    public void releaseChain() {
        if (filterChain != null) {
            filterChain.release();
            filterChain = null;
        }
    }

    public void setRect(int centerX, int centerY, int width, int height) {
        engine.setViewport(centerX, centerY, width, height);
    }
}
