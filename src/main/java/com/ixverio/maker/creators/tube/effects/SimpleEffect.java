package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

/**
 * Draws the mesh with the base MVP only. It sets no uniforms of its own, so all shader input comes
 * from bindVertices.
 */
class SimpleEffect extends Effect {

    SimpleEffect(GlContext glContext) {
        super(glContext, 0, 1, DrawTiming.PRE_DRAW);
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
