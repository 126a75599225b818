package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.Orientation;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class OrientationEffect extends Effect {

    private int orientationHandle;

    OrientationEffect(GlContext glContext) {
        super(glContext, 16, 14, DrawTiming.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        onCreated();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount,
                     float[] texMatrix, FloatBuffer texCoordBuffer, int texCoordStride, int texCoordCount) {
        computeMvp(mvpMatrix);
        glContext.bindVertices(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix,
                texCoordBuffer, texCoordStride, texCoordCount);
        applyUniforms();
        glContext.drawElements(program, mesh.indices, mesh.indexCount);
    }

    @Override
    protected void applyUniforms() {
        // By default the flag is 1 when the orientation reports real landscape and 0 otherwise.
        int orientation = 0;
        if (this.orientation.isRealLandscape()) {
            orientation = 1;
        }
        // On wide devices the landscape result is replaced. The flag is 1 only at angle 0, and it
        // is inverted whenever the inherited time is non-zero. For example, angle 0 with time 0.5
        // first gives 1, then 0.
        if (glContext.isWideDevice()) {
            int angleOrientationValue = 0;
            if (this.orientation.getAngle() == Orientation.ANGLE_0.getAngle()) {
                angleOrientationValue = 1;
            }
            if (time != 0f) {
                // flip the value once time is non-zero
                angleOrientationValue = (1 - angleOrientationValue);
            }
            orientation = angleOrientationValue;
        }
        GlUtils.setUniformInt(orientationHandle, orientation);
    }

    @Override
    protected void onCreated() {
        orientationHandle = GlUtils.getUniformLocation(program.programId, "cOrientation");
    }
}
