/*
 * Pulses the frame between normal and enlarged size before the main draw by writing the inherited
 * scaleX and scaleY on a 10-per-second timer. draw passes the caller's position and texture
 * buffers through and sets no uniforms of its own.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

class ScalePulseEffect extends Effect {
    private float scale5 = 1f;
    private final FrameTimer timer = FrameTimer.ofFps(10);

    ScalePulseEffect(GlContext glContext) {
        super(glContext, 29, 15,
                DrawTiming.PRE_DRAW);
    }

    @Override
    public void draw(final float[] matrix,
                     final FloatBuffer position, int positionOffset, final int positionStride,
                     final float[] texture, final FloatBuffer textureMap,
                     final int textureOffset, final int textureStride) {
        // The scale set on this tick is already written when computeMvp runs next.
        beforeDraw();

        computeMvp(matrix);

        glContext.prepareDraw(
                program,
                mvpMatrix,
                position,
                positionStride,
                texture,
                textureMap, textureOffset,
                textureStride);

        glContext.drawMesh(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void beforeDraw() {
        if (timer.isTimeToTick()) {
            // Alternate between normal and enlarged scale
            if (scale5 == 1) {
                scale5 = 1.6f;
            } else if (scale5 == 1.6f) {
                scale5 = 1;
            } else {
                // Any scale other than exactly 1 or 1.6 falls back to 1, so successive ticks
                // alternate 1, 1.6, 1, 1.6.
                scale5 = 1;
            }
            scaleX = scaleY = scale5;
        }
    }
}
