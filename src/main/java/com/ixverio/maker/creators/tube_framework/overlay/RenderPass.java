/*
 * Base for overlay passes that pair a shader program, chosen by pass id, with an effect they draw
 * alongside. Setters store the rotation, orientation angle, flip index and effect; setEffect must
 * come before prepare, which reads the effect's draw phase. prepare releases any earlier program,
 * fetches one from ShaderProvider, lets the effect prepare and then links the program; release
 * frees it and clears the reference. Subclasses decide the drawing order in draw.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.ShaderProgram;
import com.ixverio.maker.creators.tube_framework.render2.Orientation;
import com.ixverio.maker.creators.tube_framework.render2.ShaderProvider;

import java.nio.FloatBuffer;

public abstract class RenderPass {

    private static final String TAG = RenderPass.class.getSimpleName();

    /**
     * Identifies the shader program fetched from ShaderProvider for this pass.
     */
    protected final int passId;
    protected final RenderContext2 renderer;
    protected com.ixverio.maker.creators.tube_framework.render.MeshData mesh;
    protected ShaderProgram program;
    protected com.ixverio.maker.creators.tube_framework.effects.BaseEffect effect;

    protected int rotation;
    protected Orientation angle;

    /**
     * -1 means no flip index has been set.
     */
    protected int flipIndex = -1;
    /**
     * Set by prepare to whether the effect draws in the PRE_DRAW phase; subclasses may change it
     * during draw.
     */
    protected boolean preDraw;


    public RenderPass(int passId, RenderContext2 renderer) {
        this.passId = passId;
        this.renderer = renderer;

        // Every pass starts with a mesh from MeshData.create() and ANGLE_0 until setAngle is
        // called.
        this.mesh = com.ixverio.maker.creators.tube_framework.render.MeshData.create();
        this.angle = Orientation.ANGLE_0;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Only the first argument is stored; the other two are accepted and ignored.
     */
    public void setFlipIndex(int flipIndex, int unused1, int unused2) {
        this.flipIndex = flipIndex;
    }

    public void setEffect(com.ixverio.maker.creators.tube_framework.effects.BaseEffect effect) {
        this.effect = effect;
    }

    public void setAngle(Orientation angle) {
        this.angle = angle;
    }

    public abstract void draw(float[] transformMatrix,
                              FloatBuffer vertexData,
                              int coordsPerVertex, int vertexStride,
                              float[] textureMatrix,
                              FloatBuffer textureData,
                              int coordsPerTexture, int textureStride,
                              boolean mirrored);

    public boolean prepare() {
        boolean success = true;

        // Calling prepare again frees the previous program first, through the overridable release.
        if (program != null) {
            release();
        }

        preDraw = effect.getDrawPhase() == com.ixverio.maker.creators.tube_framework.effects.DrawPhase.PRE_DRAW;

        // The same PRE_DRAW test selects the program variant from ShaderProvider.
        program = ShaderProvider.getInstance().getProgram(passId, effect.getDrawPhase() == com.ixverio.maker.creators.tube_framework.effects.DrawPhase.PRE_DRAW);

        try {
            // The effect prepares before linking, and the result of linkProgram replaces program.
            effect.prepareProgram(true);

            program = RenderContext2.linkProgram(program);
        } catch (com.ixverio.maker.creators.tube_framework.render.GlException ex) {
            // On GlException program keeps the value from getProgram and the caller gets false.
            success = false;
        }

        return success;
    }

    public void release() {
        // Expects program to be non-null; once it is cleared, prepare can fetch a new one.
        RenderContext2.releaseProgram(program.programId, program.vertexShaderId, program.fragmentShaderId);
        program = null;
    }


}
