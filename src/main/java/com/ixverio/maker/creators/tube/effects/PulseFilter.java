/*
 * Scales the drawn frame up and down on a 60 fps timer by writing the inherited scaleX and scaleY
 * before the matrix is computed.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

class PulseFilter extends Effect {

    private float pulseScale = 1.0f;

    private final FrameTimer timer;

    PulseFilter(GlContext targetGl) {
        super(targetGl, 17, 15, DrawTiming.PRE_DRAW);

        this.timer = FrameTimer.ofFps(60);

        pulseScale = 1.0f;
    }

    @Override
    public void draw(float[] matrix, FloatBuffer bufVertices, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer bufTexCoords, int texCoordStride, int textureId) {
        // This runs first, so scaleX and scaleY are already updated when computeMvp builds
        // mvpMatrix.
        beforeDraw();

        // mvp matrix
        computeMvp(matrix);
        glContext.prepareDraw(program, mvpMatrix,
                bufVertices, vertexStride,
                texMatrix, bufTexCoords, texCoordStride, textureId);

        glContext.finishDraw(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void beforeDraw() {
        // grow up to 4, shrink back, then restart from 1
        if (timer.isTimeToTick()) {
            // Each tick adds 0.1. The scale follows pulseScale from 1 to about 4, then 8 -
            // pulseScale back to about 1. At 7, pulseScale resets to 1.1 and that tick leaves the
            // scale unchanged, which makes about 60 ticks per cycle.
            if (pulseScale < 4) {
                scaleX = scaleY = pulseScale;
            } else if (pulseScale < 7) {
                scaleX = scaleY = 4 - (pulseScale-4);
            } else {
                pulseScale = 1.0f;
            }
            pulseScale += .1f;
        }
    }
}
