/*
 * Animates a uniform scale pulse that runs before the main draw. A 25 fps ticker drives a
 * three-state cycle in beforeDraw, which writes the result into scaleX and scaleY. draw runs that
 * step, builds the MVP and then issues the draw calls.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;

import java.nio.FloatBuffer;

class PulseScale extends Effect {
    private float scale3 = 1.0f;
    private int frameCount = 0;
    private int phase3 = 0;
    /**
     * Keeps the pulse rate at 25 steps per second however often draw is called.
     */
    private final FrameTimer pulseTicker = FrameTimer.ofFps(25);

    PulseScale(GlContext glContext) {
        super(glContext, 32, 15, DrawTiming.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer source, int srcTarget, int srcTexture, float[] renderMvp, FloatBuffer target, int dstTarget, int dstTexture) {
        // Runs before computeMvp so the matrix picks up the scale chosen on this tick.
        this.beforeDraw();
        this.computeMvp(mvp);
        this.glContext.draw(program, mvpMatrix, source, srcTexture, renderMvp, target, dstTarget, dstTexture);
        this.glContext.drawIndexed(this.program, this.mesh.indexCount, this.mesh.indices);
    }

    // Cycles the scale 1.1 -> 1.4 -> 1.0 every third tick.
    @Override
    protected void beforeDraw() {
        if (this.pulseTicker.isTimeToTick()) {
            // Example: ticks 0 to 2 hold 1.1, ticks 3 to 5 hold 1.4, ticks 6 to 8 hold 1.0, and
            // tick 9 returns to 1.1, so one full cycle takes nine ticks, about 0.36 s at 25 fps.
            if (this.frameCount % 3 == 0) {
                if (this.phase3 == 0) {
                    this.scale3 = 1.1f;
                    this.phase3 = 1;
                } else if (this.phase3 == 1) {
                    this.scale3 = 1.4f;
                    this.phase3 = 2;
                } else if (this.phase3 == 2) {
                    this.phase3 = 0;
                    this.scale3 = 1;
                } else {
                    // Any unexpected phase value is forced back to 0 without changing the scale.
                    this.phase3 = 0;
                }
            }

            this.frameCount++;
            // Assigned on every tick, including the ticks where scale3 has not changed.
            this.scaleX = this.scaleY = this.scale3;
        }
    }
}
