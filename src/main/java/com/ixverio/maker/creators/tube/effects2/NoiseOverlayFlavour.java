/*
 * Layers animated film noise, one of three overlays, a vignette and a tmap over the stage. On each
 * effect pass, bindUniforms first calls updateNoise, which, at the noise timer's rate of 10 per
 * second, picks a new noise rotation, two offsets, an overlay index and an opacity; between ticks,
 * the previous values are sent again. The overlay matrix is rebuilt on every pass from the
 * inherited angle, so it follows the angle without waiting for the timer. load must succeed before
 * draw, and release deletes all six textures.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;
import com.ixverio.maker.creators.tube.opengl.MatrixUtils;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;

class NoiseOverlayFlavour extends Effect {

    /**
     * One generator shared by every updateNoise tick.
     */
    private final Random random = new Random();
    /**
     * A 4x4 matrix stored as 16 floats, holding the latest random noise rotation.
     */
    private final float[] noiseMatrix = new float[16];
    /**
     * Three overlay texture names; noiseIndex chooses which one is bound.
     */
    private final int[] overlayTextures = new int[3];
    /**
     * Rebuilt from an identity baseMatrix on every pass, so it depends only on the current angle.
     */
    private final float[] overlayMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    private final FrameTimer noiseTimer = FrameTimer.ofFps(10);

    /**
     * Until a tick occurs, these keep their defaults of 0, so index 0 and zero opacity are sent.
     */
    private float noiseOpacity;
    private int tmapTexture;
    private int noiseTexture;
    private int vignetteTexture;
    private int texture0Location;
    private int texture00Location;
    private int noiseOpacityLocation;
    private int noiseTextureLocation;
    private int textureTMLocation;
    private int noiseMatrixLocation;
    private int overlayMatrixLocation;
    private int noiseIndexLocation;
    private int valueHLocation;
    private int valueVLocation;
    private float valueH;
    private float valueV;
    private int noiseIndex;

    NoiseOverlayFlavour(GlContext context) {
        super(403, context);
    }

    /**
     * Loads six textures and looks up ten uniform locations; a GlException from any of these calls
     * makes load return false.
     */
    private void loadTextures() {
        noiseTexture = GlUtils.loadTexture(R.drawable.metal_chaplin_noise);
        overlayTextures[0] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay1);
        overlayTextures[1] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay2);
        overlayTextures[2] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay3);
        vignetteTexture = GlUtils.loadTexture(R.drawable.metal_8mm_vignette);
        tmapTexture = GlUtils.loadTexture(R.drawable.eightmm_tmap);
        textureTMLocation = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        noiseTextureLocation = GlUtils.getUniformLocation(program.programId, "noiseTexture");
        noiseOpacityLocation = GlUtils.getUniformLocation(program.programId, "noiseOpacity");
        noiseMatrixLocation = GlUtils.getUniformLocation(program.programId, "noiseOverlayMatrix");
        noiseIndexLocation = GlUtils.getUniformLocation(program.programId, "noiseIndex");
        valueHLocation = GlUtils.getUniformLocation(program.programId, "cValueH");
        valueVLocation = GlUtils.getUniformLocation(program.programId, "cValueV");
        texture0Location = GlUtils.getUniformLocation(program.programId, "sTexture0");
        texture00Location = GlUtils.getUniformLocation(program.programId, "sTexture00");
        overlayMatrixLocation = GlUtils.getUniformLocation(program.programId, "uOverlay1TextureMatrix");
    }

    private void bindUniforms() {
        updateNoise();
        GlUtils.uniformMatrix4fv(noiseMatrixLocation, 1, false, noiseMatrix, 0);
        GlUtils.bindTexture(5, noiseTextureLocation, noiseTexture, GlWrapMode.LINEAR);
        // noiseIndex is always 0, 1 or 2, so it stays inside overlayTextures. The overlay repeats,
        // while the vignette and the tmap clamp.
        GlUtils.bindTexture(2, texture0Location, overlayTextures[noiseIndex], GlWrapMode.REPEAT);
        GlUtils.bindTexture(3, texture00Location, vignetteTexture, GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, textureTMLocation, tmapTexture, GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.uniform1f(noiseOpacityLocation, noiseOpacity);
        GlUtils.uniform1i(noiseIndexLocation, noiseIndex);
        GlUtils.uniform1f(valueHLocation, valueH);
        GlUtils.uniform1f(valueVLocation, valueV);
        // Both matrices are reset before applyRotation derives overlayMatrix from baseMatrix and
        // the current angle, so each pass starts from identity.
        MatrixUtils.setIdentity(baseMatrix);
        MatrixUtils.setIdentity(overlayMatrix);
        MatrixUtils.applyRotation(baseMatrix, overlayMatrix, angle.getAngle());
        GlUtils.uniformMatrix4fv(overlayMatrixLocation, 1, false, overlayMatrix, 0);
    }

    // Picks a new random noise rotation, offsets, overlay and opacity at the timer's rate
    private void updateNoise() {
        if (noiseTimer.isTimeToTick()) {
            // Resetting first makes the rotation absolute rather than added to the previous tick's
            // rotation.
            MatrixUtils.setIdentity(noiseMatrix);
            // Example: a pick of 90 degrees becomes 90 × π / 180 ≈ 1.571 radians for rotateZ.
            float degrees = random.nextInt(360);
            MatrixUtils.rotateZ((float) (degrees * Math.PI / 180), noiseMatrix);
            // nextFloat is in [0, 1), so each value lands in [-1, 1): 0.25 gives -0.5, and 0.75
            // gives 0.5.
            valueH = random.nextFloat() * 2 - 1;
            valueV = random.nextFloat() * 2 - 1;
            noiseIndex = random.nextInt(3);
            // The opacity lands in [0, 0.5): a pick of 0.8 gives 0.4.
            noiseOpacity = random.nextFloat() / 2;
        }
    }

    @Override
    public void draw(float[] texMatrix,
                     FloatBuffer texBuffer,
                     int offset,
                     int width,
                     float[] mvpMatrix,
                     FloatBuffer vertexBuffer,
                     int offset1,
                     int height,
                     boolean last) {
        // As in the other flavours, layering runs for any layer of 0 or more.
        int frame = -1;
        // First call: draw the stage offscreen once and stop if the renderer isn't ready
        if (!preDraw) {
            preDraw = true;
            renderer.beginOffscreen(true, rotation == 90 || rotation == 270);
            stage.draw(texMatrix, texBuffer, offset, width,
                    mvpMatrix, vertexBuffer, offset1, height);
            renderer.endOffscreen();
            if (!renderer.isOffscreenReady()) {
                return;
            }
        }

        // The order of the stage pass and the effect pass depends on whether this is the last effect
        if (last) {
            renderer.beginOffscreen(true, rotation == 90 || rotation == 270);
            stage.draw(texMatrix, texBuffer, offset, width,
                    mvpMatrix, vertexBuffer, offset1, height);
            renderer.endOffscreen();
            if (layer > frame) renderer.beginLayer(layer, rotation == 90 || rotation == 270);
            renderer.useProgram(program, quad.vertices, quad.texCoords, width, height);
            // bindUniforms runs after useProgram and also advances the noise, so the noise changes
            // only on effect passes.
            bindUniforms();
            renderer.drawQuad(program, quad.indices, quad.indexCount);
            if (layer > frame) renderer.endLayer();
        } else {
            renderer.beginOffscreen(true, rotation == 90 || rotation == 270);
            renderer.useProgram(program, quad.vertices, quad.texCoords, width, height);
            bindUniforms();
            renderer.drawQuad(program, quad.indices, quad.indexCount);
            renderer.endOffscreen();
            if (layer > frame) {
                renderer.beginLayer(layer, rotation == 90 || rotation == 270);
            }
            stage.draw(texMatrix, texBuffer, offset, width,
                    mvpMatrix, vertexBuffer, offset1, height);
            if (layer > frame) renderer.endLayer();
        }
    }


    @Override
    public boolean load() {
        // Returns true only when the parent load succeeds and every texture and location loads
        // without a GlException.
        if (super.load()) {
            try {
                loadTextures();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        // Deletes all six textures without checking for 0, then zeroes every name, including the
        // array entries.
        GlUtils.deleteTexture(noiseTexture);
        GlUtils.deleteTextures(overlayTextures, 0, overlayTextures.length);
        GlUtils.deleteTexture(vignetteTexture);
        GlUtils.deleteTexture(tmapTexture);
        noiseTexture = 0;
        Arrays.fill(overlayTextures, 0);
        vignetteTexture = 0;
        tmapTexture = 0;
    }


}
