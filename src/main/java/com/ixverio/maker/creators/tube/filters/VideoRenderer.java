/*
 * Owns one GlContext and runs the per-frame pipeline. A surface effect chosen by surface id is set
 * into a filter stage chosen by the flavour and filter-effect ids. draw renders that stage and
 * then an optional texture overlay on top. renderReady controls drawing: it takes the result of
 * the stage's load after each rebuild and becomes false when drawing throws GlException. The
 * overlay is created on the first overlay mode other than 200 and kept until destroy.
 */
package com.ixverio.maker.creators.tube.filters;

import android.graphics.Rect;

import com.globaldelight.multimedia.model.MediaClip;
import com.ixverio.maker.creators.tube.effects.DrawTiming;
import com.ixverio.maker.creators.tube.effects.Effect;
import com.ixverio.maker.creators.tube.effects.TextureOverlay;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * Applies the selected flavour and effect to video frames.
 *
 */
public class VideoRenderer {
    private static final String TAG = VideoRenderer.class.getSimpleName();

    /**
     * Read column-major, as OpenGL does, this matrix maps texture coordinate v to 1 − v, so 0.25
     * becomes 0.75, and leaves u unchanged.
     */
    private static final float[] FLIP_MATRIX = new float[] {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f };

    private int surfaceId;
    private GlContext glContext;
    private Effect effect;
    private com.ixverio.maker.creators.tube.effects2.Effect filterStage;
    private Orientation orientation;
    private int textureId = -1;
    /**
     * 200 means no overlay: draw skips the overlay, and setOverlayMode creates none in that mode.
     */
    private int overlayMode;
    private TextureOverlay overlayEffect;
    private int textureUnit;
    private volatile boolean renderReady;
    /**
     * Passed as the second argument of effect.setOrientation, which Effect stores as its time.
     */
    private float scale;
    private int flavourId;
    private int filterEffect;
    private MediaClip currentInput;
    private boolean suspended = false;
    private final RenderCallback callback;

    /**
     * optionMap must hold FLAVOUR_ID and FILTER_VIDEO_EFFECT as Integer values; a missing key
     * makes the int cast throw NullPointerException.
     */
    public VideoRenderer(int surfaceId, boolean isTexExternal, HashMap<String, Object> optionMap, RenderCallback callback) {
        renderReady = true;
        overlayMode = 200;
        this.callback = callback;
        this.surfaceId = surfaceId;
        glContext = new GlContext(isTexExternal);

        // The enum constants keep their settings across renderer instances, so all four are reset
        // to their defaults here.
        Orientation.ANGLE_0.setFrontCamera(false);
        Orientation.ANGLE_90.setFrontCamera(false);
        Orientation.ANGLE_180.setFrontCamera(false);
        Orientation.ANGLE_270.setFrontCamera(false);

        Orientation.ANGLE_0.setRealLandscape(false);
        Orientation.ANGLE_90.setRealLandscape(false);
        Orientation.ANGLE_180.setRealLandscape(false);
        Orientation.ANGLE_270.setRealLandscape(false);

        Orientation.ANGLE_0.setInverted(false);
        Orientation.ANGLE_90.setInverted(false);
        Orientation.ANGLE_180.setInverted(false);
        Orientation.ANGLE_270.setInverted(false);

        Orientation.ANGLE_0.setExtraRotation(0.0f);
        Orientation.ANGLE_90.setExtraRotation(0.0f);
        Orientation.ANGLE_180.setExtraRotation(0.0f);
        Orientation.ANGLE_270.setExtraRotation(0.0f);

        orientation = Orientation.ANGLE_0;
        scale = 0.0f;

        flavourId = (int) optionMap.get("FLAVOUR_ID");
        filterEffect = (int) optionMap.get("FILTER_VIDEO_EFFECT");
        filterStage = FilterFactory.create(flavourId, filterEffect, glContext);

        // The effect is set into the stage and oriented before load, and load's result becomes
        // renderReady.
        effect = EffectFactory.create(surfaceId, glContext);
        effect.setListener(callback);

        filterStage.setStage(effect);
        applyOrientation();
        renderReady = filterStage.load();
    }

    private void applyOrientation() {
        filterStage.setAngle(orientation);
        effect.setOrientation(orientation, scale);
    }

    /**
     * Changes the shared enum constant in use, so every other holder of that constant also sees
     * the new rotation.
     */
    public void setRotationOffset(float extraRotation) {
        orientation.setExtraRotation(extraRotation);
        applyOrientation();
    }

    public void setScreenSize(float width, float height) {
        glContext.setScreenSize(width, height);
    }

    public void setViewportSize(int width, int height) {
        glContext.setSurfaceSize(width, height);
    }

    public void setTextureId(int id, int inputWidth, int inputHeight) {
        textureId = id;
        glContext.invalidate();
    }

    public void setSurfaceArea(int x, int y, int width, int height) {
        glContext.setSurfaceSize(width, height);
        glContext.setPosition(x, y, true);
    }

    /**
     * Ignored while suspended. It acts when the input changes, or when the current input's l()
     * returns true, in which case a(false) is called on it. The overlay, if present, then drops
     * its texture and takes the current input, which may be null.
     */
    public void setCurrentInput(MediaClip input) {
        if (suspended)
            return;

        if ((currentInput != input) || ((currentInput != null) && currentInput.l())) {
            if ((currentInput != null) && currentInput.l()) {
                currentInput.a(false);
            }
            if (input != currentInput) {
                currentInput = input;
            }
            if (overlayEffect != null) {
                overlayEffect.clearTexture();
                overlayEffect.setTexture(currentInput);
            }
        }
    }

    public void setOrientation(Orientation orientation, float scale) {
        this.orientation = orientation;
        this.scale = scale;
        applyOrientation();
    }

    public void reconfigure(HashMap<String, Object> optionMap) {
        // Rebuilds only when the flavour id changes, or always when it is 400. A missing
        // FILTER_VIDEO_EFFECT falls back to 500.
        if (flavourId != (int) optionMap.get("FLAVOUR_ID") || flavourId == 400) {
            flavourId = (int) optionMap.get("FLAVOUR_ID");
            filterEffect = optionMap.get("FILTER_VIDEO_EFFECT") != null ? (int) optionMap.get("FILTER_VIDEO_EFFECT") : 500;
            renderReady = true;
            // The old stage and the effect's program are released before the new stage is made;
            // the same effect object is kept and set into the new stage.
            filterStage.release();
            effect.releaseProgram();
            filterStage = null;
            filterStage = FilterFactory.create(flavourId, filterEffect, glContext);
            filterStage.setStage(effect);
            applyOrientation();
            renderReady = filterStage.load();
        }
    }

    /**
     * The clearing calls run before the flag is set, because both return early once suspended is
     * true. Passing false only clears the flag and restores nothing.
     */
    public void setSuspended(boolean suspended) {
        if (suspended) {
            setCurrentInput(null);
            setOverlayMode(200);
        }
        this.suspended = suspended;
    }

    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texVertexBuffer, int texCoordsPerVertex, int texVertexStride) {
        if (!renderReady) {
            return;
        }
        try {
            filterStage.setLayer(textureId, -1, -1);
            filterStage.setRotation(textureUnit);
            // The last argument tells the stage whether the effect runs in the PRE_DRAW phase.
            filterStage.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    texMatrix, texVertexBuffer, texCoordsPerVertex, texVertexStride,
                    (effect.getPhase() == DrawTiming.PRE_DRAW));

            if (!suspended && overlayMode != 200 && overlayEffect != null) {
                overlayEffect.draw(GlUtils.IDENTITY_MATRIX, vertexBuffer, coordsPerVertex, vertexStride, FLIP_MATRIX, texVertexBuffer, texCoordsPerVertex, texVertexStride);
            }
        } catch (GlException e) {
            // After a GL failure nothing is drawn until reconfigure or changeSurface rebuilds and
            // reloads the stage.
            renderReady = false;
            e.printStackTrace();
        }
    }

    /**
     * Returns false when effect is null, as after destroy, by catching the NullPointerException.
     */
    public boolean isPostDraw() {
        boolean result = false;
        try {
            result = (effect.getPhase() == DrawTiming.POST_DRAW);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For the current surface id it does nothing and returns false. Otherwise it releases the old
     * effect program and the stage, creates the new effect, and reloads the same stage with it.
     */
    public boolean changeSurface(int newSurface) {
        if (surfaceId != newSurface) {
            renderReady = true;
            this.surfaceId = newSurface;
            effect.releaseProgram();
            filterStage.release();
            effect = EffectFactory.create(surfaceId, glContext);
            effect.setListener(callback);
            applyOrientation();
            filterStage.setStage(effect);
            renderReady = filterStage.load();
            return true;
        }
        return false;
    }

    public long getEffectTimestamp() {
        return (effect != null)? effect.getTimestamp() : -1;
    }

    public void setOverlayMode(int overlayMode) {
        if (suspended)
            return;

        // Any mode change drops the current input. The overlay, created through EffectFactory with
        // id 201, is built only once and then kept; switching back to 200 only hides it in draw.
        if (this.overlayMode != overlayMode) {
            currentInput = null;
            this.overlayMode = overlayMode;
            if (overlayEffect == null && this.overlayMode != 200) {
                overlayEffect = (TextureOverlay) EffectFactory.create(201, glContext);
                overlayEffect.setOrientation(orientation);
            }
        }
    }

    public void resize(int width, int height) {
        glContext.setSurfaceSize(width, height);
        glContext.resizeBuffers();
    }

    /**
     * Unlike setFrontCamera, this does not push the orientation to the stage and the effect again.
     */
    public void setInverted(boolean inverted) {
        orientation.setInverted(inverted);
    }

    /**
     * Does the same clearing as suspending but does not set the flag, and it is likewise ignored
     * while suspended.
     */
    public void clearOverlay() {
        setCurrentInput(null);
        setOverlayMode(200);
    }

    public void setTextureUnit(int i) {
        this.textureUnit = i;
    }

    public void setFrontCamera(boolean isFront) {
        orientation.setFrontCamera(isFront);
        applyOrientation();
    }

    public Rect getDisplayRect() {
        return glContext.getViewportRect();
    }

    /**
     * Returns -1 when GlContext throws GlException.
     */
    public int getOutputTexture() {
        int textureId = -1;
        try {
            textureId =  glContext.getOutputTexture();
        } catch (GlException e) {
            e.printStackTrace();
        }
        return textureId;
    }

    public int getFlavourId() {
        return flavourId;
    }

    public int getFilterVideoEffect() {
        return filterEffect;
    }

    public int getFilterId() {
        return surfaceId;
    }

    /**
     * Releases the effect, stage and overlay and sets each to null, so getEffectTimestamp then
     * returns -1 and isPostDraw returns false.
     */
    public void destroy() {
        if (effect != null) {
            effect.releaseProgram();
            effect = null;
        }

        if (filterStage != null) {
            filterStage.release();
            filterStage = null;
        }

        if (overlayEffect != null) {
            overlayEffect.releaseProgram();
            overlayEffect = null;
        }
    }
}
