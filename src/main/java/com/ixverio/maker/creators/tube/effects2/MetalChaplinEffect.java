/*
 * Effect 401 that draws a quad with five fixed textures (noise, three overlays, a tmap) over or
 * under the stage's output, with randomly jittered noise and overlay matrices. draw picks the
 * order of the stage pass and the quad pass, setUniforms pushes the current random values and
 * binds the textures, and updateMatrices regenerates those values at most at the throttle's 10
 * fps. load must succeed before draw, since the texture ids and uniform handles come from
 * loadResources against the linked program.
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
import java.util.Random;

class MetalChaplinEffect extends Effect {

    private int noiseTexture;
    private int overlay1Texture;
    private int overlay2Texture;
    private int overlay3Texture;
    private int tmapTexture;

    private final Random random = new Random();
    private int translateHandle;
    private int noiseOpacityHandle;
    private int noiseMatrixHandle;
    private int scaleMatrixHandle;
    private int textureTmHandle;
    private int texture0Handle;
    private int texture00Handle;
    private int texture02Handle;
    private int texture03Handle;

    /**
     * Both are drawn again only on a throttle tick and reused on every frame in between.
     */
    private float noiseOpacity;
    private float translateValue;

    /**
     * noiseMatrix and scaleMatrix are sent as uniforms; the two tmp matrices are scratch space for
     * building scaleMatrix.
     */
    private final float[] noiseMatrix = new float[16];
    private final float[] scaleMatrix = new float[16];
    private final float[] tmpMatrix = new float[16];
    private final float[] tmpMatrix2 = new float[16];

    private final FrameTimer throttle = FrameTimer.ofFps(10);

    MetalChaplinEffect(GlContext renderer) {
        super(401, renderer);
    }

    @Override
    public void draw(float[] cameraViewProj, FloatBuffer vtxBuf, int coordsPerVtx,
                     int vtxStride, float[] texMatrix, FloatBuffer tex2DBuf,
                     int coordsPerTex, int texStride, boolean underlyingTextureIs2D) {
        // First draw after a load with a non-PRE_DRAW stage: only the stage is drawn into a frame,
        // and unless the renderer is wide nothing else happens on this call.
        if (!preDraw) {
            preDraw = true;
            renderer.beginFrame(true, rotation==90 || rotation==270);
            stage.draw(cameraViewProj, vtxBuf, coordsPerVtx, vtxStride, texMatrix, tex2DBuf,coordsPerTex, texStride);
            renderer.endFrame();
            // wide renderers continue into the effect pass
            if (!renderer.isWide()) return;
        }
        // With a 2D underlying texture the stage goes into the frame and the textured quad into
        // the layer, if one is set; otherwise the quad fills the frame and the stage is drawn into
        // the layer.
        if (underlyingTextureIs2D) {
            renderer.beginFrame(true, rotation==90 || rotation==270);
            stage.draw(cameraViewProj, vtxBuf, coordsPerVtx, vtxStride, texMatrix, tex2DBuf,coordsPerTex, texStride);
            renderer.endFrame();
            if (layer>-1) renderer.beginLayer(layer, rotation==90 || rotation==270);
            renderer.bindGeometry(program, quad.vertices, quad.texCoords, vtxStride, texStride);
            setUniforms(true);
            renderer.drawElements(program, quad.indices, quad.indexCount);
            if (layer>-1) renderer.endLayer();
        }
        else {
            renderer.beginFrame(true, rotation==90 || rotation==270);
            renderer.bindGeometry(program, quad.vertices, quad.texCoords, vtxStride, texStride);
            setUniforms(false);
            renderer.drawElements(program, quad.indices, quad.indexCount);
            renderer.endFrame();
            if (layer>-1) renderer.beginLayer(layer, rotation==90 || rotation==270);
            stage.draw(cameraViewProj, vtxBuf, coordsPerVtx, vtxStride, texMatrix, tex2DBuf,coordsPerTex, texStride);
            if (layer>-1) renderer.endLayer();
        }
    }

    private void setUniforms(boolean underlyingTextureIs2D) {
        updateMatrices(underlyingTextureIs2D);
        GlUtils.setFloatUniform(translateHandle, translateValue);
        GlUtils.setFloatUniform(noiseOpacityHandle, noiseOpacity);
        GlUtils.setMatrixUniform(noiseMatrixHandle, 1, false, noiseMatrix, 0);
        GlUtils.setMatrixUniform(scaleMatrixHandle, 1, false, scaleMatrix, 0);

        GlUtils.bindTexture(2, texture0Handle, noiseTexture,
                GlWrapMode.LINEAR);
        GlUtils.bindTexture(3, texture00Handle, overlay1Texture,
                GlWrapMode.REPEAT);
        GlUtils.bindTexture(5, texture02Handle, overlay2Texture,
                GlWrapMode.LINEAR);
        GlUtils.bindTexture(6, texture03Handle, overlay3Texture,
                GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, textureTmHandle, tmapTexture,
                GlWrapMode.CLAMP_TO_EDGE);
    }

    private void updateMatrices(boolean underlyingTextureIs2D) {
        // Only on a tick: between ticks the last matrices stay as they are, so the jitter runs at
        // 10 fps whatever the frame rate, and the orientation chosen by underlyingTextureIs2D
        // holds until the next tick.
        if (throttle.isTimeToTick()) {
            MatrixUtils.setIdentity(noiseMatrix);
            MatrixUtils.setIdentity(tmpMatrix);
            MatrixUtils.setIdentity(tmpMatrix2);

            // A whole-degree angle from 0 to 359 is turned into radians; e.g. 90 gives about
            // 1.5708.
            MatrixUtils.setRotationZ((float)(random.nextInt(360) * Math.PI / 180), noiseMatrix);
            // Opacity lies in [0, 0.5) and the translation in [-1, 1); e.g. a draw of 0.8 gives
            // opacity 0.4, and a draw of 0.25 gives translation -0.5.
            noiseOpacity = random.nextFloat() / 2;
            translateValue = (random.nextFloat() * 2) - 1;

            // For a non-2D texture the chain is quarter turn, shift along y, quarter turn, then
            // copy back into tmpMatrix; for a 2D texture it is only a shift along x. Either way
            // the result is finally turned by the orientation angle into scaleMatrix.
            if (!underlyingTextureIs2D) MatrixUtils.rotateMatrix(tmpMatrix, tmpMatrix2, 1.570795f);
            if (underlyingTextureIs2D) {
                MatrixUtils.translateMatrix(tmpMatrix2, tmpMatrix, translateValue, 0);
            }
            else {
                MatrixUtils.translateMatrix(tmpMatrix2, tmpMatrix, 0, translateValue);
                MatrixUtils.rotateMatrix(tmpMatrix, scaleMatrix, 1.570795f);
                MatrixUtils.copyMatrix(scaleMatrix, tmpMatrix);
            }
            MatrixUtils.rotateMatrix(tmpMatrix, scaleMatrix, angle.getAngle());
        }
    }

    /**
     * Needs the linked program from Effect.load, so it runs only after that succeeds.
     */
    private void loadResources() throws GlException {
        noiseTexture = GlUtils.loadTexture(R.drawable.metal_chaplin_noise);
        overlay1Texture = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay1);
        overlay2Texture = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay2);
        overlay3Texture = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay3);
        tmapTexture = GlUtils.loadTexture(R.drawable.metal_chaplin_tmap);

        translateHandle = GlUtils.getUniformLocation(program.programId, "translateValue");
        noiseOpacityHandle = GlUtils.getUniformLocation(program.programId, "noiseOpacity");
        noiseMatrixHandle = GlUtils.getUniformLocation(program.programId, "noiseOverlayMatrix");
        scaleMatrixHandle = GlUtils.getUniformLocation(program.programId, "scaleOverlayMatrix");
        textureTmHandle = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        texture0Handle = GlUtils.getUniformLocation(program.programId, "sTexture0");
        texture00Handle = GlUtils.getUniformLocation(program.programId, "sTexture00");
        texture02Handle = GlUtils.getUniformLocation(program.programId, "sTexture02");
        texture03Handle = GlUtils.getUniformLocation(program.programId, "sTexture03");
    }

    @Override
    public boolean load() {
        // A program failure skips texture loading; a texture or uniform failure is printed and
        // also yields false.
        if (super.load()) {
            try {
                loadResources();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void release() {
        // Zeroing the ids after deleting means a repeated release or a failed reload passes 0
        // rather than ids already deleted.
        super.release();
        GlUtils.deleteTexture(noiseTexture);
        GlUtils.deleteTexture(overlay1Texture);
        GlUtils.deleteTexture(overlay2Texture);
        GlUtils.deleteTexture(overlay3Texture);
        GlUtils.deleteTexture(tmapTexture);
        noiseTexture = 0;
        overlay1Texture = 0;
        overlay2Texture = 0;
        overlay3Texture = 0;
        tmapTexture = 0;
    }
}
