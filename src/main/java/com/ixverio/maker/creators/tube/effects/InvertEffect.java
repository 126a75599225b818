package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class InvertEffect extends Effect {

    private int invertHandle;

    InvertEffect(GlContext glContext) {
        super(glContext, 8, 6, DrawTiming.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        invertHandle = GlUtils.getUniformLocation(program.programId, "invert");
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
        // The base uniforms are applied first, and then this effect adds its own flag.
        super.applyUniforms();
        // The value is 1 for the front camera and 0 otherwise. It is re-read every frame, so a
        // camera switch shows on the next draw.
        int v = orientation.isFrontCamera() ? 1 : 0;
        GlUtils.setUniformInt(invertHandle, v);
    }
}
