/*
 * Scales each draw by a value that a throttled timer advances through a three-step cycle. Ticks
 * are gated by a Throttle built from frequency 25, and only every third accepted tick moves the
 * cycle on. draw applies that scale to the model transform before handing the geometry to the
 * context.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

/**
 * Pulses scaleY and scaleZ (the x and y scale) in a repeating 1.10, 1.40, 1.0 cycle.
 */
class PulseEffect extends BaseEffect {
    private float scale = 1.0f;
    private int   frameCounter, pulseStep = 0;
    private final Throttle pulseTimer = Throttle.fromFrequency(25);

    PulseEffect(RenderContext2 glContext) {
        super(glContext, 32, 15, DrawPhase.PRE_DRAW);
        frameCounter = 0;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer posBuffer, int posStride, int posBufOffset,
                     float[] texMatrix, FloatBuffer texBuffer, int texStride, int texBufOffset) {
        onPreDraw();
        applyTransform(mvpMatrix);
        glContext.draw(shaderProgram, modelMatrix, posBuffer, posBufOffset, texMatrix, texBuffer, texStride, texBufOffset);
        glContext.unbindGeometry(shaderProgram, geometry.vertexBuffer, geometry.textureBuffer);
    }

    @Override
    protected void onPreDraw() {
        if(pulseTimer.tryTick()) {
            // The cycle moves only on ticks 0, 3, 6 and so on, and the current scale is reapplied
            // unchanged in between. So tick 0 sets 1.10, tick 3 sets 1.40, tick 6 sets 1.0, and
            // tick 9 starts over at 1.10.
            if(frameCounter % 3 == 0) {
                if(pulseStep == 0) {
                    scale = 1.10f;
                    pulseStep = 1;
                }
                else if(pulseStep == 1) {
                    scale = 1.40f;
                    pulseStep = 2;
                }
                else if(pulseStep == 2) {
                    scale = 1.0f;
                    pulseStep = 0;
                } else
                    pulseStep = 0;
            }

            frameCounter++;
            // Runs on every accepted tick, not only on steps, so the x and y scale always match
            // the latest cycle value.
            scaleY = scaleZ = scale;
        }
    }
}
