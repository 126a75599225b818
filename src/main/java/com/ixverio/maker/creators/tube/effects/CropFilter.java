/*
 * Copies a crop rectangle of the current frame into its own texture and draws with that texture
 * bound as a second sampler. loadProgram looks up the uniforms, creates the texture and reads the
 * crop rect from glContext. Each draw re-reads the rect only when glContext reports a change, and
 * releaseProgram deletes the texture.
 */
package com.ixverio.maker.creators.tube.effects;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;

import java.nio.FloatBuffer;

class CropFilter extends Effect {

    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG3 = CropFilter.class.getSimpleName();

    private int valueHandle, textureHandle, mvpHandle;
    private int cropTexture;

    private final float[] identity = new float[16];

    int cropWidth = 0, cropHeight = 0, cropLeft = 0, cropTop = 0;
    private int offsetLeft = 0, offsetTop = 0;

    CropFilter(GlContext targetGl) {
        super(targetGl, 15, 18, DrawTiming.PRE_DRAW);
    }

    private void measureCrop() {
        Rect r = glContext.getCropRect();

        cropWidth = r.width();
        cropHeight = r.height();
        cropLeft = r.left; cropTop = r.top;
        // Clearing the flag here means draw re-measures only after the next change.
        glContext.clearCropChanged();

        // These hold how far the rect reaches past the left or top edge, as a positive number,
        // e.g. left -30 gives offsetLeft 30; they are 0 when the rect is inside.
        offsetLeft = cropLeft < 0 ? -cropLeft : 0;
        offsetTop = cropTop < 0 ? -cropTop : 0;
    }

    @Override
    public void loadProgram(boolean flip) {
        super.loadProgram(flip);

        valueHandle = GlUtils.getUniformLocation(program.handle, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.handle, "sTexture0");
        mvpHandle = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");

        cropTexture = GlContext.createTexture();

        Matrix.setIdentityM(identity, 0);

        measureCrop();
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(cropTexture);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer bufVertices, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer bufTexCoords, int texCoordStride, int textureId) {
        computeMvp(matrix);

        // Unlike the other filters, this passes the caller's matrix instead of mvpMatrix.
        glContext.prepareDraw(program, matrix,
                bufVertices, vertexStride,
                texMatrix, bufTexCoords, texCoordStride, textureId);

        GlUtils.setUniform(valueHandle, .59f);
        GlUtils.bindTexture(1, textureHandle, cropTexture, GlWrapMode.CLAMP_TO_EDGE);

        // same transform without the translation part
        float [] altTrans = texMatrix.clone();
        // android.opengl.Matrix is column-major, so indices 12 and 13 hold the x and y
        // translation; z at index 14 is kept.
        altTrans[13] = 0;
        altTrans[12] = 0;

        GlUtils.setUniformMatrix(mvpHandle, 1, false, altTrans, 0);

        // The rect is re-measured before copying, so the copy uses the latest rect and not the one
        // read in loadProgram.
        if (glContext.isCropChanged())
            measureCrop();

        // When the rect reaches past the left or top edge, the viewport and the copied region are
        // trimmed by the overhang. For example, width 400 and left -30 give a 370-wide viewport
        // and a copy starting at x 30.
        if (cropLeft < 0 || cropTop < 0) {
            glContext.setViewportSize(cropWidth - offsetLeft, cropHeight - offsetTop);
            glContext.setViewportOffset(cropLeft, cropTop, false);

            GlUtils.copyFrameRegion(cropTexture,
                    offsetLeft, offsetTop,
                    cropWidth - offsetLeft, cropHeight - offsetTop);
        } else {
            // This call takes corners rather than a size: left 10 and width 400 give the span 10
            // to 410.
            GlUtils.copyFrameRect(cropTexture,
                    cropLeft, cropTop,
                    cropWidth + cropLeft, cropHeight + cropTop);
        }

        glContext.finishDraw(program, mesh.indexCount, mesh.indices);
    }
}
