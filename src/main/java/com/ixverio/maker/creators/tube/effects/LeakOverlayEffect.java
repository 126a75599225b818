/*
 * Post-draw effect that blends a drawable texture over the frame with a new random strength on
 * every draw. draw runs beforeDraw for the strength and then computeMvp. It then calls prepareDraw
 * with the effect's own mesh instead of the caller's buffers, builds the overlay matrix from the
 * current orientation and sets three uniforms before drawElements. loadProgram must run first,
 * because it finds the uniform locations and loads the texture that releaseProgram later deletes.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;
import com.ixverio.maker.creators.tube.opengl.MatrixUtils;

import java.nio.FloatBuffer;

class LeakOverlayEffect extends Effect {
    private final float[] overlayMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    private int cValueHandle;
    private int textureHandle;
    private int mvpHandle;
    private int leakTextureId;
    private float randomValue;

    LeakOverlayEffect(GlContext glContext) {
        super(glContext, 34, 18, DrawTiming.POST_DRAW);

        // This value is replaced by beforeDraw at the start of every draw.
        randomValue = 1.0f;
    }

    @Override
    protected void beforeDraw() {
        // Math.random returns a value in [0, 1), so the strength falls in [0.2, 1.0); a draw of
        // 0.5 gives 0.2 + 0.4 = 0.6.
        randomValue = (float) Math.random();
        randomValue = 0.2f + (randomValue * 0.8f);
    }

    /**
     * orientation must be set first, or isLandscape is called on null. In landscape the overlay
     * turns by -π/2 and x is divided by the aspect ratio. In portrait it turns by +π/2 and y is
     * divided instead.
     */
    private void computeOverlayMatrix() {
        MatrixUtils.setIdentity(baseMatrix);
        MatrixUtils.setIdentity(rotationMatrix);

        if (orientation.isLandscape()) {
            MatrixUtils.rotate(rotationMatrix, baseMatrix, -1.570795f);
            MatrixUtils.scale(new float[]{1.0f / glContext.getAspectRatio(), 1.0f, 1.0f}, rotationMatrix);
        } else {
            MatrixUtils.rotate(rotationMatrix, baseMatrix, 1.570795f);
            MatrixUtils.scale(new float[]{1.0f, 1.0f / glContext.getAspectRatio(), 1.0f}, rotationMatrix);
        }
        MatrixUtils.multiply(baseMatrix, rotationMatrix, overlayMatrix);
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(cValueHandle, randomValue);
        GlUtils.bindTexture(1, textureHandle, leakTextureId, GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix4fv(mvpHandle, 1, false, overlayMatrix, 0);
    }

    @Override
    public void loadProgram(boolean isTexExternal) {
        super.loadProgram(isTexExternal);
        cValueHandle = GlUtils.getUniformLocation(program.programId, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.programId, "sTexture0");
        mvpHandle = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        leakTextureId = GlUtils.loadTexture(R.drawable.leak_add_blend);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texVertexBuffer, int texCoordsPerVertex, int texVertexStride) {
        beforeDraw();
        computeMvp(matrix);
        glContext.prepareDraw(program, mvpMatrix, mesh.vertices, vertexStride, texMatrix, mesh.texCoords, texCoordsPerVertex, texVertexStride);
        computeOverlayMatrix();
        applyUniforms();
        glContext.drawElements(program, mesh.indexCount, mesh.indices);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(leakTextureId);
    }
}
