/*
 * Toggles a float uniform between 0 and 1 at most 20 times a second, which gives a blinking pass
 * over the caller's vertex data. The uniform location is looked up once per prepared program. Each
 * draw flips the value if the throttle allows, builds the model matrix, and sets the uniform
 * before unbinding.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class BlinkEffect extends BaseEffect
{
    private int valueLocation;

    private float pulse = 0;

    /**
     * fromFrequency(20) gives a 50 ms interval; the first tryTick succeeds, so the very first
     * frame already flips the pulse to 1.
     */
    private final Throttle blinkTimer = Throttle.fromFrequency(20);

    BlinkEffect(RenderContext2 glContext)
    {
        super(glContext, 38, 27, DrawPhase.PRE_DRAW);
    }

    @Override
    public void prepareProgram(boolean isExternalTexture)
    {
        super.prepareProgram(isExternalTexture);
        // Must follow super.prepareProgram, which replaces shaderProgram; a location taken from
        // the previous program would not be valid for the new one.
        onLocateUniforms();
    }

    @Override
    public void draw(float[] transformMatrix, FloatBuffer vertexData, int vertexOffset, int vertexStride, float[] texTransformMatrix, FloatBuffer texCoordinateData, int texCoordOffset, int texCoordStride)
    {
        onPreDraw();
        applyTransform(transformMatrix);

        glContext.draw(
                shaderProgram,
                modelMatrix,
                vertexData, vertexStride,
                texTransformMatrix,
                texCoordinateData, texCoordOffset, texCoordStride
        );

        onBindUniforms();
        glContext.unbind(shaderProgram, geometry.indexCount, geometry.indices);
    }

    @Override
    protected void onPreDraw()
    {
        if(blinkTimer.tryTick())
            pulse = 1 - pulse;
    }

    @Override
    protected void onBindUniforms()
    {
        GlUtil.setUniform1f(valueLocation, pulse);
    }

    @Override
    protected void onLocateUniforms()
    {
        valueLocation = GlUtil.getUniformLocation(shaderProgram.programId, "cValue");
    }
}
