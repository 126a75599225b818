/*
 * Draws the stage output unchanged, onto the renderer layer when one is set, with no effect quad
 * pass of its own. load() rebuilds the shader program for effect id 500, loads the stage program
 * and uploads the result.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.filters.ShaderManager;
import com.ixverio.maker.creators.tube.effects.DrawTiming;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;

import java.nio.FloatBuffer;

public class PassThroughFilter extends Effect {

    public PassThroughFilter(GlContext glContext) {
        super(500, glContext);
    }

    @Override
    public void draw(float[] triangleVertices, FloatBuffer vertexBuffer, int flipped1, int coordsPerVertex,
                     float[] triangleTextureCoords, FloatBuffer texBuffer, int flipped2, int texStride,
                     boolean drawComposite) {
        // begin() gets false here, and drawComposite is never read, so both modes render the same
        // way.
        this.renderer.begin(false, this.rotation == 90 || this.rotation == 270);

        if (this.layer > -1) {
            this.renderer.beginLayer(this.layer, this.rotation == 90 || this.rotation == 270);
        }
        this.stage.draw(triangleVertices, vertexBuffer, flipped1, coordsPerVertex, triangleTextureCoords,
                texBuffer, flipped2, texStride);
        if (this.layer > -1) {
            this.renderer.endLayer();
        }
    }

    @Override
    public boolean load() {
        // On a reload, release() is called on the existing program before a new one is built.
        if (this.program != null) {
            release();
        }
        // The boolean passed is true only when the stage phase is PRE_DRAW.
        this.program = ShaderManager.getInstance().createSourcePair(this.effectId,
                this.stage.getPhase() == DrawTiming.PRE_DRAW);
        try {
            this.stage.loadProgram(false);
            this.program = GlContext.upload(this.program);
            return true;
        } catch (NullPointerException | GlException e) {
            e.printStackTrace();
            return false;
        }
    }
}
