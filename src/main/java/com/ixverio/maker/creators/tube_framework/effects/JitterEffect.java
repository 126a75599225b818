/*
 * Draws the caller's mesh with a shader fed a random-walk JitterAmount and a 0 or 1 cOrientation
 * value. Each uniform upload may advance the walk when the throttle ticks, then sends both values.
 * prepareProgram must run first so the two uniform locations match the current program.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class JitterEffect extends BaseEffect {

    private int jitterLocation;
    private int orientationLocation;

    /**
     * Starting offset of the walk; updateJitter keeps it within -0.2 to 0.2.
     */
    private float jitterAmount = -0.1f;

    private final Throttle jitterTimer = Throttle.fromFrequency(20);

    JitterEffect(RenderContext2 context) {
        super(context, 10, 8, DrawPhase.PRE_DRAW);
    }

    private int orientation() {
        // Gives 1 for a normal context without horizontal flip and 0 with it; a non-normal context
        // swaps the two results.
        boolean isFlip = orientation.isFlipHorizontal();
        int flipValue = isFlip ? 1 : 0;
        return glContext.isNormal() ? 1 - flipValue : flipValue;
    }

    private void updateJitter() {
        if (jitterTimer.tryTick()) {
            // Step is uniform in [-0.025, 0.025): a random draw of 0.9 gives (4.5 - 2.5) / 100 =
            // +0.02, and the compound assignment narrows the double result back to float.
            jitterAmount += (float) (5.0 * Math.random() - 2.5) / 100.0;

            if (jitterAmount > 0.2f) {
                jitterAmount = 0.2f;
            }

            if (jitterAmount < -0.2f) {
                jitterAmount = -0.2f;
            }
        }
    }

    @Override
    public void prepareProgram(boolean sendTimes) {
        super.prepareProgram(sendTimes);
        onLocateUniforms();
    }

    @Override
    public void draw(float[] transformMatrix,
                     FloatBuffer vertexData,
                     int coordsPerVertex, int vertexStride,
                     float[] textureMatrix,
                     FloatBuffer textureData,
                     int coordsPerTexture, int textureStride) {
        applyTransform(transformMatrix);

        glContext.setupMesh(shaderProgram,
                modelMatrix,
                vertexData,
                vertexStride,
                textureMatrix,
                textureData,
                coordsPerTexture,
                textureStride);

        onBindUniforms();

        glContext.drawElements(shaderProgram, geometry.indexCount, geometry.indexBuffer);
    }

    @Override
    protected void onBindUniforms() {
        // The walk advances here, inside the upload, so it steps at most once per bind and only
        // when jitterTimer allows.
        updateJitter();
        GlUtil.setFloat(jitterLocation, jitterAmount);
        GlUtil.setInt(orientationLocation, orientation());
    }

    @Override
    protected void onLocateUniforms() {
        this.jitterLocation = GlUtil.findLocation(shaderProgram.programId, "JitterAmount");
        this.orientationLocation = GlUtil.findLocation(shaderProgram.programId, "cOrientation");
    }
}
