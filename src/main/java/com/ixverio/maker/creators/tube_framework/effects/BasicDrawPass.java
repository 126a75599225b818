/*
 * Draws the caller's vertices and texture coordinates with this effect's shader before the main
 * draw, applying only the model-view transform and setting no uniforms of its own.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;

class BasicDrawPass extends BaseEffect {
    BasicDrawPass(RenderContext2 renderContext) {
        super(renderContext, 7, 5, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(
        float[] modelView,
        FloatBuffer rawVerts, int vertOffset, int vertStride,
        float[] texView,
        FloatBuffer rawUVs, int uvOffset, int uvStride
    ) {
        applyTransform(modelView);
        // Hands the caller's buffers and the transformed modelMatrix to the shared prepare step;
        // finishDraw then draws the fixed Orientation vertex count.
        RenderPass.prepareDraw(
            shaderProgram,
            modelMatrix,
            rawVerts, vertStride,
            texView,
            rawUVs, uvOffset, uvStride
        );
        RenderPass.finishDraw(
            shaderProgram,
            Orientation.vertexCount, Orientation.coordsPerVertex
        );
    }
}
