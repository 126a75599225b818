/*
 * Pre-draw pass that runs a fixed 3x3 convolution kernel over the texture in its shader.
 * prepareProgram looks up the kernel, offset and color-adjust uniforms and precomputes sampling
 * offsets for a 256x256 frame. Each draw then uploads the kernel, the nine offsets and colorAdjust
 * before drawing the caller's geometry.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;

class KernelFilterPass extends BaseEffect {
    /**
     * A centre weight of 8 and eight neighbours of -1 sum to zero, so a uniform region gives 0 and
     * only intensity changes produce output.
     */
    private static final float[] EDGE_KERNEL = {
        -1f, -1f, -1f, -1f, 8f, -1f, -1f, -1f, -1f
    };

    protected float colorAdjust;
    protected float[] texOffsets;
    private int kernelHandle;
    private int texOffsetHandle;
    private int colorAdjustHandle;


    KernelFilterPass(
        RenderContext2 renderContext) {
        super(renderContext, 4, 3, DrawPhase.PRE_DRAW);
        colorAdjust = 1.0f;
    }

    KernelFilterPass(
        RenderContext2 renderContext,
        int shaderId,
        int stringId,
        float colorAdjust
    ) {
        super(renderContext, shaderId, stringId, DrawPhase.PRE_DRAW);
        this.colorAdjust = colorAdjust;
    }

    private void lookupUniforms() {
        kernelHandle = GlUtil.getUniformLocation(shaderProgram.programHandle, "uKernel");
        texOffsetHandle = GlUtil.getUniformLocation(shaderProgram.programHandle, "uTexOffset");
        colorAdjustHandle = GlUtil.getUniformLocation(
            shaderProgram.programHandle, "uColorAdjust");
        // Default frame size; a later computeTexOffsets call with the real size replaces these
        // offsets.
        computeTexOffsets(256, 256);
    }

    private void uploadUniforms() {
        GlUtil.setUniform1fv(kernelHandle, 9, EDGE_KERNEL, 0);
        GlUtil.setUniform2fv(texOffsetHandle, 9, texOffsets, 0);
        GlUtil.setUniform1f(colorAdjustHandle, colorAdjust);
    }

    // Offsets of the 3x3 neighbourhood sampled by the kernel
    public void computeTexOffsets(int frameWidth, int frameHeight) {
        // One texel step: for a width of 256, dw = 1/256 = 0.00390625. A zero size gives infinite
        // steps, because float division by zero does not throw.
        float dw = 1.0f / frameWidth;
        float dh = 1.0f / frameHeight;
        // Nine x,y pairs in row order from top-left to bottom-right, matching the kernel's layout;
        // the 18 floats are uploaded as 9 vec2 values.
        texOffsets = new float[]{
            -dw, -dh, 0f, -dh, dw, -dh,
            -dw, 0f, 0f, 0f, dw, 0f,
            -dw, dh, 0f, dh, dw, dh
        };
    }

    @Override
    public void prepareProgram(boolean initialize) {
        super.prepareProgram(initialize);
        lookupUniforms();
    }

    @Override
    public void draw(
        float[] modelView,
        FloatBuffer rawVerts, int vertOffset, int vertStride,
        float[] texView,
        FloatBuffer rawUVs, int uvOffset, int uvStride
    ) {
        applyTransform(modelView);
        RenderPass.prepareDraw(
            shaderProgram,
            modelMatrix,
            rawVerts, vertStride,
            texView,
            rawUVs, uvOffset, uvStride
        );

        uploadUniforms();
        RenderPass.finishDraw(
            shaderProgram,
            Orientation.vertexCount, Orientation.coordsPerVertex
        );
    }

}
