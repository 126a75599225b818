package com.ixverio.maker.creators.tube.opengl;

/**
 * The GLSL sources of a program and, once GlContext has linked it, its GL ids. handle is the
 * same id as programId.
 */
public class ShaderProgram {
    public final String vertexSource;
    public final String fragmentSource;
    public int programId;
    public int handle;
    public int vertexShaderId;
    public int fragmentShaderId;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }
}
