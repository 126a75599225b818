package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;
import com.ixverio.maker.creators.tube.opengl.MatrixUtils;

import java.nio.FloatBuffer;

class ShadowEffect extends Effect {

    private float offsetX = 1f;
    private final FrameTimer timer = FrameTimer.ofFps(30);

    private final float[] shadowMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] translationMatrix = new float[16];

    private int valueHandle;
    private int textureHandle;
    private int mvpHandle;
    private int shadowTexture;

    ShadowEffect(GlContext glContext) {
        super(glContext, 31, 18, DrawTiming.POST_DRAW);
    }

    /**
     * Both scratch matrices are reset to identity, so nothing from the previous frame carries
     * over. tempMatrix then becomes identity times the offset translation.
     */
    private void computeShadowMatrix() {
        MatrixUtils.setIdentity(rotationMatrix);
        MatrixUtils.setIdentity(tempMatrix);

        // offset center for rotation
        MatrixUtils.setTranslation(new float[] {-offsetX, -0f, 0.0f}, translationMatrix);
        MatrixUtils.multiply(rotationMatrix, translationMatrix, tempMatrix);

        // Landscape and portrait rotate by opposite signs and divide different axes by the aspect
        // ratio. With aspect 2, landscape scales by (0.5, 2) and portrait by (1, 1).
        if (orientation.isLandscape()) {
            MatrixUtils.rotate(tempMatrix, rotationMatrix, -1.570795f);
            MatrixUtils.setScale(new float[] {1f / glContext.getAspectRatio(), 2f, 1.0f}, tempMatrix);
        } else {
            MatrixUtils.rotate(tempMatrix, rotationMatrix, 1.570795f);
            MatrixUtils.setScale(new float[] {1f, 2f / glContext.getAspectRatio(), 1.0f}, tempMatrix);
        }
        MatrixUtils.multiply(rotationMatrix, tempMatrix, shadowMatrix);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        valueHandle = GlUtils.getUniformLocation(program.programId, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.programId, "sTexture0");
        mvpHandle = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        shadowTexture = GlUtils.loadTexture(R.drawable.shadow);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount,
                     float[] texMatrix, FloatBuffer texCoordBuffer, int texCoordStride, int texCoordCount) {
        beforeDraw();
        computeMvp(mvpMatrix);
        glContext.bindVertices(program, this.mvpMatrix, mesh.vertices, vertexCount, texMatrix,
                mesh.texCoords, texCoordStride, texCoordCount);
        // Runs after beforeDraw, so the new offset is used, and before applyUniforms, which
        // uploads shadowMatrix.
        computeShadowMatrix();
        applyUniforms();
        glContext.drawElements(program, mesh.indices, mesh.indexCount);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(shadowTexture);
    }

    @Override
    protected void beforeDraw() {
        if (timer.isTimeToTick()) {
            offsetX -= 0.24f;
            // Starting from 1.2, 11 ticks bring offsetX to about -1.44. The 12th gives about
            // -1.68, which is at or below -1.5, so the value resets to 1.2 and the sweep starts
            // again.
            if (offsetX <= -1.5f) {
                offsetX = 1.2f;
            }
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniformFloat(valueHandle, 0.7f);
        // Bound to texture unit 1 with REPEAT wrapping, so coordinates pushed outside [0, 1] by
        // the offset tile the shadow instead of stretching its edge.
        GlUtils.bindTexture(1, textureHandle, shadowTexture, GlWrapMode.REPEAT);
        GlUtils.setUniformMatrix4(mvpHandle, 1, false, shadowMatrix, 0);
    }
}
