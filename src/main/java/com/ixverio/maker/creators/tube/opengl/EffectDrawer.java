/*
 * Draws one cell of a grid into a GL surface, using the linked program, the external camera
 * texture and, if set, one more effect texture. The setters store the program, cell size, viewport
 * size and cell origin. setMatrices then draws with them, limiting drawing to the cell with a
 * scissor and centring the larger viewport on it. prepare clears the whole surface, and release
 * frees the program.
 */
package com.ixverio.maker.creators.tube.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws the camera texture through one effect's program into one cell of the live theme grid.
 * With no program it draws nothing.
 */
public class EffectDrawer {
    private final Shape shape;
    private LinkedProgram program;
    /**
     * -1 means no effect texture. Only ids above 0 are bound when drawing.
     */
    private int textureId = -1;
    private int effectId;
    private boolean flavour;
    private int cellWidth;
    private int cellHeight;
    private int viewportWidth;
    private int viewportHeight;
    private float scrollOffset;
    private int left;
    private int top;
    private final float[] mvpMatrix = new float[16];

    public EffectDrawer(Shape shape) {
        this.shape = shape;
    }

    public void setProgram(LinkedProgram program) { this.program = program; }

    public void setTextureId(int textureId) { this.textureId = textureId; }

    public void setEffect(int effectId, boolean flavour) {
        this.effectId = effectId;
        this.flavour = flavour;
    }

    public void setSize(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /** The size the camera picture is scaled to before the cell shows its middle. */
    public void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Clears the surface once per frame. */
    public void prepare() {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void setScrollOffset(float scrollOffset) { this.scrollOffset = scrollOffset; }

    /**
     * Only left and top are kept, as the cell's origin in GL pixel coordinates.
     */
    public void setBounds(int left, int top, int surfaceWidth, int surfaceHeight) {
        this.left = left;
        this.top = top;
    }

    /** Draws the cell: the camera picture, centred in the cell and cut to it. */
    public void setMatrices(float[] projection, float[] texMatrix, int cameraTexture) {
        // Without a program or a positive cell size, nothing is drawn and GL state is left as it
        // is.
        if (program == null || cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        int width = viewportWidth > 0 ? viewportWidth : cellWidth;
        int height = viewportHeight > 0 ? viewportHeight : cellHeight;
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(left, top, cellWidth, cellHeight);
        // The viewport is centred on the cell and the scissor cuts it to the cell. With a 400x300
        // viewport and a 200x200 cell at (100, 50), the viewport is set at (0, 0) and only
        // 100..300 by 50..250 is drawn.
        GLES20.glViewport(left - (width - cellWidth) / 2, top - (height - cellHeight) / 2, width, height);
        Matrix.setIdentityM(mvpMatrix, 0);
        // Multiplying the identity by the projection leaves mvpMatrix equal to the projection.
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, mvpMatrix, 0);

        GLES20.glUseProgram(program.programId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        GLES20.glUniform1i(program.textureLocation, 0);
        if (textureId > 0) {
            // The effect texture goes to unit 2 as sTexture0, and the camera texture goes to unit
            // 0.
            GlUtils.bindTexture(2, GLES20.glGetUniformLocation(program.programId, "sTexture0"), textureId, GlWrapMode.LINEAR);
        }
        GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(program.texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(program.positionLocation);
        GLES20.glVertexAttribPointer(program.positionLocation, shape.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                shape.getVertexStride(), shape.getVertexArray());
        GLES20.glEnableVertexAttribArray(program.texCoordLocation);
        GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false,
                shape.getTexCoordStride(), shape.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, shape.getVertexCount());
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        GLES20.glDisableVertexAttribArray(program.texCoordLocation);
        GLES20.glUseProgram(0);
        // The scissor and the program are reset, so later drawing on this surface is not cut to
        // the cell.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    public void release() {
        if (program != null) {
            program.release();
            program = null;
        }
    }
}
