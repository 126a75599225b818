/*
 * Draws through its shader with one integer uniform that tells it whether to mirror horizontally;
 * the value is computed each frame from the orientation and the context's texture type.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;

class OrientationEffect extends BaseEffect
{
    private int orientationLocation;

    OrientationEffect(RenderContext2 glContext)
    {
        super(glContext, 16, 14, DrawPhase.PRE_DRAW);
    }

    private int computeOrientationFlag()
    {
        // Requires setOrientation to have been called, since orientation is read here. An external
        // texture inverts the flag, and Orientation's flips stay false, so the result is 1 exactly
        // when the context uses an external texture.
        boolean flipHorizontal = orientation.isFlipHorizontal();
        if(glContext.isExternalTexture())
            flipHorizontal = !flipHorizontal;

        return flipHorizontal ? 1 : 0;
    }

    @Override
    public void prepareProgram(boolean isExternal)
    {
        super.prepareProgram(isExternal);
        onLocateUniforms();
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
        // Set on every frame rather than once, so a new orientation or texture mode shows on the
        // next draw.
        onBindUniforms();
        glContext.unbind(shaderProgram, geometry.indexCount, geometry.indices);
    }

    @Override
    protected void onBindUniforms()
    {
        GlUtil.setUniform1i(orientationLocation, computeOrientationFlag());
    }

    @Override
    protected void onLocateUniforms()
    {
        orientationLocation = GlUtil.getUniformLocation(shaderProgram.programId, "cOrientation");
    }
}
