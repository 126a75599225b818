/*
 * Queries, once per linked program, the locations of its position and texture-coordinate
 * attributes and its matrix and sampler uniforms by their GLSL names, and keeps them beside the
 * program id so drawing need not query them.
 */
package com.ixverio.maker.creators.tube.opengl;

import android.opengl.GLES20;

/**
 * A linked program with the locations EffectDrawer sets.
 */
public class LinkedProgram {
    final int programId;
    final int positionLocation;
    final int texCoordLocation;
    final int mvpMatrixLocation;
    final int texMatrixLocation;
    final int textureLocation;

    public LinkedProgram(ShaderSourcePair linked) {
        programId = linked.programId;
        // A name the program lacks or leaves unused yields -1 here instead of an error.
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "uTexMatrix");
        textureLocation = GLES20.glGetUniformLocation(programId, "sTexture");
    }

    void release() {
        GLES20.glDeleteProgram(programId);
    }
}
