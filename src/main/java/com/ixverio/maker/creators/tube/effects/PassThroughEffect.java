/*
 * Pre-draw effect that applies only computeMvp's transform. It draws the caller's vertex and
 * texture buffers, but uses the index buffer and index count of the default quad built in Effect's
 * constructor, so those buffers must follow that quad's vertex order.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

class PassThroughEffect extends Effect {
    PassThroughEffect(GlContext glContext) {
        super(glContext, 35, 24, DrawTiming.PRE_DRAW);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texVertexBuffer, int texCoordsPerVertex, int texVertexStride) {
        computeMvp(matrix);
        glContext.prepareDraw(program, mvpMatrix, vertexBuffer, vertexStride, texMatrix, texVertexBuffer, texCoordsPerVertex, texVertexStride);
        glContext.drawElements(program, mesh.indexCount, mesh.indices);
    }
}
