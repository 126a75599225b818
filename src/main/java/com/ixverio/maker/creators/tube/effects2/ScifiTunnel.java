/*
 * Draws an animated overlay effect on top of a rendered stage. draw() renders the stage through
 * the renderer's frame buffer and draws a textured quad whose program gets an overlay texture, a
 * wheel or hexagon image chosen by orientation, a map texture and two texture matrices.
 * uOverlay3TextureMatrix is taken from outputMatrix, which one of the compute methods fills each
 * frame from rotationAngle, the aspect ratio, the renderer scale and the orientation.
 * uOverlay1TextureMatrix is rebuilt in bindTextures from angle alone. advanceTime grows
 * rotationAngle with wall-clock time, and flipPending shifts it by 3.14159 ± 0.1 when draw
 * switches between its two branches.
 */
package com.ixverio.maker.creators.tube.effects2;

import android.graphics.Rect;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;
import com.ixverio.maker.creators.tube.opengl.MatrixUtils;

import java.nio.FloatBuffer;

class ScifiTunnel extends Effect {

    /**
     * The handle fields hold uniform locations looked up in loadTextures. The Texture fields hold
     * texture ids from GlUtils, which release deletes and sets back to 0.
     */
    private int texture0Handle;
    private int overlayTexture;
    private int texture3Handle;
    private int wheelTexture;
    private int hexagonTexture;
    private int textureTmHandle;

    private int tmapTexture;

    private int overlay3MatrixHandle;
    private int overlay1MatrixHandle;

    ScifiTunnel(GlContext mGlContext) { super(406, mGlContext); }

    /**
     * These are scratch matrices shared by every compute method and by bindTextures. Each path
     * resets them before use, and only outputMatrix carries a frame's result into bindTextures.
     */
    private final float [] outputMatrix = new float[16];
    private final float [] tempMatrix   = new float[16];
    private final float [] rotationMatrix   = new float[16];

    /**
     * advanceTime advances rotationAngle and the flip logic shifts it. A lastTimeMillis of -1
     * marks that no timed tick has happened yet.
     */
    private float rotationAngle = 0.0f;
    private long lastTimeMillis = -1;

    /**
     * computeForwardMatrix sets this flag and computeFrameMatrix clears it, so each switch between
     * draw's branches shifts rotationAngle once rather than on every frame.
     */
    private boolean flipPending = false;
    private final FrameTimer animationTimer = FrameTimer.ofFps(30);

    private final float[] identityMatrix = new float[16];
    {
        MatrixUtils.setIdentity(identityMatrix);
    }

    /**
     * Writes into out the product of in and the matrix that MatrixUtils.setRotation builds from a,
     * using a fresh 16-float array on each call. in and out must be different arrays, because out
     * is reset to identity before in is read.
     */
    public static void scaleMatrix(float []in, float []out, float a) {
        MatrixUtils.setIdentity(out);
        float [] scaleMat = new float[16];
        MatrixUtils.setRotation(a, scaleMat);
        MatrixUtils.multiply(in, scaleMat, out);
    }

    /**
     * Writes into out the product of in and a translation by (-x, -y, 0), so callers pass the
     * offset to subtract. For example, (0.7f, -0.5f) translates by (-0.7, 0.5).
     */
    public static void translateMatrix(float []in, float []out, float x, float y) {
        float [] translationMat = new float[16];
        MatrixUtils.setIdentity(translationMat);
        MatrixUtils.translate(new float[]{-x, -y, 0.0f}, translationMat);
        MatrixUtils.multiply(in, translationMat, out);
    }

    /**
     * Runs only after super.load() has succeeded, because the uniform locations are read from
     * program.handle. The wheel and hexagon images go through loadImageTexture, while the overlay
     * and map go through loadTexture.
     */
    private void loadTextures() {
        overlayTexture = GlUtils.loadTexture(R.drawable.scifi_overlay);
        wheelTexture = GlUtils.loadImageTexture(R.drawable.scifi_wheel);
        hexagonTexture = GlUtils.loadImageTexture(R.drawable.scifi_hexagon);
        tmapTexture = GlUtils.loadTexture(R.drawable.scifi_tmap);

        textureTmHandle = GlUtils.getUniformLocation(program.handle, "sTextureTM");
        texture0Handle = GlUtils.getUniformLocation(program.handle, "sTexture0");
        texture3Handle = GlUtils.getUniformLocation(program.handle, "sTexture3");
        overlay3MatrixHandle = GlUtils.getUniformLocation(program.handle, "uOverlay3TextureMatrix");
        overlay1MatrixHandle = GlUtils.getUniformLocation(program.handle, "uOverlay1TextureMatrix");
    }

    /**
     * Binds the overlay at index 2, the wheel or hexagon image at 5 and the map at 6, then sets
     * both matrix uniforms. draw calls it after setupProgram and after a compute method has filled
     * outputMatrix for this frame.
     */
    private void bindTextures() {
        GlUtils.bindTexture(2, texture0Handle,
                overlayTexture, GlWrapMode.LINEAR);
        if (angle.isLandscape()) {
            GlUtils.bindTexture(5, texture3Handle,
                    wheelTexture, GlWrapMode.CLAMP_TO_EDGE);
        } else {
            GlUtils.bindTexture(5, texture3Handle,
                    hexagonTexture, GlWrapMode.CLAMP_TO_EDGE);
        }
        GlUtils.bindTexture(6, textureTmHandle,
                tmapTexture, GlWrapMode.CLAMP_TO_EDGE);

        GlUtils.uniformMatrix4fv(overlay3MatrixHandle, 1, false, outputMatrix, 0);

        // The uOverlay1 matrix ignores rotationAngle. It is the identity scaled in y by 0.5 in
        // landscape or 0.7 in portrait, then combined with the rotation for angle.getAngle(). This
        // reuses tempMatrix and rotationMatrix once outputMatrix has been passed on.
        MatrixUtils.setIdentity(tempMatrix);
        MatrixUtils.setIdentity(rotationMatrix);
        MatrixUtils.scale(angle.isLandscape() ?
                new float [] {1.0f, 0.5f, 1.0f} :
                new float [] {1.0f, 0.7f, 1.0f},
                tempMatrix);
        scaleMatrix(tempMatrix, rotationMatrix, angle.getAngle());
        GlUtils.uniformMatrix4fv(overlay1MatrixHandle, 1, false, rotationMatrix, 0);
    }

    /**
     * load() calls this once; it changes rotationAngle only if animationTimer allows a tick.
     */
    private void tick() {
        advanceTime();
    }

    private void advanceTime() {
        if (animationTimer.isTimeToTick()) {
            if (lastTimeMillis == -1) { lastTimeMillis = System.currentTimeMillis(); }
            // The angle grows with elapsed time rather than tick count, at 0.1 per 33 ms, so 330
            // ms between ticks adds 1.0. On the first tick lastTimeMillis was just set, so that
            // step is about zero.
            rotationAngle += (System.currentTimeMillis() - lastTimeMillis) * 0.1f / 33.0f;
            lastTimeMillis = System.currentTimeMillis();
        }
    }

    /**
     * Used by draw's useFrame branch. A pending flip is undone by adding 3.14159 + 0.1, so a round
     * trip nets +0.2 (for example 1.0 → -2.04159 → 1.2). It leaves both scratch matrices at
     * identity, which computeMatrixByFlag requires.
     */
    private float [] computeFrameMatrix() {
        MatrixUtils.setIdentity(rotationMatrix);
        MatrixUtils.setIdentity(tempMatrix);
        if (flipPending) {
            flipPending = false;
            rotationAngle = rotationAngle + 3.14159f + 0.1f;
        }
        if (renderer.useViewport()) { computeMatrixByAspect(); } else {
            computeMatrixByFlag();
        }
        return outputMatrix;
    }

    /**
     * In landscape it rotates by rotationAngle, scales by (aspect × 3.7, 3.7, 1) and translates by
     * (-0.7, 0.5); for an aspect of 1.5 the scale is (5.55, 3.7, 1). In portrait it keeps
     * rotationMatrix at identity, moves the aspect factor to y and translates by (-0.5, 0.7).
     */
    private void computeMatrixByFlag() {
        if (angle.isLandscape()) {
            scaleMatrix(tempMatrix, rotationMatrix, rotationAngle);
            MatrixUtils.scale(new float[]{
                    renderer.getAspectRatio() * 3.7f, 3.7f, 1.0f}, tempMatrix);
            MatrixUtils.multiply(rotationMatrix, tempMatrix, outputMatrix);
            translateMatrix(outputMatrix, tempMatrix, 0.7f, -0.5f);
        } else {
            MatrixUtils.scale(new float[]{
                    3.7f, renderer.getAspectRatio() * 3.7f, 1.0f}, tempMatrix);
            MatrixUtils.multiply(rotationMatrix, tempMatrix, outputMatrix);
            translateMatrix(outputMatrix, tempMatrix, 0.5f, -0.7f);
        }
        // Both branches leave the translated matrix in tempMatrix. This step writes it into
        // outputMatrix, rotated by angle.getAngle().
        scaleMatrix(tempMatrix, outputMatrix, angle.getAngle());
    }

    /**
     * Orientation comes from the viewport rectangle instead of angle. A square viewport takes the
     * else branch, and neither rotationAngle nor angle.getAngle() is applied.
     */
    private void computeMatrixByAspect() {
        MatrixUtils.setIdentity(rotationMatrix);
        MatrixUtils.setIdentity(tempMatrix);
        Rect r = renderer.getViewport();
        if (r.width() > r.height()) {
            MatrixUtils.scale(new float[] {renderer.getAspectRatio() * 3.7f, 3.7f, 1.0f}, tempMatrix);
            MatrixUtils.multiply(rotationMatrix, tempMatrix, outputMatrix);
            translateMatrix(outputMatrix, tempMatrix, 0.7f, -0.5f);
        }
        else {
            MatrixUtils.scale(new float[] {3.7f, renderer.getAspectRatio() * 3.7f, 1.0f}, tempMatrix);
            MatrixUtils.multiply(rotationMatrix, tempMatrix, outputMatrix);
            translateMatrix(outputMatrix, tempMatrix, 0.5f, -0.7f);
        }
        // At this point tempMatrix holds the scaled and translated matrix, while outputMatrix
        // still holds the product from before the translation.
        MatrixUtils.copy(tempMatrix, outputMatrix);
    }

    /**
     * When useViewport is set the reverse variant is used, otherwise the forward one; only the
     * forward variant sets flipPending.
     */
    private float [] computeMatrixForState() {
        return renderer.useViewport() ? computeReverseMatrix() : computeForwardMatrix();
    }

    /**
     * This mirrors computeMatrixByFlag: the x scale is negated, the renderer scales are folded in,
     * and positive offsets give a translation of (-offsetX, -offsetY). In landscape with an aspect
     * of 1.5 and scales of 1, it scales by (-5.55, 3.7, 1) and translates by (-0.7, -0.5). In
     * portrait the rotation is fixed at -3.14159 and scaleY pairs with x.
     */
    private float [] computeForwardMatrix() {
        MatrixUtils.setIdentity(rotationMatrix);
        MatrixUtils.setIdentity(tempMatrix);
        // Shifts rotationAngle by -3.14159 + 0.1 only on entry; later calls made while flipPending
        // is set leave it alone.
        if (!flipPending) {
            rotationAngle = rotationAngle - 3.14159f + 0.1f;
            flipPending = true;
        }
        float offsetX = 0.0f, offsetY = 0.0f;
        if (angle.isLandscape()) {
            scaleMatrix(tempMatrix, rotationMatrix, rotationAngle);

            float [] scalingVector = { renderer.getAspectRatio() * -3.7f, 3.7f, 1.0f };
            scalingVector[0] *= renderer.getScaleX();
            scalingVector[1] *= renderer.getScaleY();
            MatrixUtils.scale(scalingVector, tempMatrix);

            offsetX = 0.7f * renderer.getScaleX(); offsetY = 0.5f * renderer.getScaleY();
        } else {
            scaleMatrix(tempMatrix, rotationMatrix, -3.14159f);

            float [] scalingVector = { -3.7f, renderer.getAspectRatio() * 3.7f, 1.0f };
            scalingVector[0] *= renderer.getScaleY();
            scalingVector[1] *= renderer.getScaleX();
            MatrixUtils.scale(scalingVector, tempMatrix);

            offsetX = 0.5f * renderer.getScaleY(); offsetY = 0.7f * renderer.getScaleX();
        }
        MatrixUtils.multiply(rotationMatrix, tempMatrix, outputMatrix);
        translateMatrix(outputMatrix, tempMatrix, offsetX, offsetY);
        scaleMatrix(tempMatrix, outputMatrix, angle.getAngle());
        return outputMatrix;
    }

    /**
     * Uses a fixed -3.14159 rotation, a negated x scale and a translation of (-0.7, -0.5) when the
     * viewport is wider than tall, or (-0.5, -0.7) otherwise. rotationAngle and flipPending are
     * left unchanged.
     */
    private float [] computeReverseMatrix() {
        MatrixUtils.setIdentity(rotationMatrix);
        MatrixUtils.setIdentity(tempMatrix);

        scaleMatrix(tempMatrix, rotationMatrix, -3.14159f);

        Rect r = renderer.getViewport();
        if (r.width() > r.height()) {
            MatrixUtils.scale(new float[] {renderer.getAspectRatio() * -3.7f, 3.7f, 1.0f}, tempMatrix);
            MatrixUtils.multiply(rotationMatrix, tempMatrix, outputMatrix);
            translateMatrix(outputMatrix, tempMatrix, 0.7f, 0.5f);
        }
        else {
            MatrixUtils.scale(new float[] {-3.7f, renderer.getAspectRatio() * 3.7f, 1.0f}, tempMatrix);
            MatrixUtils.multiply(rotationMatrix, tempMatrix, outputMatrix);
            translateMatrix(outputMatrix, tempMatrix, 0.5f, 0.7f);
        }
        MatrixUtils.copy(tempMatrix, outputMatrix);
        return outputMatrix;
    }

    /**
     * Each call first advances time. While preDraw is false, the call renders the stage through
     * the frame buffer once and stops there unless useViewport is set. With useFrame, the stage
     * goes into the frame buffer and the effect quad is drawn after unbinding; otherwise the quad
     * goes into the frame buffer and the stage is drawn after. A rotation of 90 or 270 is passed
     * on as true.
     */
    @Override
    public void draw(float[] texMatrix, FloatBuffer texBuffer, int texOffset, int texStride,
               float []v_texMatrix, FloatBuffer v_texBuffer, int vertexOffset,
               int vertexStride, boolean useFrame) {
        advanceTime();
        if (!preDraw) {
            preDraw = true;
            renderer.bindFrameBuffer(true,
                    rotation == 90 || rotation == 270);
            stage.draw(texMatrix, texBuffer, texOffset, texStride,
                    v_texMatrix, v_texBuffer, vertexOffset, vertexStride);
            renderer.unbindFrameBuffer();

            if (!renderer.useViewport()) { return; }
        }
        if (useFrame) {
            computeFrameMatrix();
            renderer.bindFrameBuffer(true,
                    rotation == 90 || rotation == 270);
            stage.draw(texMatrix, texBuffer, texOffset, texStride,
                    v_texMatrix, v_texBuffer, vertexOffset, vertexStride);
            renderer.unbindFrameBuffer();

            // A layer of -1 means no layer is bound or unbound around the quad.
            if (layer > -1) {
                renderer.bindLayer(layer, rotation == 90 || rotation == 270);
            }

            renderer.setupProgram(program, quad.vertices,
                    quad.texCoords, texStride, vertexStride);
            bindTextures();
            renderer.drawQuad(program, quad.indices,
                    quad.indexCount);

            if (layer > -1) { renderer.unbindLayer(); }
        } else {
            // This branch fills outputMatrix through computeMatrixForState, which can set
            // flipPending for the next useFrame frame.
            computeMatrixForState();
            renderer.bindFrameBuffer(true,
                    rotation == 90 || rotation == 270);

            renderer.setupProgram(program, quad.vertices,
                    quad.texCoords, texStride, vertexStride);
            bindTextures();
            renderer.drawQuad(program, quad.indices,
                    quad.indexCount);
            renderer.unbindFrameBuffer();

            if (layer > -1) {
                renderer.bindLayer(layer, rotation == 90 || rotation == 270);
            }

            stage.draw(texMatrix, texBuffer, texOffset, texStride,
                    v_texMatrix, v_texBuffer, vertexOffset, vertexStride);

            if (layer > -1) { renderer.unbindLayer(); }

        }
    }

    /**
     * Returns true only when super.load() and loadTextures both succeed. A GlException is printed
     * and gives false.
     */
    @Override
    public boolean load() {
        if (super.load()) {
            try {
                loadTextures();
                tick();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uniform locations are kept; only the four texture ids are deleted and set to 0.
     */
    @Override
    public void release() {
        super.release();
        GlUtils.deleteTexture(overlayTexture);
        GlUtils.deleteTexture(wheelTexture);
        GlUtils.deleteTexture(hexagonTexture);
        GlUtils.deleteTexture(tmapTexture);
        overlayTexture = 0;
        wheelTexture = 0;
        hexagonTexture = 0;
        tmapTexture = 0;
    }
}
