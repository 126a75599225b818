/*
 * Draws the caller's vertex and texture data through its shader with no extra uniforms. The
 * incoming matrix goes through applyTransform, whose neutral defaults leave it as given. The
 * default mesh supplies the index count and indices passed to unbind.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;

class BufferPassEffect extends BaseEffect
{
    BufferPassEffect(RenderContext2 glContext)
    {
        super(glContext, 35, 24, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] transformMatrix, FloatBuffer vertexData, int vertexOffset, int vertexStride, float[] texTransformMatrix, FloatBuffer texCoordinateData, int texCoordOffset, int texCoordStride)
    {
        applyTransform(transformMatrix);
        glContext.draw(
                shaderProgram,
                modelMatrix,
                vertexData, vertexStride,
                texTransformMatrix,
                texCoordinateData, texCoordOffset, texCoordStride
        );
        glContext.unbind(shaderProgram, geometry.indexCount, geometry.indices);
    }
}
