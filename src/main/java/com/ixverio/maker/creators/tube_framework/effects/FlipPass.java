/*
 * Pre-draw effect that toggles a 0/1 value at the throttle's pace and tells its shader whether the
 * orientation is portrait, then draws the caller's geometry. Uniform handles are looked up once in
 * prepareProgram and reused on every draw.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class FlipPass extends BaseEffect {

    private final Throttle throttle = Throttle.fromFrequency(25);
    private int cValueHandle;
    private int cOrientationHandle;
    /**
     * Only ever 0 or 1, because each tick replaces it with 1 minus itself.
     */
    private float flipValue = 0.0f;


    FlipPass(RenderContext2 renderContext) {
        super(renderContext, 39, 28, DrawPhase.PRE_DRAW);
    }

    @Override
    public void prepareProgram(boolean initRequired) {
        super.prepareProgram(initRequired);
        this.onLocateUniforms();
    }

    @Override
    public void draw(
        float[] modelView,
        FloatBuffer rawVerts, int vertOffset, int vertStride,
        float[] texView,
        FloatBuffer rawUVs, int uvOffset, int uvStride
    ) {

        // Advances the toggle before binding, so the draw uses this tick's value.
        this.onPreDraw();
        applyTransform(modelView);
        RenderPass.prepareDraw(
            shaderProgram,
            modelMatrix,
            rawVerts, vertStride,
            texView,
            rawUVs, uvOffset, uvStride
        );
        // Bound after prepareDraw and before finishDraw, the same order every pass here uses for
        // its uniforms.
        this.onBindUniforms();
        RenderPass.finishDraw(
            shaderProgram,
            Orientation.vertexCount, Orientation.coordsPerVertex
        );
    }

    @Override
    protected void onPreDraw() {
        if (throttle.tryTick()) {
            flipValue = 1.0f - flipValue;
        }
    }

    @Override
    protected void onBindUniforms() {
        GlUtil.setUniform1f(cValueHandle, flipValue);

        // cOrientation is an int flag: 1 for portrait and 0 for any other orientation.
        if (orientation.isPortrait()) {
            GlUtil.setUniform1i(cOrientationHandle, 1);
        } else {
            GlUtil.setUniform1i(cOrientationHandle, 0);
        }
    }

    @Override
    protected void onLocateUniforms() {
        cValueHandle = GlUtil.getUniformLocation(
            shaderProgram.programHandle, "cValue"
        );
        cOrientationHandle = GlUtil.getUniformLocation(
            shaderProgram.programHandle, "cOrientation"
        );
    }
}
