/*
 * Draws the frame through its own shader with no uniforms or per-frame state, in the POST_DRAW
 * phase rather than PRE_DRAW. The caller's buffers and transform pass straight through
 * applyTransform and RenderPass.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;

class PostFlatEffect extends BaseEffect {
    PostFlatEffect(RenderContext2 c) {
        super(c, 8, 6, DrawPhase.POST_DRAW);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void draw(float[] mvpTransform, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] captureTransform, FloatBuffer texCoordBuffer, int texCoordsPerVertex, int texCoordStride) {
        // applyTransform must precede begin, because begin reads modelMatrix.
        applyTransform(mvpTransform);
        RenderPass.begin(this.shaderProgram, this.modelMatrix, vertexBuffer, vertexStride, captureTransform, texCoordBuffer, texCoordsPerVertex, texCoordStride);
        RenderPass.end(this.shaderProgram, Orientation.drawMode, Orientation.vertexCount);
    }
}
