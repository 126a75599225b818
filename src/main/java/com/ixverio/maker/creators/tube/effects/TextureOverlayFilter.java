/*
 * Draws the frame with an overlay texture bound on unit 1 whose scale animates. The overlay starts
 * huge, shrinks to 1.6, then grows to about 2.48 and holds there. Subclasses supply the overlay in
 * loadTexture and may change alpha. loadProgram looks up the uniforms, loads the texture and
 * restarts the animation, and releaseProgram deletes the texture.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;

import java.nio.FloatBuffer;

abstract class TextureOverlayFilter extends Effect {

    private int valueHandle, textureHandle;
    /**
     * The overlay texture handle, separate from the frame texture that draw receives as a
     * parameter of the same name.
     */
    protected int textureId;
    protected float alpha = 1.0f;

    private final float [] mvpOverlayMatrix = new float[16];

    private float scale2, maxScale = 1.7f;
    private boolean shrinking, growing;

    private final FrameTimer timer;
    private int mvpHandle;

    TextureOverlayFilter(GlContext targetGl, int id, int glShader) {
        super(targetGl, id, glShader, DrawTiming.POST_DRAW);
        timer = FrameTimer.ofFps(60);
    }

    private void drawOverlay(float[] dm) {
        glContext.buildOverlayMatrix(
                scale2, orientation, mvpOverlayMatrix);
        GlUtils.setUniform(valueHandle, .8f);
        GlUtils.bindTexture(1, textureHandle, textureId, GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpHandle, 1, false, mvpOverlayMatrix, 0);
    }

    @Override
    public void loadProgram(boolean flip) {
        super.loadProgram(flip);
        onCreated();
        loadTexture();
        resetScale();
    }

    @Override
    public void draw(float[] matrix, FloatBuffer bufVertices, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer bufTexCoords, int texCoordStride, int textureId) {
        // mvp matrix
        computeMvp(matrix);

        glContext.prepareDraw(program, mvpMatrix,
                bufVertices, vertexStride,
                texMatrix, bufTexCoords, texCoordStride, textureId);

        glContext.setAlpha(alpha);
        drawOverlay(texMatrix);

        glContext.finishDraw(program, mesh.indexCount, mesh.indices);

        // This runs after the draw, so each frame uses the scale computed on the one before, and
        // the first frame is drawn at scale 100.
        beforeDraw();
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();

        GlUtils.deleteTexture(textureId);
    }

    @Override
    protected void beforeDraw() {
        // shrink from a huge scale down to 1.6, then grow slowly until 2.4
        if (growing) {
            int to = timer.takeTicks(false);
            // Capping at 3 steps keeps a long gap between draws from jumping far through the
            // animation.
            if (to > 3)
                to = 3;

            for (int i=0; i<to; i++)
            {
                if (shrinking) {
                    // The divisor drops by 0.01 per step, so 100 falls through 58.8, 34.8, 20.7,
                    // 12.4, 7.5, 4.5, 2.8 and 1.7 to 1.05 on the ninth step, which then clamps to
                    // 1.6.
                    scale2 /= maxScale;
                    if (maxScale > 1.05f)
                        maxScale -= .01f;
                    if (scale2 < 1.6f) {
                        scale2 = 1.6f;
                        shrinking = false;
                    }
                } else {
                    // At 5 percent per step, 1.6 passes 2.4 on the ninth step at about 2.48;
                    // growing then stays false and the scale holds.
                    scale2 *= 1.05f;
                    if (scale2 > 2.4f) {
                        growing = false;
                    }
                }
            }
        }
    }

    protected abstract void loadTexture();

    @Override
    protected void onCreated() {
        valueHandle = GlUtils.getUniformLocation(program.handle, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.handle, "sTexture0");
        mvpHandle = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
    }

    protected void resetScale() {
        scale2 = 100f;
        maxScale = 1.7f;
        shrinking = true;
        growing = true;
    }
}
