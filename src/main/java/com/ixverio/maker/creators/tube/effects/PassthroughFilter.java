/*
 * Draws the incoming texture with id 1 and shader 2 and no extra uniforms. computeMvp fills
 * mvpMatrix, prepareDraw sets up the program with it, and finishDraw issues the indexed mesh draw.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

class PassthroughFilter extends Effect {

    PassthroughFilter(GlContext targetGl) {
        super(targetGl, 1, 2, DrawTiming.PRE_DRAW);
    }

    @Override
    public void draw(float[] projMatrix, FloatBuffer clipRect, int posDataLength, int width, float[] uLight, FloatBuffer texCoors, int texCoRatio, int texObjId) {
        computeMvp(projMatrix);

        glContext.prepareDraw(program, mvpMatrix,
                clipRect, width,
                uLight, texCoors, texCoRatio, texObjId);

        glContext.finishDraw(program, mesh.indexCount, mesh.indices);
    }
}
