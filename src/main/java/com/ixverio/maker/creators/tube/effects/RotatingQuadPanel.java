/*
 * Draws a quad built on a 4x4 vertex grid, with one mesh variant per screen rotation. The grid's
 * duplicated inner rows and columns let texture coordinates jump at two seams. loadProgram builds
 * the default mesh (upright while exporting, flipped otherwise) and, when not exporting, three
 * more meshes for 90, 270 and 180 degrees. draw picks a mesh from the exporting flag and the
 * rotation and hands that mesh's own buffers to the GL context.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.QuadMesh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class RotatingQuadPanel extends Effect {

    /**
     * Filled in loadProgram, where mesh90 gets the upright mesh; all three stay null while
     * exporting.
     */
    private QuadMesh mesh90  = null;   // mesh used at 90° rotation
    private QuadMesh mesh270 = null;   // mesh used at 270° rotation
    private QuadMesh mesh180 = null;   // mesh used at 180° rotation
    RotatingQuadPanel(GlContext contx ) {
        super(contx, 19, 17, DrawTiming.PRE_DRAW);
    }

    /**
     * Needs v to hold at least 48 floats (16 vertices times x, y, z) in row-major grid order, of
     * which only the first 48 are copied. tc needs 2 floats per vertex and is converted as given.
     */
    private QuadMesh buildMesh( float[] v, float[] tc ) {
        QuadMesh mesh = new QuadMesh();
        mesh.columns = 4;
        mesh.rows = 4;
        // 54 indices is 3 x 3 cells x 2 triangles x 3 vertices.
        mesh.indexCount = 54;

        float[] coords = new float[48];
        int i = 0;
        for ( int row = 0; row < 4; row++ )
            for ( int col = 0; col < 4; col++ ) {
                coords[i] = v[i]; i++;
                coords[i] = v[i]; i++;
                coords[i] = v[i]; i++;
            }
        mesh.vertices  = GlUtils.toFloatBuffer(coords);
        mesh.texCoords = GlUtils.toFloatBuffer(tc);

        // two triangles for each of the 3x3 cells of the 4x4 vertex grid
        short[] indices = new short[54];
        int tri = 0;
        for ( int row = 0; row < 3; row++ )
            for ( int col = 0; col < 3; col++ ) {
                // For example, row 1, col 2 gives lu 6, ru 7, ld 10 and rd 11, so the triangles
                // are (6, 7, 10) and (7, 10, 11).
                int lu = row * 4 + col;
                int ru = lu + 1, ld = lu + 4, rd = ld + 1;
                indices[tri++] = (short) lu;
                indices[tri++] = (short) ru;
                indices[tri++] = (short) ld;
                indices[tri++] = (short) ru;
                indices[tri++] = (short) ld;
                indices[tri++] = (short) rd;
            }
        // A direct buffer at 2 bytes per short (108 bytes) in native byte order, so GL reads the
        // shorts correctly.
        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        ShortBuffer indicesBuffer = dlb.asShortBuffer();
        indicesBuffer.put(indices);
        ((Buffer) indicesBuffer).position(0);
        // The position was reset to 0 just above, because put leaves it at the end and the draw
        // must read from the first index.
        mesh.indices = indicesBuffer;

        return mesh;
    }

    private QuadMesh selectMesh() {
        // Default mesh: upright while exporting, flipped for on-screen drawing.
        return glContext.isExporting() ? buildUprightMesh() : buildFlippedMesh();
    }

    private QuadMesh uprightMesh() {
        return buildUprightMesh();
    }

    // Mesh used at 180° rotation.
    private QuadMesh buildMesh180() {
        final float scale = 0.6875f;
        final float ratio = 0.58f;
        final float trimSquared = 1f - scale;
        final float vRight  = 2f * scale - 1f;
        final float vBottom = 2f * ratio - 1f;
        final float mapped1 = trimSquared / 2f;
        final float mappedTop = (1f - trimSquared / ratio) / 2f;
        final float mappedBottom = (1f - trimSquared / (1f - ratio)) / 2f;
        // Vertex rows advance along x and columns along y, transposed relative to
        // buildUprightMesh; x splits at -vBottom (-0.16) and y at vRight (0.375).
        return buildMesh(
                new float[]{
                        -1f,      -1f, 0f,   -1f,      vRight, 0f,   -1f,      vRight, 0f,   -1f,      1f, 0f,
                        -vBottom, -1f, 0f,   -vBottom, vRight, 0f,   -vBottom, vRight, 0f,   -vBottom, 1f, 0f,
                        -vBottom, -1f, 0f,   -vBottom, vRight, 0f,   -vBottom, vRight, 0f,   -vBottom, 1f, 0f,
                         1f,      -1f, 0f,    1f,      vRight, 0f,    1f,      vRight, 0f,    1f,      1f, 0f
                },
                new float[]{
                        0f, mapped1, 0f, 1f - mapped1, 0f, mappedBottom, 0f, 1f - mappedBottom,
                        1f - ratio, mapped1, 1f - ratio, 1f - mapped1, 1f, mappedBottom, 1f, 1f - mappedBottom,
                        1f - ratio, mapped1, 1f - ratio, 1f - mapped1, 0f, mappedTop, 0f, 1f - mappedTop,
                        1f, mapped1, 1f, 1f - mapped1, 1f, mappedTop, 1f, 1f - mappedTop
                }
        );
    }

    // Mesh used at 270° rotation.
    private QuadMesh buildMesh270() {
        final float scale = 0.6875f;
        final float ratio = 0.58f;
        final float trimSquared = 1f - scale;
        final float vRight  = 2f * scale - 1f;
        final float vBottom = 2f * ratio - 1f;
        final float mapped1 = trimSquared / 2f;
        final float mappedTop = (1f - trimSquared / ratio) / 2f;
        final float mappedBottom = (1f - trimSquared / (1f - ratio)) / 2f;
        // x runs from 1 down to -1 with its split at -vRight (-0.375), and y splits at -vBottom
        // (-0.16). Texture u is mirrored (1 - mapped1 first) and the v seam sits at 1 - ratio
        // (0.42).
        return buildMesh(
                new float[]{
                         1f, -1f,      0f,   -vRight, -1f,      0f,   -vRight, -1f,      0f,   -1f, -1f,      0f,
                         1f, -vBottom, 0f,   -vRight, -vBottom, 0f,   -vRight, -vBottom, 0f,   -1f, -vBottom, 0f,
                         1f, -vBottom, 0f,   -vRight, -vBottom, 0f,   -vRight, -vBottom, 0f,   -1f, -vBottom, 0f,
                         1f,  1f,      0f,   -vRight,  1f,      0f,   -vRight,  1f,      0f,   -1f,  1f,      0f
                },
                new float[]{
                        1f - mapped1, 0f, mapped1, 0f, 1f - mappedBottom, 0f, mappedBottom, 0f,
                        1f - mapped1, 1f - ratio, mapped1, 1f - ratio, 1f - mappedBottom, 1f, mappedBottom, 1f,
                        1f - mapped1, 1f - ratio, mapped1, 1f - ratio, 1f - mappedTop, 0f, mappedTop, 0f,
                        1f - mapped1, 1f, mapped1, 1f, 1f - mappedTop, 1f, mappedTop, 1f
                }
        );
    }

    private QuadMesh buildUprightMesh() {
        // With scale 0.6875 and ratio 0.58, trimSquared is 0.3125, vRight 0.375, vBottom 0.16,
        // mapped1 0.15625, mappedTop about 0.2306 and mappedBottom about 0.1280; the other three
        // builders repeat these values.
        final float scale = 0.6875f;
        final float ratio = 0.58f;
        final float trimSquared = 1f - scale;
        final float vRight  = 2f * scale - 1f;
        final float vBottom = 2f * ratio - 1f;
        final float mapped1 = trimSquared / 2f;
        final float mappedTop = (1f - trimSquared / ratio) / 2f;
        final float mappedBottom = (1f - trimSquared / (1f - ratio)) / 2f;

        // Columns sit at x -1, 0.375, 0.375, 1 and rows at y -1, 0.16, 0.16, 1. The repeated
        // values make the middle cells zero-width, so only the four corner regions have area and
        // each side of a seam carries its own texture coordinates.
        final float[] v = {
                -1f, -1f,      0f,    vRight, -1f,      0f,    vRight, -1f,      0f,    1f, -1f,      0f,
                -1f, vBottom,  0f,    vRight, vBottom,  0f,    vRight, vBottom,  0f,    1f, vBottom,  0f,
                -1f, vBottom,  0f,    vRight, vBottom,  0f,    vRight, vBottom,  0f,    1f, vBottom,  0f,
                -1f, 1f,       0f,    vRight, 1f,       0f,    vRight, 1f,       0f,    1f, 1f,       0f
        };
        // Two floats per vertex, in the same order as v. Along the bottom row, for example, the
        // left region spans u 0.15625 to 0.84375 and the right region restarts at 0.2306 and ends
        // at 0.7694.
        final float[] tc = {
                mapped1, 0f, 1f - mapped1, 0f, mappedTop, 0f, 1f - mappedTop, 0f,
                mapped1, ratio, 1f - mapped1, ratio, mappedTop, 1f, 1f - mappedTop, 1f,
                mapped1, ratio, 1f - mapped1, ratio, mappedBottom, 0f, 1f - mappedBottom, 0f,
                mapped1, 1f, 1f - mapped1, 1f, mappedBottom, 1f, 1f - mappedBottom, 1f
        };
        return buildMesh(v, tc);
    }

    private QuadMesh buildFlippedMesh() {
        final float scale = 0.6875f;
        final float ratio = 0.58f;
        final float trimSquared = 1f - scale;
        final float vRight  = 2f * scale - 1f;
        final float vBottom = 2f * ratio - 1f;
        final float mapped1 = trimSquared / 2f;
        final float mappedTop = (1f - trimSquared / ratio) / 2f;
        final float mappedBottom = (1f - trimSquared / (1f - ratio)) / 2f;

        // Each row steps y from 1 down to -1, and rows advance along x; the splits are at x 0.16
        // and y -0.375.
        final float[] v = {
                -1f,     1f,  0f,    -1f,     -vRight, 0f,    -1f,     -vRight, 0f,    -1f,     -1f, 0f,
                vBottom, 1f,  0f,    vBottom, -vRight, 0f,    vBottom, -vRight, 0f,    vBottom, -1f, 0f,
                vBottom, 1f,  0f,    vBottom, -vRight, 0f,    vBottom, -vRight, 0f,    vBottom, -1f, 0f,
                1f,      1f,  0f,    1f,      -vRight, 0f,    1f,      -vRight, 0f,    1f,      -1f, 0f
        };
        final float[] tc = {
                0f, 1f - mapped1, 0f, mapped1, 0f, 1f - mappedTop, 0f, mappedTop,
                ratio, 1f - mapped1, ratio, mapped1, 1f, 1f - mappedTop, 1f, mappedTop,
                ratio, 1f - mapped1, ratio, mapped1, 0f, 1f - mappedBottom, 0f, mappedBottom,
                1f, 1f - mapped1, 1f, mapped1, 1f, 1f - mappedBottom, 1f, mappedBottom
        };

        return buildMesh(v, tc);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        // mesh is the inherited field that draw falls back to; it is rebuilt on every load.
        mesh = selectMesh();
        if ( !glContext.isExporting() ) {
            // The per-rotation meshes are built only here, when not exporting; the exporting
            // branch of draw uses mesh alone.
            mesh90  = uprightMesh();
            mesh270 = buildMesh270();
            mesh180 = buildMesh180();
        }
    }

    @Override
    public void draw( float[] mMatrix, FloatBuffer mVertexBuffer, int coordDim, int vStride, float[] stMatrix, FloatBuffer mTexBuffer, int texDim, int tStride ) {
        computeMvp(mMatrix);

        QuadMesh drawMesh;
        if ( glContext.isExporting() ) {
            drawMesh = mesh;
        } else {
            float angle = orientation.getRotation();
            // Exact float comparison, so a rotation such as 89.9 does not select mesh90.
            if ( angle == 90f )
                drawMesh = mesh90;
            else if ( angle == 270f )
                drawMesh = mesh270;
            else if ( angle == 180f )
                drawMesh = mesh180;
            else
                drawMesh = mesh;   // any other angle uses the default mesh
        }

        // The vertex and texture buffers come from drawMesh, not from the mVertexBuffer and
        // mTexBuffer arguments; only the matrices, strides and texDim come from the caller.
        glContext.prepareDraw(program, mvpMatrix, drawMesh.vertices, vStride, stMatrix, drawMesh.texCoords, texDim, tStride);
        glContext.drawElements(program, drawMesh.indexCount, drawMesh.indices);
    }

}
