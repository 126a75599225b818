/*
 * Builds a 50 by 50 vertex grid whose positions are pulled radially around the centre, then draws
 * the texture across it with undistorted texture coordinates, which produces the warp. The grid is
 * built once in the constructor and replaces the default mesh. draw ignores the caller's vertex
 * and texture buffers and uses the mesh's own, keeping only the caller's strides and texture
 * offset.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.MeshData;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class GridWarpEffect extends BaseEffect
{

    GridWarpEffect(RenderContext2 glContext)
    {
        super(glContext, 19, 17, DrawPhase.PRE_DRAW);
        geometry = buildGrid();
    }

    private MeshData buildGrid()
    {
        MeshData mesh = new MeshData();

        mesh.columns = 50;
        mesh.rows = 50;
        // Two triangles per cell over 49 by 49 cells gives 49 * 49 * 6 = 14406 indices, which
        // matches the index array filled below.
        mesh.indexCount = 14406;

        // 2500 vertices: three floats each for positions (7500) and two each for texture
        // coordinates (5000).
        float[] vertices = new float[7500];
        float[] texCoords = new float[5000];

        // texture coordinates
        //  generating 0.0 to 1.0 for rows * columns
        int i = 0;

        for(int y = 0; y < mesh.rows; y++)
            for(int x = 0; x < mesh.columns; x++)
            {
                // Dividing by columns - 1 makes the last column land exactly on 1.0, because x =
                // 49 gives 49 / 49.
                texCoords[i++] = x * 1.0f / (mesh.columns - 1);
                texCoords[i++] = y * 1.0f / (mesh.rows - 1);
            }

        // vertex values generated from texCoords
        i = 0;
        int j = 0;
        for(int y = 0; y < mesh.rows; y++)
            for(int x = 0; x < mesh.columns; x++)
            {
                // Maps 0..1 to clip space -1..1, so a texture coordinate of 0.0 becomes -1 and 1.0
                // becomes 1.
                vertices[j++] = texCoords[i++] * 2 - 1; // x
                vertices[j++] = texCoords[i++] * 2 - 1; // y
                vertices[j++] = 0; // z
            }

        // radial warp of each vertex around the centre
        i = j = 0;
        float r, t;
        for(int y = 0; y < mesh.rows; y++)
            for(int x = 0; x < mesh.columns; x++)
            {
                float x_val = vertices[j];
                float y_val = vertices[j+1];
                r = (float) Math.sqrt(x_val * x_val + y_val * y_val);
                t = (float) Math.atan2(y_val, x_val);
                // Skipping r = 0 avoids a point whose angle is undefined; with an even grid size,
                // no vertex sits exactly at the centre anyway.
                if(r > 0)
                {

                    final float a = 0.0f;
                    float weight = r - a;

                    // With weight equal to r, this is r - r^2 + r^2 * sqrt(r). So r = 0.5 becomes
                    // about 0.427, r = 1 stays 1, and a corner at about 1.414 moves out to about
                    // 1.793: the middle is compressed and the edges are stretched.
                    r = (1 - weight) * r + (float) Math.sqrt(r) * r * weight;

                    x_val = (float)Math.cos(t)*r;
                    y_val = r*(float)Math.sin(t);
                    vertices[j] = x_val;
                    vertices[j+1] = y_val;
                }

                j += 3;
            }

        mesh.vertices = GlUtil.createFloatBuffer(vertices);
        mesh.texCoords = GlUtil.createFloatBuffer(texCoords);

        // triangle indices
        i = 0;
        short[] indices = new short[14406];
        for(int y = 0; y < 49; y++)
            for(int x = 0; x < 49; x++)
            {
                // Row-major vertex index. The cell at x = 0, y = 0 yields triangles 0, 1, 50 and
                // 1, 50, 51, and the highest index, 2499, fits in a short.
                int base = y * 50 + x;
                int offset1 = base + 1;
                int offset2 = base + 50;

                indices[i++] = (short)base;
                indices[i++] = (short)offset1;
                indices[i++] = (short)offset2;

                indices[i++] = (short)offset1;
                indices[i++] = (short)offset2;
                indices[i++] = (short)(offset2 + 1);
            }

        // copy to index buffer (short)
        ByteBuffer buf = ByteBuffer.allocateDirect(indices.length * 2);
        // Native byte order is set before the short view is made, so GL reads the indices
        // correctly; the position is then reset to 0 so reading starts at the first index.
        buf.order(ByteOrder.nativeOrder());

        ShortBuffer shorts = buf.asShortBuffer();
        shorts.put(indices);
        ((Buffer) shorts).position(0);

        mesh.indices = shorts;

        return mesh;
    }

    @Override
    public void draw(float[] transformMatrix, FloatBuffer vertexData, int vertexOffset, int vertexStride, float[] texTransformMatrix, FloatBuffer texCoordinateData, int texCoordOffset, int texCoordStride)
    {
        applyTransform(transformMatrix);
        glContext.draw(
                shaderProgram,
                modelMatrix,
                geometry.vertices, vertexStride,
                texTransformMatrix,
                geometry.texCoords, texCoordOffset, texCoordStride
        );
        glContext.unbind(shaderProgram, geometry.indexCount, geometry.indices);
    }
}
