/*
 * Draws its mesh with two shader uniforms: a jitter amount that drifts randomly and a 0/1
 * orientation flag. Each draw computes the MVP matrix and prepares the buffers. applyUniforms then
 * advances the random walk when the ticker fires and uploads both values before the indexed draw.
 * Uniform locations are fetched in onCreated, which loadProgram reruns after every reload.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class JitterPanel extends Effect {

    /**
     * Starts inside the [-0.2, 0.2] range that updateJitter clamps to.
     */
    private float    jitterAmount = -0.1f;
    private int      jitterLocation;      // location of the JitterAmount uniform, loaded in onCreated()
    private int      orientationLocation;
    private final FrameTimer ticker = FrameTimer.ofFps(20);

    JitterPanel( GlContext contx ) {
        super(contx, 10, 8, DrawTiming.PRE_DRAW);
    }

    // Orientation flag for the shader: 1 in landscape, 0 otherwise;
    // inverted while exporting at time zero.
    private int computeOrientation() {
        int value = orientation.isLandscape() ? 1 : 0;
        // The check needs time to equal exactly 0f, and 1 - value only swaps 1 and 0, so the flag
        // stays 0 or 1.
        if ( glContext.isExporting() && time == 0f )
            value = 1 - value;
        return value;
    }

    // Random walk of the jitter amount, clamped to [-0.2, 0.2].
    private void updateJitter() {
        if ( ticker.isTimeToTick() ) {
            // Math.random() * 5 - 2.5 lies in [-2.5, 2.5), so each step moves the amount by less
            // than 0.025. For example, 0.19 plus a step of 0.02 gives 0.21, which the next line
            // clamps to 0.2.
            jitterAmount = (float) ( jitterAmount + (float)( Math.random() * 5 - 2.5 ) / 100.0 );
            if ( jitterAmount > 0.2f ) jitterAmount = 0.2f;
            if ( jitterAmount < -0.2f ) jitterAmount = -0.2f;
        }
    }

    @Override
    public void loadProgram( boolean force ) {
        super.loadProgram(force);
        onCreated();
    }

    @Override
    public void draw( float[] mMatrix, FloatBuffer mVertexBuffer, int coordDim, int stride1, float[] stMatrix, FloatBuffer mTexBuffer, int texDim, int stride2 ) {
        computeMvp(mMatrix);
        glContext.prepareDraw(program, mvpMatrix, mVertexBuffer, stride1, stMatrix, mTexBuffer, texDim, stride2);
        applyUniforms();
        glContext.drawElements(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void applyUniforms() {
        updateJitter();
        GlUtils.setUniform(jitterLocation, jitterAmount );
        GlUtils.setUniform(orientationLocation, computeOrientation() );
    }

    @Override
    protected void onCreated() {
        jitterLocation      = GlUtils.getUniformLocation(program.handle, "JitterAmount");
        orientationLocation = GlUtils.getUniformLocation(program.handle, "cOrientation");
    }

}
