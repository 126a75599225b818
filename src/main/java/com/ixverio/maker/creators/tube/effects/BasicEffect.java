/*
 * Renders a frame with no extra state. Each draw combines the incoming MVP matrix through
 * computeMvp, binds the caller's vertex and texture-coordinate buffers, then issues an indexed
 * draw of the mesh, with nothing set in between.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

class BasicEffect extends Effect {

    BasicEffect(GlContext glContext) {
        super(glContext, 14, 12, DrawTiming.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount,
                     float[] texMatrix, FloatBuffer texCoordBuffer, int texCoordStride, int texCoordCount) {
        computeMvp(mvpMatrix);
        glContext.bindVertices(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix,
                texCoordBuffer, texCoordStride, texCoordCount);
        glContext.drawElements(program, mesh.indices, mesh.indexCount);
    }
}
