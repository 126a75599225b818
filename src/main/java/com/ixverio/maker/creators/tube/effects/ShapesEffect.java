package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;

import java.nio.FloatBuffer;
import java.util.Random;

class ShapesEffect extends Effect {

    private final float[] shapesMatrix = new float[16];
    private final float[] spareMatrix = new float[16];

    private int horizontalValue;
    private int verticalValue;
    private final Random random = new Random();
    private final FrameTimer timer = FrameTimer.ofFps(20);

    private int horizontalHandle;
    private int verticalHandle;
    private int textureHandle;

    private int shapesTexture;

    ShapesEffect(GlContext glContext) {
        super(glContext, 37, 26, DrawTiming.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        onCreated();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount,
                     float[] texMatrix, FloatBuffer texCoordBuffer, int texCoordStride, int texCoordCount) {
        beforeDraw();
        computeMvp(mvpMatrix);
        glContext.bindVertices(program, this.mvpMatrix, mesh.vertices, vertexCount, texMatrix,
                mesh.texCoords, texCoordStride, texCoordCount);
        applyUniforms();
        glContext.drawElements(program, mesh.indices, mesh.indexCount);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(shapesTexture);
    }

    @Override
    protected void beforeDraw() {
        if (timer.isTimeToTick()) {
            // nextInt(3) gives 0, 1 or 2, and nextInt(2) gives 0 or 1. Between ticks the last pair
            // is kept and uploaded again on every frame.
            horizontalValue = random.nextInt(3);
            verticalValue = random.nextInt(2);
        }
    }

    @Override
    protected void applyUniforms() {
        // Picked as ints but sent as floats; for example, 2 becomes 2.0.
        GlUtils.setUniformFloat(horizontalHandle, (float) horizontalValue);
        GlUtils.setUniformFloat(verticalHandle, (float) verticalValue);
        // Bound to unit 1 with CLAMP_TO_EDGE, so coordinates outside [0, 1] repeat the edge texels
        // instead of tiling the texture.
        GlUtils.bindTexture(1, textureHandle, shapesTexture, GlWrapMode.CLAMP_TO_EDGE);
    }

    @Override
    protected void onCreated() {
        horizontalHandle = GlUtils.getUniformLocation(program.programId, "cValueH");
        verticalHandle = GlUtils.getUniformLocation(program.programId, "cValueV");
        textureHandle = GlUtils.getUniformLocation(program.programId, "sTexture0");
        // The texture id stored here is the one releaseProgram deletes.
        shapesTexture = GlUtils.loadTexture(R.drawable.shapes);
    }
}
