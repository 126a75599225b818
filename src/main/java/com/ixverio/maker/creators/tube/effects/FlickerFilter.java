/*
 * Draws the frame with a cValue uniform that switches between 1 and 0, changing on every second
 * draw call rather than on a timer.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class FlickerFilter extends Effect {

    private float flickerValue = .0f;
    private int handleFlicker, flickerState;

    FlickerFilter(GlContext targetGl) {
        super(targetGl, 36, 25, DrawTiming.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean flip) {
        super.loadProgram(flip);
        handleFlicker = GlUtils.getUniformLocation(program.handle, "cValue");
    }

    @Override
    public void draw(float[] projMatrix, FloatBuffer clipRect, int posDataLength, int width, float[] uLight, FloatBuffer texCoors, int texCoRatio, int texObjId) {
        // toggle the value every other frame
        if (flickerState == 0) {
            // Starting from 0, draws 1 to 4 send 1, 1, 0, 0 and then the pattern repeats, because
            // the value flips only while flickerState is 0.
            flickerValue = 1.0f - flickerValue;
            flickerState = 1;
        }
        else {
            flickerState = 0;
        }

        computeMvp(projMatrix);

        glContext.prepareDraw(program, mvpMatrix,
                clipRect, width,
                uLight, texCoors, texCoRatio, texObjId);

        // The uniform is set after prepareDraw, so it falls between the setup and the draw call.
        GlUtils.setUniform(handleFlicker, flickerValue);

        glContext.finishDraw(program, mesh.indexCount, mesh.indices);
    }
}
