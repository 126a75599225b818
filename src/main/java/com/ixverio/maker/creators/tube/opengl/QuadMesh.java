/*
 * Builds a single quad mesh: four vertices in clip space from -1 to 1, texture coordinates from 0
 * to 1, and six indices forming two triangles. The indices go into a direct native-order buffer
 * and the float arrays through GlUtils. columns and rows hold the vertex count per side, so both
 * are 2.
 */
package com.ixverio.maker.creators.tube.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class QuadMesh {

    public int columns = 0, rows = 0;
    public int indexCount = 0;
    public ShortBuffer indices;
    public FloatBuffer vertices;
    public FloatBuffer texCoords;

    public static QuadMesh createQuad() {
        int columns = 1;
        int rows = 1;
        short[] indices = new short[columns * rows * 6];

        int r = 0, c = 0;
        int i = 0, v;
        for (r = 0; r < rows; r++) {
            for (c = 0; c < columns; c++) {
                // With one row and one column v is 0, giving indices 0,1,2 (bottom left, bottom
                // right, top left) and 1,2,3 (bottom right, top left, top right).
                v = (r * 2) + c;
                indices[i++] = (short) (v + 0);
                indices[i++] = (short) (v + 1);
                indices[i++] = (short) (v + 2);
                indices[i++] = (short) (v + 1);
                indices[i++] = (short) (v + 2);
                indices[i++] = (short) (v + 3);
            }
        }

        // Two bytes per short, in native byte order as GL reads it; the position is reset so
        // reading starts at the first index.
        ByteBuffer ib = ByteBuffer.allocateDirect(indices.length * 2);
        ib.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = ib.asShortBuffer();
        shortBuffer.put(indices);
        shortBuffer.position(0);

        float[] vertices = new float[] { -1, -1,  0,  1, -1, 0,
                -1, 1,  0,  1, 1,  0 };
        // Each pair matches the vertex in the same slot, so (0,0) sits at (-1,-1) and (1,1) at
        // (1,1).
        float[] texCoords = new float[] { 0, 0, 1, 0,
                0, 1,
                1, 1 };

        FloatBuffer vb = GlUtils.createFloatBuffer(vertices);
        FloatBuffer tb = GlUtils.createFloatBuffer(texCoords);
        QuadMesh mesh = new QuadMesh();
        mesh.columns = columns + 1;
        mesh.rows = rows + 1;
        mesh.indexCount = indices.length;
        mesh.indices = shortBuffer;
        mesh.vertices = vb;
        mesh.texCoords = tb;
        return mesh;
    }

}
