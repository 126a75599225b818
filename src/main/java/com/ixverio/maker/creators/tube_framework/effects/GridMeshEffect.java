/*
 * Builds and draws its own 4 by 4 vertex grid in place of the caller's mesh and texture buffers,
 * choosing between an upright layout and a rotated one. prepareProgram picks the layout from
 * glContext.isNormal() and stores it in geometry, so the choice is fixed until the next
 * prepareProgram call. Both builders share the same split points, texture factors and index
 * pattern; only the arrangement of positions and texture coordinates differs. draw then applies
 * the caller's transform and strides to these buffers and issues one indexed draw of 54 indices.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.MeshData;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * This effect takes full control of its geometry: it draws its own grid mesh,
 * picking the normal or the flipped layout.
 */
class GridMeshEffect extends BaseEffect {

    GridMeshEffect(RenderContext2 context) {
        super(context, 19, 17, DrawPhase.PRE_DRAW);
    }

    /**
     * Called only from prepareProgram, so a later change in isNormal() takes effect only after the
     * program is prepared again.
     */
    private MeshData selectMesh() {
        return glContext.isNormal() ? createNormalMesh() : createFlippedMesh();
    }

    private MeshData createNormalMesh() {
        // Split points map a 0..1 fraction into the -1..1 clip range: 2 * 0.6875 - 1 = 0.375 and 2
        // * 0.58 - 1 = 0.16.
        final float xpoint = 2 * 0.6875f - 1;
        final float ypoint = 2 * 0.58f - 1;
        // Texture factors work out to 0.3125 / 2 = 0.15625 for the start, (1 - 0.3125 / 0.58) / 2
        // ≈ 0.2306 for the end and (1 - 0.3125 / 0.42) / 2 ≈ 0.128 for the extra columns.
        final float startTextureXFactor = (1 - 0.6875f) / 2f;
        final float endTextureXFactor = (1 - (1 - 0.6875f) / 0.58f) / 2f;
        final float extraTextureXFactor = (1 - (1 - 0.6875f) / (1 - 0.58f)) / 2f;

        // Sixteen xyz vertices in four rows of four; rows two and three share y = ypoint and
        // columns two and three share x = xpoint, so the middle quad row and middle quad column
        // have zero area and let neighbouring quads carry different texture coordinates along the
        // same seam.
        final float[] VERTS = {
            -1f, -1f, 0f,   xpoint, -1f, 0f,    xpoint, -1f, 0f,    1f, -1f, 0f,
            -1f, ypoint, 0f,    xpoint, ypoint, 0f, xpoint, ypoint, 0f, 1f, ypoint, 0f,
            -1f, ypoint, 0f,    xpoint, ypoint, 0f, xpoint, ypoint, 0f, 1f, ypoint, 0f,
            -1f, 1f, 0f,    xpoint, 1f, 0f, xpoint, 1f, 0f, 1f, 1f, 0f
        };

        // One uv pair per vertex in the same order as VERTS; the first two columns sample the band
        // from 0.15625 to 0.84375, while the last two use the end factor in rows one and two and
        // the extra factor in rows three and four.
        final float[] TEX_VERTS = {
            startTextureXFactor, 0f,      1f - startTextureXFactor, 0f,       endTextureXFactor, 0f,      1f - endTextureXFactor, 0f,
            startTextureXFactor, 0.58f,   1f - startTextureXFactor, 0.58f,    endTextureXFactor, 1f,      1f - endTextureXFactor, 1f,
            startTextureXFactor, 0.58f,   1f - startTextureXFactor, 0.58f,  extraTextureXFactor, 0f,    1f - extraTextureXFactor, 0f,
            startTextureXFactor, 1f,      1f - startTextureXFactor, 1f, extraTextureXFactor, 1f, 1f - extraTextureXFactor, 1f
        };

        final MeshData data = new MeshData();

        data.columns = 4;
        data.rows = 4;
        // Three quad rows by three quad columns give 9 quads, each split into two triangles of 3
        // indices: 9 * 6 = 54.
        data.indexCount = 6 * 9;

        data.vertexBuffer = GlUtil.toFloatBuffer(VERTS);
        data.texCoordBuffer = GlUtil.toFloatBuffer(TEX_VERTS);

        final short[] INDEX_VALUES = new short[data.indexCount];

        int writeIndex = 0;

        final int QUAD_COLUMN_COUNT = data.columns - 1;
        final int QUAD_ROW_COUNT = data.rows - 1;

        // Time to link the quads together.
        for (int quadRow = 0; quadRow < QUAD_ROW_COUNT; ++quadRow) {
            for (int quadColumn = 0; quadColumn < QUAD_COLUMN_COUNT; ++quadColumn) {

                // Vertices are numbered row by row, so for quadRow 0, quadColumn 0 the corners are
                // 0, 1, 4 and 5, giving triangles (0, 1, 4) and (1, 4, 5); the last quad uses 10,
                // 11, 14 and 15, so every index fits in a short.
                final int topRightIndex = quadRow * data.columns + quadColumn;
                final int topLeftIndex = topRightIndex + 1;

                final int bottomRightIndex = topRightIndex + data.columns;
                final int bottomLeftIndex = bottomRightIndex + 1;

                INDEX_VALUES[writeIndex++] = (short) topRightIndex;
                INDEX_VALUES[writeIndex++] = (short) topLeftIndex;
                INDEX_VALUES[writeIndex++] = (short) bottomRightIndex;

                INDEX_VALUES[writeIndex++] = (short) topLeftIndex;
                INDEX_VALUES[writeIndex++] = (short) bottomRightIndex;
                INDEX_VALUES[writeIndex++] = (short) bottomLeftIndex;
            }
        }

        // 54 shorts take 108 bytes in a direct buffer kept in native byte order.
        data.indexBuffer = ByteBuffer.allocateDirect(INDEX_VALUES.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer()
                .put(INDEX_VALUES);
        // put leaves the position at 54; rewinding to 0 lets the draw read the indices from the
        // start.
        data.indexBuffer.position(0);

        return data;
    }

    /**
     * Same grid rotated: each upright vertex (x, y) becomes (y, -x) and each texture pair (u, v)
     * becomes (v, 1 - u), while the index pattern is unchanged.
     */
    private MeshData createFlippedMesh() {
        final float xpoint = 2 * 0.6875f - 1;
        final float ypoint = 2 * 0.58f - 1;
        final float startTextureXFactor = (1 - 0.6875f) / 2f;
        final float endTextureXFactor = (1 - (1 - 0.6875f) / 0.58f) / 2f;
        final float extraTextureXFactor = (1 - (1 - 0.6875f) / (1 - 0.58f)) / 2f;

        // Seams move to x = 0.16 and y = -0.375, keeping the same duplicated rows and columns as
        // the upright mesh.
        final float[] VERTS = {
            -1f, 1f, 0f,   -1f, -xpoint, 0f,    -1f, -xpoint, 0f,    -1f, -1f, 0f,
            ypoint, 1f, 0f,    ypoint, -xpoint, 0f, ypoint, -xpoint, 0f, ypoint, -1f, 0f,
            ypoint, 1f, 0f,    ypoint, -xpoint, 0f, ypoint, -xpoint, 0f, ypoint, -1f, 0f,
            1f, 1f, 0f,    1f, -xpoint, 0f, 1f, -xpoint, 0f, 1f, -1f, 0f
        };

        final float[] TEX_VERTS = {
            0f, 1f - startTextureXFactor,     0f, startTextureXFactor,    0f, 1f - endTextureXFactor,     0f, endTextureXFactor,
            0.58f, 1f - startTextureXFactor,  0.58f, startTextureXFactor, 1f, 1f - endTextureXFactor,    1f, endTextureXFactor,
            0.58f, 1f - startTextureXFactor,  0.58f, startTextureXFactor, 0f, 1f - extraTextureXFactor,   0f, extraTextureXFactor,
            1f, 1f - startTextureXFactor,     1f, startTextureXFactor, 1f, 1f - extraTextureXFactor,      1f, extraTextureXFactor
        };

        final MeshData data = new MeshData();

        data.columns = 4;
        data.rows = 4;
        data.indexCount = 6 * 9;

        data.vertexBuffer = GlUtil.toFloatBuffer(VERTS);
        data.texCoordBuffer = GlUtil.toFloatBuffer(TEX_VERTS);

        final short[] INDEX_VALUES = new short[data.indexCount];

        int writeIndex = 0;

        final int QUAD_COLUMN_COUNT = data.columns - 1;
        final int QUAD_ROW_COUNT = data.rows - 1;

        // Time to link the quads together.
        for (int quadRow = 0; quadRow < QUAD_ROW_COUNT; ++quadRow) {
            for (int quadColumn = 0; quadColumn < QUAD_COLUMN_COUNT; ++quadColumn) {

                final int topRightIndex = quadRow * data.columns + quadColumn;
                final int topLeftIndex = topRightIndex + 1;

                final int bottomRightIndex = topRightIndex + data.columns;
                final int bottomLeftIndex = bottomRightIndex + 1;

                INDEX_VALUES[writeIndex++] = (short) topRightIndex;
                INDEX_VALUES[writeIndex++] = (short) topLeftIndex;
                INDEX_VALUES[writeIndex++] = (short) bottomRightIndex;

                INDEX_VALUES[writeIndex++] = (short) topLeftIndex;
                INDEX_VALUES[writeIndex++] = (short) bottomRightIndex;
                INDEX_VALUES[writeIndex++] = (short) bottomLeftIndex;
            }
        }

        data.indexBuffer = ByteBuffer.allocateDirect(INDEX_VALUES.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer()
                .put(INDEX_VALUES);
        data.indexBuffer.position(0);

        return data;
    }

    @Override
    public void prepareProgram(boolean sendTimes) {
        super.prepareProgram(sendTimes);
        // Assigned after super.prepareProgram, so this mesh is what geometry holds once
        // preparation returns.
        this.geometry = selectMesh();
    }

    @Override
    public void draw(float[] transformMatrix,
                     FloatBuffer vertexData,
                     int coordsPerVertex, int vertexStride,
                     float[] textureMatrix,
                     FloatBuffer textureData,
                     int coordsPerTexture, int textureStride) {
        applyTransform(transformMatrix);

        // The caller's vertexData and textureData are not passed; the grid's own buffers, holding
        // 3 position floats and 2 texture floats per vertex, go in with the caller's strides.
        glContext.setupMesh(shaderProgram,
                modelMatrix,
                geometry.vertexBuffer,
                vertexStride,
                textureMatrix,
                geometry.texCoordBuffer,
                coordsPerTexture,
                textureStride);

        glContext.drawElements(shaderProgram, geometry.indexCount, geometry.indexBuffer);
    }
}
