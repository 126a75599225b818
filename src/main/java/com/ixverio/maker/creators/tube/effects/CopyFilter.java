package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

/**
 * Pre-draw effect that draws its input using the same steps as PassthroughFilter, but with its own
 * program ids.
 */
class CopyFilter extends Effect {

    CopyFilter(GlContext targetGl) {
        super(targetGl, 7, 5, DrawTiming.PRE_DRAW);
    }

    @Override
    public void draw(float [] dm, FloatBuffer bufVertices, int coordsPerVertex, int vertexStride, float[] dm2, FloatBuffer bufTexCoords, int texCoordStride, int textureId) {
        computeMvp(dm);

        glContext.prepareDraw(program, mvpMatrix,
                bufVertices, vertexStride,
                dm2, bufTexCoords, texCoordStride, textureId);

        glContext.finishDraw(program, mesh.indexCount, mesh.indices);
    }
}
