/*
 * Alternates a shader uniform between 0 and 1. On each draw, beforeDraw first lets the frame
 * ticker decide whether to toggle phase5. The buffers are then prepared, phase5 is written into
 * cValue, and the indexed draw is issued. The uniform location has to be looked up again whenever
 * the program is reloaded.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class FlipPanel extends Effect {

    /**
     * Only ever 0 or 1, because each toggle maps it to 1 minus itself.
     */
    private float    phase5    = 0f;
    private int      cValueLocation;  // location of the cValue uniform, loaded in onCreated()
    private final FrameTimer ticker = FrameTimer.ofFps(20);

    FlipPanel( GlContext contx ) {
        super(contx, 28, 20, DrawTiming.PRE_DRAW);
    }

    @Override
    public void loadProgram( boolean force ) {
        super.loadProgram(force);
        // Runs after super.loadProgram so the lookup uses the program handle that was just loaded.
        onCreated();
    }

    @Override
    public void draw( float[] mMatrix, FloatBuffer mVertexBuffer, int coordDim, int stride1, float[] stMatrix, FloatBuffer mTexBuffer, int texDim, int stride2 ) {
        beforeDraw();
        computeMvp(mMatrix);
        glContext.prepareDraw(program, mvpMatrix, mVertexBuffer, stride1, stMatrix, mTexBuffer, texDim, stride2);
        applyUniforms();
        glContext.drawElements(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void beforeDraw() {
        if ( ticker.isTimeToTick() )
            phase5 = 1f - phase5;
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform(cValueLocation, phase5);
    }

    @Override
    protected void onCreated() {
        cValueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
    }

}
