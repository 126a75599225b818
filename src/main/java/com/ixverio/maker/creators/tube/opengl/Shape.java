/*
 * Picks fixed position and texture tables by draw mode, copies them into float buffers through
 * GlUtils and reports the vertex count and strides a draw call needs.
 */
package com.ixverio.maker.creators.tube.opengl;

import java.nio.FloatBuffer;

/**
 * A shape in clip space with its texture coordinates: x, y, z per vertex as in QuadMesh, drawn as
 * a triangle strip.
 */
public class Shape {
    /**
     * Equilateral with side 1 and centred on the origin: the base runs from x -0.5 to 0.5 at y
     * -0.2887, and the apex is at y 0.5774.
     */
    private static final float[] TRIANGLE = {0.0f, 0.577350269f, 0, -0.5f, -0.288675135f, 0, 0.5f, -0.288675135f, 0};
    private static final float[] TRIANGLE_TEX = {0.5f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    /**
     * The corner order bottom-left, bottom-right, top-left, top-right lets a triangle strip cover
     * the square with two triangles.
     */
    private static final float[] RECTANGLE = {-0.5f, -0.5f, 0, 0.5f, -0.5f, 0, -0.5f, 0.5f, 0, 0.5f, 0.5f, 0};
    private static final float[] FULL_RECTANGLE = {-1.0f, -1.0f, 0, 1.0f, -1.0f, 0, -1.0f, 1.0f, 0, 1.0f, 1.0f, 0};
    private static final float[] RECTANGLE_TEX = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    private final int vertexCount;

    public Shape(DrawMode mode) {
        float[] v;
        float[] t;
        switch (mode) {
            case TRIANGLE:
                v = TRIANGLE;
                t = TRIANGLE_TEX;
                break;
            case RECTANGLE:
                v = RECTANGLE;
                t = RECTANGLE_TEX;
                break;
            default:
                v = FULL_RECTANGLE;
                t = RECTANGLE_TEX;
                break;
        }
        vertices = GlUtils.createFloatBuffer(v);
        texCoords = GlUtils.createFloatBuffer(t);
        // There are three floats per vertex, so 9 floats give 3 vertices and 12 give 4.
        vertexCount = v.length / 3;
    }

    public FloatBuffer getVertexArray() { return vertices; }

    public FloatBuffer getTexCoordArray() { return texCoords; }

    public int getVertexCount() { return vertexCount; }

    public int getCoordsPerVertex() { return 3; }

    /**
     * This is 3 floats of 4 bytes each; the texture stride of 8 is 2 floats.
     */
    public int getVertexStride() { return 12; }

    public int getTexCoordStride() { return 8; }
}
