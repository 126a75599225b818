/*
 * Draws the incoming texture with id 7 and shader 5 and no extra uniforms. computeMvp fills
 * mvpMatrix before prepareDraw uses it, and finishDraw issues the indexed mesh draw.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

class CopyFilter extends Effect {

    CopyFilter(GlContext targetGl) {
        super(targetGl, 7, 5, DrawTiming.PRE_DRAW);
    }

    @Override
    public void draw(float [] matrix, FloatBuffer bufVertices, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer bufTexCoords, int texCoordStride, int textureId) {
        computeMvp(matrix);

        glContext.prepareDraw(program, mvpMatrix,
                bufVertices, vertexStride,
                texMatrix, bufTexCoords, texCoordStride, textureId);

        glContext.finishDraw(program, mesh.indexCount, mesh.indices);
    }
}
