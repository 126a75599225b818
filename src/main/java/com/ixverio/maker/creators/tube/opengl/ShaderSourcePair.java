package com.ixverio.maker.creators.tube.opengl;

/**
 * The program of a flavour pass (ShaderSource.d/b).
 */
public class ShaderSourcePair extends ShaderProgram {

    public ShaderSourcePair(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }
}
