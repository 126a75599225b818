/*
 * Effect 518 that lays three scrolling snow textures and a landscape tmap over or under the
 * stage's output. Each of the three layers has an x and y offset and a fixed speed; tick advances
 * the y offsets at most at 30 fps, while the overlay matrices are rebuilt from those offsets on
 * every draw. Each draw order has its own matrix builder, split again by wide or rotated renderer,
 * and setUniforms uploads the three matrices and binds four textures. load must succeed before
 * draw, as the texture ids and uniform handles come from loadResources.
 */
package com.ixverio.maker.creators.tube.effects2;

import android.graphics.Rect;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;
import com.ixverio.maker.creators.tube.opengl.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

import java.nio.FloatBuffer;
import java.util.Random;

class SnowfallEffect extends Effect {
    private int snowTexture1;
    private int snowTexture2;
    private int snowTexture3;
    private int landscapeTexture;

    private int sTexture1Handle;
    private int sTexture2Handle;
    private int sTexture3Handle;
    private int sTextureTmHandle;
    /**
     * Index i here and in flakeX, flakeY, flakeSpeed and overlayMatrices refers to the same snow
     * layer, bound from sTexture(i+1) and uOverlayMatrix(i+1).
     */
    private int[] overlayMatrixHandles = new int[3];

    private final Random random = new Random();

    private final float[] flakeX = new float[3];
    private final float[] flakeY = new float[3];
    /**
     * Vertical distance per tick; each layer moves half as fast as the one before, 0.144 then
     * 0.072 then 0.036.
     */
    private final float[] flakeSpeed = new float[] {0.144f, 0.072f, 0.036f};
    private final float[][] overlayMatrices = new float[3][16];
    /**
     * Scratch matrices shared by all four builders; each builder sets them before reading, so none
     * carries a value across calls.
     */
    private final float[] matrixA = new float[16];
    private final float[] matrixB = new float[16];
    private final float[] matrixC = new float[16];

    private final FrameTimer throttle = FrameTimer.ofFps(30);

    SnowfallEffect(GlContext renderer) {
        super(518, renderer);
        initFlakes();
    }

    private void loadResources() throws GlException {
        // Texture ids come from FilePaths.loadIntValue for media assets in the themes directory,
        // not from drawable resources.
        snowTexture1 = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_SNOWFALL1);
        snowTexture2 = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_SNOWFALL2);
        snowTexture3 = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_SNOWFALL3);
        landscapeTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_CHRISTMAS_TMAP);

        sTextureTmHandle = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        sTexture1Handle = GlUtils.getUniformLocation(program.programId, "sTexture1");
        sTexture2Handle = GlUtils.getUniformLocation(program.programId, "sTexture2");
        sTexture3Handle = GlUtils.getUniformLocation(program.programId, "sTexture3");
        overlayMatrixHandles[0] = GlUtils.getUniformLocation(program.programId, "uOverlayMatrix1");
        overlayMatrixHandles[1] = GlUtils.getUniformLocation(program.programId, "uOverlayMatrix2");
        overlayMatrixHandles[2] = GlUtils.getUniformLocation(program.programId, "uOverlayMatrix3");
    }

    @Override
    public void draw(float[] vpMatrix, FloatBuffer quadVertex, int offset, int strideBytes,
                     float[] quadTexture, FloatBuffer quadTexCoords, int texOffset, int texStride,
                     boolean underlyingIsExternal) {
        // Unlike the other effects, the first pass after a load only draws the stage, even for a
        // wide renderer; the snow is drawn from the next call on.
        if (!preDraw) {
            preDraw = true;
            renderer.beginFrame(true, rotation==90 || rotation==270);
            stage.draw(vpMatrix, quadVertex, offset, strideBytes, quadTexture, quadTexCoords,texOffset, texStride);
            renderer.endFrame();
        }
        else if (underlyingIsExternal) {
            // Matrices are built before setUniforms ticks, so an advance from this call's tick
            // shows up in the next frame.
            computeMatrices();
            renderer.beginFrame(true, rotation==90 || rotation==270);
            stage.draw(vpMatrix, quadVertex, offset, strideBytes, quadTexture, quadTexCoords,texOffset, texStride);
            renderer.endFrame();
            if (layer>-1) renderer.beginLayer(layer, rotation==90 || rotation==270);
            renderer.bindGeometry(program, quad.vertices, quad.texCoords, strideBytes, texStride);
            setUniforms();
            renderer.drawElements(program, quad.indices, quad.indexCount);
            if (layer>-1) renderer.endLayer();
        } else {
            computeOverlayMatrices();
            renderer.beginFrame(true, rotation==90 || rotation==270);
            renderer.bindGeometry(program, quad.vertices, quad.texCoords, strideBytes, texStride);
            setUniforms();
            renderer.drawElements(program, quad.indices, quad.indexCount);
            renderer.endFrame();
            if (layer>-1) renderer.beginLayer(layer, rotation==90 || rotation==270);
            stage.draw(vpMatrix, quadVertex, offset, strideBytes, quadTexture, quadTexCoords,texOffset, texStride);
            if (layer>-1) renderer.endLayer();
        }
    }

    private void setUniforms() {
        tick();
        GlUtils.bindTexture(2, sTexture1Handle, snowTexture1,
                GlWrapMode.REPEAT);
        GlUtils.bindTexture(3, sTexture2Handle, snowTexture2,
                GlWrapMode.REPEAT);
        GlUtils.bindTexture(4, sTexture3Handle, snowTexture3,
                GlWrapMode.REPEAT);
        GlUtils.bindTexture(5, sTextureTmHandle, landscapeTexture,
                GlWrapMode.CLAMP_TO_EDGE);
        for (int i = 0; i < 3; i++) {
            GlUtils.setMatrixUniform(overlayMatrixHandles[i], 1, false, overlayMatrices[i], 0);
        }
    }

    private void initFlakes() {
        for (int i = 0; i < 3; i++) {
            flakeY[i] = -1;
            // nextInt(2) is 0 or 1, so every layer starts at x = -1 or x = 0, and at y = -1.
            flakeX[i] = random.nextInt(2) - 1;
        }
    }

    private void tick() {
        if (throttle.isTimeToTick()) {
            advanceFlakes();
        }
    }

    private void computeMatrices() {
        if (renderer.isWide()) computeMatricesWide();
        else computeMatricesRotated();
    }

    private void computeMatricesRotated() {
        MatrixUtils.setIdentity(matrixA);
        if (angle.isRealLandscape()) {
            // Scale is 0.5 on one axis and 0.5/aspect on the other, swapped by real landscape;
            // e.g. aspect 2 in landscape gives (0.5, 0.25).
            MatrixUtils.scaleMatrix(matrixA, matrixB, 0.5f, 0.5f / renderer.getAspect());
        } else {
            MatrixUtils.scaleMatrix(matrixA, matrixB, 0.5f / renderer.getAspect(), 0.5f);
        }

        for (int i = 0; i < 3; i++) {
            if (angle.isRealLandscape()) {
                // The layer offset is negated and scaled by the renderer's scaleX and scaleY, with
                // the two swapped outside real landscape; e.g. a layer at (-1, -1) with scales (1,
                // 1) shifts by (1, 1).
                MatrixUtils.translateMatrix(matrixB, matrixA, -flakeX[i] * renderer.getScaleX(),
                        -flakeY[i] * renderer.getScaleY());
            } else {
                MatrixUtils.translateMatrix(matrixB, matrixA, -flakeX[i] * renderer.getScaleY(),
                        -flakeY[i] * renderer.getScaleX());
            }
            // Turned by the orientation angle last, then copied out since matrixC is overwritten
            // for the next layer.
            MatrixUtils.rotateMatrix(matrixA, matrixC, angle.getAngle());
            MatrixUtils.copyMatrix(matrixC, overlayMatrices[i]);
        }
    }

    private void computeMatricesWide() {
        MatrixUtils.setIdentity(matrixA);
        Rect r = renderer.getViewport();
        // The wide path picks the axis from the viewport shape instead of the orientation, e.g. a
        // viewport wider than tall with aspect 2 gives scales (0.5, 0.25, 1), and applies no
        // rotation.
        float[] scales = r.width() > r.height()
                ? new float[]{ 0.5f, 0.5f / renderer.getAspect(), 1f }
                : new float[]{ 0.5f / renderer.getAspect(), 0.5f, 1f };
        MatrixUtils.setScaleMatrix(scales, matrixB);
        for (int i = 0; i < 3; i++) {
            MatrixUtils.translateMatrix(matrixB, matrixA, -flakeX[i], -flakeY[i]);
            MatrixUtils.copyMatrix(matrixA, overlayMatrices[i]);
        }
    }

    private void computeOverlayMatrices() {
        if (renderer.isWide()) computeOverlayMatricesWide();
        else computeOverlayMatricesRotated();
    }

    private void computeOverlayMatricesRotated() {
        // matrixC is only the identity source for the scale; the loop then reuses it as rotation
        // output.
        MatrixUtils.setIdentity(matrixC);
        if (angle.isRealLandscape()) {
            MatrixUtils.scaleMatrix(matrixC, matrixB, 0.5f, 0.5f / renderer.getAspect());
        } else {
            MatrixUtils.scaleMatrix(matrixC, matrixB, 0.5f / renderer.getAspect(), 0.5f);
        }

        for (int i = 0; i < 3; i++) {
            if (angle.isRealLandscape()) {
                MatrixUtils.translateMatrix(matrixB, matrixA, -flakeX[i] * renderer.getScaleX(),
                        -flakeY[i] * renderer.getScaleY());
            } else {
                MatrixUtils.translateMatrix(matrixB, matrixA, -flakeX[i] * renderer.getScaleY(),
                        -flakeY[i] * renderer.getScaleX());
            }
            // Same as the other rotated builder except the angle is offset by 3.14159, a half
            // turn.
            MatrixUtils.rotateMatrix(matrixA, matrixC, angle.getAngle() - 3.14159f);
            MatrixUtils.copyMatrix(matrixC, overlayMatrices[i]);
        }
    }

    private void computeOverlayMatricesWide() {
        MatrixUtils.setIdentity(matrixA);
        Rect r = renderer.getViewport();
        float[] scales = r.width() > r.height()
                ? new float[]{ 0.5f, 0.5f / renderer.getAspect(), 1f }
                : new float[]{ 0.5f / renderer.getAspect(), 0.5f, 1f };
        MatrixUtils.setScaleMatrix(scales, matrixB);
        for (int i = 0; i < 3; i++) {
            // Here the offsets are added, not negated, and no scaleX/scaleY factor is applied.
            MatrixUtils.translateMatrix(matrixB, matrixA, flakeX[i], flakeY[i]);
            MatrixUtils.copyMatrix(matrixA, overlayMatrices[i]);
            if (angle.isLandscape()) {
                MatrixUtils.rotateMatrix(overlayMatrices[i], matrixA, angle.getAngle());
                MatrixUtils.copyMatrix(matrixA, overlayMatrices[i]);
            }
            // A nonzero stage time adds a quarter turn after any orientation rotation.
            if (stage.getTime() != 0) {
                // rotate by 90 degrees
                MatrixUtils.rotateMatrix(overlayMatrices[i], matrixA, 1.570795f);
                MatrixUtils.copyMatrix(matrixA, overlayMatrices[i]);
            }
        }
    }

    private void advanceFlakes() {
        for (int i = 0; i < 3; i++) {
            // e.g. after 10 ticks layer 0 goes from -1 to -1 + 10 × 0.144 = 0.44.
            flakeY[i] += flakeSpeed[i];
        }
    }

    public boolean load() {
        if (super.load()) {
            try {
                loadResources();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void release() {
        super.release();
        GlUtils.deleteTexture(snowTexture1);
        GlUtils.deleteTexture(snowTexture2);
        GlUtils.deleteTexture(snowTexture3);
        GlUtils.deleteTexture(landscapeTexture);
        snowTexture1 = 0;
        snowTexture2 = 0;
        snowTexture3 = 0;
        landscapeTexture = 0;
    }
}
