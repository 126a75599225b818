package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

class JitterEffect extends Effect {

    private final FrameTimer timer = FrameTimer.ofFps(25);

    JitterEffect(GlContext glContext) {
        super(glContext, 18, 16, DrawTiming.PRE_DRAW);
        // Set after the base constructor has run, so this enlarged scale is the value later draws
        // use.
        scale = 1.35f;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount,
                     float[] texMatrix, FloatBuffer texCoordBuffer, int texCoordStride,
                     int texCoordCount) {
        beforeDraw();
        computeMvp(mvpMatrix);
        glContext.bindVertices(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix,
                texCoordBuffer, texCoordStride, texCoordCount);
        glContext.drawElements(program, mesh.indices, mesh.indexCount);
    }

    @Override
    protected void beforeDraw() {
        if (timer.isTimeToTick()) {
            // Math.random()*5 - 2.5 lies in [-2.5, 2.5), so each tick moves rotation by less than
            // 0.0084 either way, and the result is clamped to ±0.10472.
            rotation += (((float) (Math.random() * 5) - 2.5f) / 300f);
            if (rotation > 0.10472f) {
                rotation = 0.10472f;
            }
            if (rotation < -0.10472f) {
                rotation = -0.10472f;
            }

            // The same draw divided by 100 gives a step under 0.025 per tick. For example, 0.19 +
            // 0.02 = 0.21 clamps to 0.2.
            translateX += (((float) (Math.random() * 5) - 2.5f) * 1f / 100f);
            if (translateX > 0.2f) {
                translateX = 0.2f;
            }
            if (translateX < -0.2f) {
                translateX = -0.2f;
            }

            translateY += (((float) (Math.random() * 5) - 2.5f) * 1f / 100f);
            if (translateY > 0.2f) {
                translateY = 0.2f;
            }
            if (translateY < -0.2f) {
                translateY = -0.2f;
            }
        }
    }
}
