/*
 * Composites an effect with an overlay pass that samples five textures: a noise map, three
 * overlays and a TMAP. prepare builds the program through RenderPass, then loads the texture
 * handles and uniform locations; release deletes the program and those textures. Each draw picks
 * an order: before the first draw of a non-pre-draw effect only the effect is drawn, mirrored
 * frames draw the effect then the overlay, and other frames draw the overlay then the effect. On
 * throttle ticks the noise rotation, opacity and translation are re-randomised; between ticks the
 * last values are uploaded again.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;
import java.util.Random;

class MetalChaplinPass extends RenderPass {

    private int translateLocation;
    private int noiseOpacityLocation;
    private int noiseMatrixLocation;
    private int scaleMatrixLocation;
    private int textureTMLocation;
    private int texture0Location;
    private int texture00Location;
    private int texture02Location;
    private int texture03Location;

    /**
     * Source for the noise angle, noise opacity and translate amount drawn afresh on each throttle
     * tick.
     */
    private final Random random = new Random();

    /**
     * Matrices reused across frames; only noiseMatrix and scaleMatrix are uploaded, the other two
     * hold intermediate steps.
     */
    private final float[] noiseMatrix = new float[16];
    private final float[] scaleMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] tempMatrix = new float[16];

    private final Throttle timer = Throttle.fromFrequency(10);

    /**
     * Random values kept between ticks: translateAmount lies in [-1, 1) and noiseOpacityAmount in
     * [0, 0.5).
     */
    private float translateAmount;
    private float noiseOpacityAmount;

    private int metalTmapHandle;
    private int noiseHandle;
    private int overlay1Handle;
    private int overlay2Handle;
    private int overlay3Handle;


    MetalChaplinPass(RenderContext2 renderer) {
        super(401, renderer);
    }

    /**
     * Matrices update first so the uniforms below carry this frame's values, then each sampler is
     * tied to its own texture unit with its filtering or wrap parameter.
     */
    private void uploadUniforms(boolean flip) {
        updateMatrices(flip);

        GlUtil.setFloat(translateLocation, translateAmount);
        GlUtil.setFloat(noiseOpacityLocation, noiseOpacityAmount);
        GlUtil.setMatrix(noiseMatrixLocation, 1, false, noiseMatrix, 0);
        GlUtil.setMatrix(scaleMatrixLocation, 1, false, scaleMatrix, 0);

        // Units 2, 3, 5 and 6 go to the noise and the three overlays, and unit 4 goes to the TMAP.
        GlUtil.bindTexture(2, texture0Location, noiseHandle, TextureParam.LINEAR);
        GlUtil.bindTexture(3, texture00Location, overlay1Handle, TextureParam.REPEAT);
        GlUtil.bindTexture(5, texture02Location, overlay2Handle, TextureParam.LINEAR);
        GlUtil.bindTexture(6, texture03Location, overlay3Handle, TextureParam.CLAMP_TO_EDGE);
        GlUtil.bindTexture(4, textureTMLocation, metalTmapHandle, TextureParam.CLAMP_TO_EDGE);
    }

    private void updateMatrices(boolean flip) {
        // Between throttle ticks the matrices, translate and opacity from the last tick stay and
        // are uploaded again.
        if (!timer.tryTick()) {
            return;
        }

        // Noise, rotation and temp matrices restart from identity each tick so earlier transforms
        // do not accumulate.
        MatrixUtils.identity(noiseMatrix);
        MatrixUtils.identity(rotationMatrix);
        MatrixUtils.identity(tempMatrix);

        // Whole degrees 0 to 359 converted to radians; a draw of 90 gives 90 * π / 180 ≈ 1.5708.
        float noiseAngle = (float) (random.nextInt(360) * Math.PI / 180);
        MatrixUtils.rotationZ(noiseAngle, noiseMatrix);
        // nextFloat is in [0, 1), so opacity lies in [0, 0.5) and 2 * f - 1 lies in [-1, 1); a
        // draw of 0.75 gives a translation of 0.5.
        noiseOpacityAmount = random.nextFloat() / 2;
        translateAmount = random.nextFloat() * 2 - 1;

        // The unflipped path chains a fixed rotation, a translation along Y and a second fixed
        // rotation through tempMatrix, rotationMatrix and scaleMatrix; the flipped path only
        // translates along X from an identity tempMatrix.
        if (!flip) {
            MatrixUtils.rotateZ(rotationMatrix, tempMatrix, 1.570795f);
        }

        if (flip) {
            MatrixUtils.translateXY(tempMatrix, rotationMatrix, translateAmount, 0f);
        } else {
            MatrixUtils.translateXY(tempMatrix, rotationMatrix, 0f, translateAmount);

            MatrixUtils.rotateZ(rotationMatrix, scaleMatrix, 1.570795f);

            MatrixUtils.copy(scaleMatrix, rotationMatrix);
        }

        // Both paths end with a rotation by the current orientation angle, read at each tick,
        // producing the scaleMatrix that uploadUniforms sends.
        MatrixUtils.rotateZ(rotationMatrix, scaleMatrix, angle.getAngle());
    }

    /**
     * Texture handles load first, then uniform locations are read from program, so program must
     * already be built; a GlException thrown here makes prepare return false.
     */
    private void loadHandles() throws com.ixverio.maker.creators.tube_framework.render.GlException {
        this.noiseHandle = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.METAL_CHAPLIN_NOISE);
        this.overlay1Handle = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.METAL_CHAPLIN_OVERLAY1);
        this.overlay2Handle = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.METAL_CHAPLIN_OVERLAY2);
        this.overlay3Handle = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.METAL_CHAPLIN_OVERLAY3);
        this.metalTmapHandle = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.METAL_CHAPLIN_TMAP);

        // locate
        translateLocation = GlUtil.findLocation(program.programId, "translateValue");
        noiseOpacityLocation = GlUtil.findLocation(program.programId, "noiseOpacity");
        noiseMatrixLocation = GlUtil.findLocation(program.programId, "noiseOverlayMatrix");
        scaleMatrixLocation = GlUtil.findLocation(program.programId, "scaleOverlayMatrix");
        textureTMLocation = GlUtil.findLocation(program.programId, "sTextureTM");

        texture0Location = GlUtil.findLocation(program.programId, "sTexture0");
        texture00Location = GlUtil.findLocation(program.programId, "sTexture00");
        texture02Location = GlUtil.findLocation(program.programId, "sTexture02");
        texture03Location = GlUtil.findLocation(program.programId, "sTexture03");
    }

    @Override
    public void draw(float[] transformMatrix,
                     FloatBuffer vertexData,
                     int coordsPerVertex, int vertexStride,
                     float[] textureMatrix,
                     FloatBuffer textureData,
                     int coordsPerTexture, int textureStride,
                     boolean mirrored) {

        // preDraw starts true for pre-draw effects; otherwise the first draw renders only the
        // effect and sets the flag, so later frames take one of the two ordered branches.
        if (!preDraw) {
            preDraw = true;

            renderer.beginPass(true);
            effect.draw(transformMatrix, vertexData, coordsPerVertex, vertexStride, textureMatrix, textureData, coordsPerTexture, textureStride);
            renderer.endPass();
        } else if (mirrored) {
            // Render the effect first
            renderer.beginPass(true);
            effect.draw(transformMatrix, vertexData, coordsPerVertex, vertexStride, textureMatrix, textureData, coordsPerTexture, textureStride);
            renderer.endPass();

            // ... and then draw this pass
            if (flipIndex > -1) {
                // Flip is applied only when a flip index was set; the second argument is true for
                // rotations of 90 or 270 degrees.
                renderer.setFlip(flipIndex, rotation == 90 || rotation == 270);
            }

            // The overlay draws with this pass's own mesh and the flipped matrix setup, without
            // its own beginPass/endPass, after the effect's pass has ended.
            renderer.bindMesh(program, mesh.vertexBuffer, mesh.texCoordBuffer, vertexStride, textureStride);
            uploadUniforms(true);
            renderer.drawIndexed(program, mesh.indexBuffer, mesh.indexCount);

            // resetFlip only follows a matching setFlip, so each flip stays paired with its reset.
            if (flipIndex > -1) {
                renderer.resetFlip();
            }
        } else {
            // Unmirrored order: the overlay renders in its own pass with the unflipped matrices,
            // then the effect draws outside any pass, flipped when a flip index is set.
            renderer.beginPass(true);
            renderer.bindMesh(program, mesh.vertexBuffer, mesh.texCoordBuffer, vertexStride, textureStride);
            uploadUniforms(false);
            renderer.drawIndexed(program, mesh.indexBuffer, mesh.indexCount);
            renderer.endPass();

            // Then draw the effect.
            if (flipIndex > -1) {
                renderer.setFlip(flipIndex, rotation == 90 || rotation == 270);
            }

            effect.draw(transformMatrix, vertexData, coordsPerVertex, vertexStride, textureMatrix, textureData, coordsPerTexture, textureStride);

            if (flipIndex > -1) {
                renderer.resetFlip();
            }
        }
    }

    @Override
    public boolean prepare() {
        // Handles load only after the base program is built, since locations are read from it; any
        // GlException during loading becomes a false result.
        if (super.prepare()) {
            try {
                loadHandles();
                return true;
            } catch (com.ixverio.maker.creators.tube_framework.render.GlException ex) {
                return false;
            }
        }

        return false;
    }

    @Override
    public void release() {
        // Program goes first via RenderPass.release; since RenderPass.prepare calls release on an
        // existing program, re-preparing this pass also deletes these textures before loadHandles
        // reloads them.
        super.release();
        GlUtil.deleteTexture(overlay1Handle);
        GlUtil.deleteTexture(overlay2Handle);
        GlUtil.deleteTexture(overlay3Handle);
        GlUtil.deleteTexture(noiseHandle);
        GlUtil.deleteTexture(metalTmapHandle);
    }
}
