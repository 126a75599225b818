/*
 * Base for the OpenGL effects in this package: it holds the renderer, one quad mesh, the linked
 * shader program and the stage, layer, rotation and orientation that subclasses read in draw.
 * setStage must be called before load, which reads the stage phase. load releases any previous
 * program, builds a source pair for effectId and links it, and subclasses extend load and release
 * to add their own textures.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.filters.Orientation;
import com.ixverio.maker.creators.tube.filters.ShaderManager;
import com.ixverio.maker.creators.tube.effects.DrawTiming;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.QuadMesh;
import com.ixverio.maker.creators.tube.opengl.ShaderSourcePair;

import java.nio.FloatBuffer;

/**
 * Base class for OpenGL effects.
 */
public abstract class Effect {
    private static final String TAG = Effect.class.getSimpleName();
    protected com.ixverio.maker.creators.tube.effects.Effect stage;
    protected final int effectId;
    protected final GlContext renderer;
    protected QuadMesh quad;
    protected ShaderSourcePair program;
    protected Orientation angle;
    int layer = -1;
    /**
     * Rotation in degrees.
     */
    int rotation;
    /**
     * Starts true when the stage's phase is PRE_DRAW; subclasses treat false as a first pass that
     * only draws the stage, then set it true.
     */
    protected boolean preDraw;

    public Effect(int effectId, GlContext renderer) {
        this.effectId = effectId;
        this.renderer = renderer;
        quad = QuadMesh.createQuad();
        angle = Orientation.ANGLE_0;
    }

    /** Sets the current rotation in degrees. */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Sets the layer this effect is drawn to. -1 means none. */
    public void setLayer(int layer, int phase, int zorder) {
        this.layer = layer;
    }

    /** Sets the stage this effect belongs to. */
    public void setStage(com.ixverio.maker.creators.tube.effects.Effect stage) {
        this.stage = stage;
    }

    public void setAngle(Orientation angle) {
        this.angle = angle;
    }

    public abstract void draw(float[] cameraViewProj, FloatBuffer vtxBuf, int coordsPerVtx,
                              int vtxStride, float[] texMatrix, FloatBuffer tex2DBuf,
                              int coordsPerTex, int texStride, boolean underlyingTextureIs2D);

    public boolean load() {
        // release is virtual, so in subclasses this also deletes their textures before the program
        // is rebuilt.
        release();
        preDraw = stage.getPhase() == DrawTiming.PRE_DRAW;
        program = ShaderManager.getInstance().createSourcePair(effectId,
                stage.getPhase() == DrawTiming.PRE_DRAW);
        try {
            stage.loadProgram(true);
            program = GlContext.linkProgram(program);
        } catch (GlException e) {
            // A failed stage load or link is only printed; the false result is what tells callers
            // the effect cannot draw.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void release() {
        if (program != null) {
            GlContext.deleteProgram(program.programId, program.vertexShaderId,
                    program.fragmentShaderId);
            // Clearing the reference makes a second release a no-op for the program.
            program = null;
        }
    }
}
