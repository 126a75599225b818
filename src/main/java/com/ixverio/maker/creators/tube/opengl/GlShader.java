/*
 * A single program that samples a 2D texture on unit 0. It is compiled once in the constructor
 * through GlContext.compileProgram, which throws GlException if compiling or linking fails, so a
 * GL context must be current then. The instance draw passes its program to the static draw. The
 * static draw sets the uniforms, feeds the Shape's vertex and texture arrays, draws a triangle
 * strip, then disables the attributes and unbinds the program so later draws start clean. release
 * deletes the program and its two shaders.
 */
package com.ixverio.maker.creators.tube.opengl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The program that copies a 2D texture to the surface through uMVPMatrix and uTexMatrix.
 */
public class GlShader {
    /**
     * Positions go through uMVPMatrix, and texture coordinates through uTexMatrix, of which only
     * xy is kept.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * Set to null by release. The instance draw dereferences it, so draw must not follow release.
     */
    private ShaderProgram program;

    public GlShader() {
        program = GlContext.compileProgram(new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER));
    }

    void draw(float[] mvpMatrix, float[] texMatrix, int textureId, Shape shape) {
        draw(program.programId, GLES20.GL_TEXTURE_2D, mvpMatrix, texMatrix, textureId, shape);
    }

    /**
     * Draws shape with the program (sTexture, uMVPMatrix, uTexMatrix, aPosition, aTextureCoord)
     * over the texture bound to target.
     */
    public static void draw(int id, int target, float[] mvpMatrix, float[] texMatrix, int textureId, Shape shape) {
        // The program is made current first because glUniform calls apply to the current program.
        GLES20.glUseProgram(id);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // The sampler gets 0, the unit index, not the GL_TEXTURE0 constant.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(id, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(id, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(id, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(id, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(id, "aTextureCoord");
        FloatBuffer vertices = shape.getVertexArray();
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, shape.getCoordsPerVertex(), GLES20.GL_FLOAT, false, shape.getVertexStride(), vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, shape.getTexCoordStride(), shape.getTexCoordArray());
        // Draws shape.getVertexCount() vertices as a triangle strip, so the Shape's arrays must be
        // in strip order.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, shape.getVertexCount());
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glUseProgram(0);
    }

    void release() {
        // The null check makes a second release a no-op.
        if (program != null) {
            GlContext.deleteProgram(program.programId, program.vertexShaderId, program.fragmentShaderId);
            program = null;
        }
    }
}
