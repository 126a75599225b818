/*
 * Pre-draw effect that replaces the default quad with a 50×50 grid whose vertices are moved along
 * their radius. Points near the centre are pulled inward and the corners are stretched outward.
 * buildMesh runs once, in the constructor. draw only applies the transform, binds the grid's own
 * vertex and texture buffers in place of the caller's, and draws the grid's indices.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.QuadMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class MeshWarpEffect extends Effect {
    MeshWarpEffect(GlContext glContext) {
        super(glContext, 19, 17, DrawTiming.PRE_DRAW);
        mesh = buildMesh();
    }

    private QuadMesh buildMesh() {
        float vertex1, vertex2;
        short counter1, counter2, counter3;
        QuadMesh retMesh = new QuadMesh();

        retMesh.columns = 50;
        retMesh.rows = 50;
        // Two triangles per grid cell: 49 × 49 cells × 6 = 14406 indices.
        retMesh.indexCount = (retMesh.columns - 1) * (retMesh.rows - 1) * 6;

        float vertexArray[] = new float[retMesh.columns * retMesh.rows * 3];
        float textureArray[] = new float[retMesh.columns * retMesh.rows * 2];
        int counter = 0;
        for (int i = 0; i < retMesh.rows; i++) {
            for (int j = 0; j < retMesh.columns; j++) {
                // Texture coordinates run from 0 to 1 across the grid; for example, column 49
                // gives 49/49 = 1 and column 0 gives 0.
                textureArray[counter++] = (float) j * 1.f / (float) (retMesh.columns - 1.f);
                textureArray[counter++] = (float) i * 1.f / (float) (retMesh.rows - 1.f);
            }
        }

        counter1 = 0;
        counter2 = 0;
        for (int i = 0; i < retMesh.rows; ++i) {
            for (int j = 0; j < retMesh.columns; ++j) {
                // Clip-space positions are the texture coordinates mapped to the range [-1, 1].
                vertexArray[counter1++] = textureArray[counter2++] * 2 - 1;
                vertexArray[counter1++] = textureArray[counter2++] * 2 - 1;
                vertexArray[counter1++] = 0;
            }
        }

        // With this offset at 0, the blend weight equals the radius itself.
        float percentPervert = 0.0f;

        counter1 = 0;
        for (int i = 0; i < retMesh.rows; ++i) {
            for (int j = 0; j < retMesh.columns; ++j) {
                vertex1 = vertexArray[counter1];
                vertex2 = vertexArray[counter1 + 1];
                float r = (float) Math.sqrt(vertex1 * vertex1 + vertex2 * vertex2);
                float a = (float) Math.atan2(vertex2, vertex1);

                if (r > 0) {
                    // blend between the linear and the sqrt-scaled radius by the distance from the centre
                    float percent = r - percentPervert;
                    // Worked values: r 0.5 gives 0.5·0.5 + 0.707·0.5·0.5 ≈ 0.427, which is pulled
                    // inward. r 1 stays at 1. A corner at r ≈ 1.414 becomes ≈ 1.793, which is
                    // pushed outward. The centre, r 0, keeps its position.
                    float ra = ((1.f - percent) * r) + (float) Math.sqrt(r) * r * percent;
                    vertex1 = (float) Math.cos(a) * ra;
                    vertex2 = ra * (float) Math.sin(a);
                }
                vertexArray[counter1] = vertex1;
                vertexArray[counter1 + 1] = vertex2;
                // counter1 is a short, so columns × rows × 3 must stay at or below 32767 if the
                // grid size changes; here 50 × 50 × 3 = 7500.
                counter1 = (short) (counter1 + 3);
            }
        }

        retMesh.vertices = GlUtils.createFloatBuffer(vertexArray);
        retMesh.texCoords = GlUtils.createFloatBuffer(textureArray);
        counter3 = 0;
        short indices[] = new short[retMesh.indexCount];
        for (int i = 0; i < (retMesh.rows - 1); i++) {
            for (int j = 0; j < (retMesh.columns - 1); j++) {
                // Cell (i, j) uses corner a = i·50 + j and b = a + 50 in the next row, so cell (0,
                // 0) gives the triangles 0, 1, 50 and 1, 50, 51. Indices are shorts, which limits
                // the grid to 32767 vertices.
                counter1 = (short) (i * retMesh.columns + j);
                counter2 = (short) (counter1 + retMesh.columns);
                indices[counter3++] = counter1;
                indices[counter3++] = (short) (counter1 + 1);
                indices[counter3++] = counter2;
                indices[counter3++] = (short) (counter1 + 1);
                indices[counter3++] = counter2;
                indices[counter3++] = (short) (counter2 + 1);
            }
        }
        ShortBuffer indicesBuffer = null;
        // A direct buffer in native byte order with two bytes per short, rewound to position 0 so
        // reads start at the first index.
        ByteBuffer tempbuf = ByteBuffer.allocateDirect(indices.length * 2);
        tempbuf.order(ByteOrder.nativeOrder());
        indicesBuffer = tempbuf.asShortBuffer();
        indicesBuffer.put(indices);
        indicesBuffer.position(0);

        retMesh.indices = indicesBuffer;

        return retMesh;
    }

    @Override
    public void draw(float[] matrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texVertexBuffer, int texCoordsPerVertex, int texVertexStride) {
        computeMvp(matrix);
        glContext.prepareDraw(program, mvpMatrix, mesh.vertices, vertexStride, texMatrix, mesh.texCoords, texCoordsPerVertex, texVertexStride);
        glContext.drawElements(program, mesh.indexCount, mesh.indices);
    }
}
