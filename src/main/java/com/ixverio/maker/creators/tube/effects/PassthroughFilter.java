package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

/**
 * Pre-draw effect that sets up the shared draw state and draws, with no extra uniforms.
 */
class PassthroughFilter extends Effect {

    PassthroughFilter(GlContext targetGl) {
        super(targetGl, 1, 2, DrawTiming.PRE_DRAW);
    }

    @Override
    public void draw(float[] projMatrix, FloatBuffer clipRect, int posDataLength, int width, float[] uLight, FloatBuffer texCoors, int texCoRatio, int texObjId) {
        computeMvp(projMatrix);

        RenderPass.prepareDraw(program, ViewportState,
                clipRect, width,
                uLight, texCoors, texCoRatio, texObjId);

        RenderPass.finishDraw(program, Orientation.vertexOffset, Orientation.vertexCount);
    }
}
