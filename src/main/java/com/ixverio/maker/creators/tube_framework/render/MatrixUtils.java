/*
 * Static helpers for 4x4 float matrices stored column-major in 16-element arrays, with the
 * translation in elements 12 to 14. identity, diagonal, translation and rotationZ overwrite all 16
 * entries of an output array, and multiply combines two matrices. rotateZ, translateXY and
 * multiplyByIdentity each build a temporary matrix and multiply the input on the right by it,
 * writing the product into the output array. No method checks array length, so arrays shorter than
 * 16 throw ArrayIndexOutOfBoundsException.
 */
package com.ixverio.maker.creators.tube_framework.render;

/**
 * Collection of helpful matrixmath functions
 */
public class MatrixUtils {

    /**
     * Writes a rotation about Z by mint radians. The first column (c, s) is where the X axis
     * lands, so mint = pi/2 gives c = 0 and s = 1 and maps X onto Y.
     */
    public static void rotationZ(float mint, float[] matrixArray) {
        float c;
        float s;
        float[] m = new float[16];
        identity(m);
        c = (float) Math.cos(mint);
        s = (float) Math.sin(mint);
        m[0] = c;
        m[1] = s;
        m[2] = 0.0f;
        m[3] = 0.0f;
        m[4] = -s;
        m[5] = c;
        m[6] = 0.0f;
        m[7] = 0.0f;
        m[8] = 0.0f;
        m[9] = 0.0f;
        m[10] = 1.0f;
        m[11] = 0.0f;
        m[12] = 0.0f;
        m[13] = 0.0f;
        m[14] = 0.0f;
        m[15] = 1.0f;
        // The matrix is built in a scratch array and then copied, so matrixArray only needs 16
        // slots and is fully replaced.
        matrixArray[0] = m[0];
        matrixArray[1] = m[1];
        matrixArray[2] = m[2];
        matrixArray[3] = m[3];
        matrixArray[4] = m[4];
        matrixArray[5] = m[5];
        matrixArray[6] = m[6];
        matrixArray[7] = m[7];
        matrixArray[8] = m[8];
        matrixArray[9] = m[9];
        matrixArray[10] = m[10];
        matrixArray[11] = m[11];
        matrixArray[12] = m[12];
        matrixArray[13] = m[13];
        matrixArray[14] = m[14];
        matrixArray[15] = m[15];
    }

    /**
     * Resets all 16 entries, so it can reuse an array that holds an older matrix.
     */
    public static void identity(float[] matrix) {
        matrix[0] = 1.0f;
        matrix[1] = 0.0f;
        matrix[2] = 0.0f;
        matrix[3] = 0.0f;
        matrix[4] = 0.0f;
        matrix[5] = 1.0f;
        matrix[6] = 0.0f;
        matrix[7] = 0.0f;
        matrix[8] = 0.0f;
        matrix[9] = 0.0f;
        matrix[10] = 1.0f;
        matrix[11] = 0.0f;
        matrix[12] = 0.0f;
        matrix[13] = 0.0f;
        matrix[14] = 0.0f;
        matrix[15] = 1.0f;
    }

    /**
     * Reads only vector[0..2], and the fourth diagonal entry is always 1, so the result scales X,
     * Y and Z and leaves w unchanged. Example: {2, 3, 1} puts 2, 3 and 1 in entries 0, 5 and 10.
     */
    public static void diagonal(float[] vector, float[] matrix) {
        matrix[0] = vector[0];
        matrix[1] = 0.0f;
        matrix[2] = 0.0f;
        matrix[3] = 0.0f;
        matrix[4] = 0.0f;
        matrix[5] = vector[1];
        matrix[6] = 0.0f;
        matrix[7] = 0.0f;
        matrix[8] = 0.0f;
        matrix[9] = 0.0f;
        matrix[10] = vector[2];
        matrix[11] = 0.0f;
        matrix[12] = 0.0f;
        matrix[13] = 0.0f;
        matrix[14] = 0.0f;
        matrix[15] = 1.0f;
    }

    // Column-major product: matrix2 = dcm_matrix * matrix1, written directly into matrix2.
    public static void multiply(float[] dcm_matrix, float[] matrix1, float[] matrix2) {
        // Each entry reads a whole row of dcm_matrix and a whole column of matrix1 while earlier
        // entries of matrix2 are already written, so matrix2 must be a different array from both
        // inputs.
        matrix2[0] =
                dcm_matrix[0] * matrix1[0]
                + dcm_matrix[4] * matrix1[1]
                + dcm_matrix[8] * matrix1[2]
                + dcm_matrix[12] * matrix1[3];
        matrix2[1] =
                dcm_matrix[1] * matrix1[0]
                + dcm_matrix[5] * matrix1[1]
                + dcm_matrix[9] * matrix1[2]
                + dcm_matrix[13] * matrix1[3];
        matrix2[2] =
                dcm_matrix[2] * matrix1[0]
                + dcm_matrix[6] * matrix1[1]
                + dcm_matrix[10] * matrix1[2]
                + dcm_matrix[14] * matrix1[3];
        matrix2[3] =
                dcm_matrix[3] * matrix1[0]
                + dcm_matrix[7] * matrix1[1]
                + dcm_matrix[11] * matrix1[2]
                + dcm_matrix[15] * matrix1[3];
        matrix2[4] =
                dcm_matrix[0] * matrix1[4]
                + dcm_matrix[4] * matrix1[5]
                + dcm_matrix[8] * matrix1[6]
                + dcm_matrix[12] * matrix1[7];
        matrix2[5] =
                dcm_matrix[1] * matrix1[4]
                + dcm_matrix[5] * matrix1[5]
                + dcm_matrix[9] * matrix1[6]
                + dcm_matrix[13] * matrix1[7];
        matrix2[6] =
                dcm_matrix[2] * matrix1[4]
                + dcm_matrix[6] * matrix1[5]
                + dcm_matrix[10] * matrix1[6]
                + dcm_matrix[14] * matrix1[7];
        matrix2[7] =
                dcm_matrix[3] * matrix1[4]
                + dcm_matrix[7] * matrix1[5]
                + dcm_matrix[11] * matrix1[6]
                + dcm_matrix[15] * matrix1[7];
        matrix2[8] =
                dcm_matrix[0] * matrix1[8]
                + dcm_matrix[4] * matrix1[9]
                + dcm_matrix[8] * matrix1[10]
                + dcm_matrix[12] * matrix1[11];
        matrix2[9] =
                dcm_matrix[1] * matrix1[8]
                + dcm_matrix[5] * matrix1[9]
                + dcm_matrix[9] * matrix1[10]
                + dcm_matrix[13] * matrix1[11];
        matrix2[10] =
                dcm_matrix[2] * matrix1[8]
                + dcm_matrix[6] * matrix1[9]
                + dcm_matrix[10] * matrix1[10]
                + dcm_matrix[14] * matrix1[11];
        matrix2[11] =
                dcm_matrix[3] * matrix1[8]
                + dcm_matrix[7] * matrix1[9]
                + dcm_matrix[11] * matrix1[10]
                + dcm_matrix[15] * matrix1[11];
        matrix2[12] =
                dcm_matrix[0] * matrix1[12]
                + dcm_matrix[4] * matrix1[13]
                + dcm_matrix[8] * matrix1[14]
                + dcm_matrix[12] * matrix1[15];
        matrix2[13] =
                dcm_matrix[1] * matrix1[12]
                + dcm_matrix[5] * matrix1[13]
                + dcm_matrix[9] * matrix1[14]
                + dcm_matrix[13] * matrix1[15];
        matrix2[14] =
                dcm_matrix[2] * matrix1[12]
                + dcm_matrix[6] * matrix1[13]
                + dcm_matrix[10] * matrix1[14]
                + dcm_matrix[14] * matrix1[15];
        matrix2[15] =
                dcm_matrix[3] * matrix1[12]
                + dcm_matrix[7] * matrix1[13]
                + dcm_matrix[11] * matrix1[14]
                + dcm_matrix[15] * matrix1[15];
    }

    /**
     * Returns dest = matrix * Rz(mint); applied to a column vector, the rotation acts first and
     * matrix after. dest must not be the same array as matrix.
     */
    public static float[] rotateZ(float[] matrix, float[] dest, float mint) {
        float[] m = new float[16];
        rotationZ(mint, m);
        multiply(matrix, m, dest);
        return dest;
    }

    /**
     * Translates by the negated offsets: trans_x = 2 and trans_y = 3 put -2 and -3 in elements 12
     * and 13, so the result is matrix times a shift of (-2, -3, 0).
     */
    public static float[] translateXY(float[] matrix, float[] dest,
                                      float trans_x, float trans_y) {
        float[] m = new float[16];
        float[] v = new float[3];
        v[0] = -trans_x;
        v[1] = -trans_y;
        v[2] = 0.0f;
        identity(m);
        translation(v, m);
        multiply(matrix, m, dest);
        return dest;
    }

    /**
     * Same as identity except for elements 12 to 14, which take vector[0..2] as the translation
     * column.
     */
    public static void translation(float[] vector, float[] matrix) {
        matrix[0] = 1.0f;
        matrix[1] = 0.0f;
        matrix[2] = 0.0f;
        matrix[3] = 0.0f;
        matrix[4] = 0.0f;
        matrix[5] = 1.0f;
        matrix[6] = 0.0f;
        matrix[7] = 0.0f;
        matrix[8] = 0.0f;
        matrix[9] = 0.0f;
        matrix[10] = 1.0f;
        matrix[11] = 0.0f;
        matrix[12] = vector[0];
        matrix[13] = vector[1];
        matrix[14] = vector[2];
        matrix[15] = 1.0f;
    }

    /**
     * Computes matrix = dcm_matrix * diag(scale_x, scale_y, 1, 1). This multiplies the first
     * column of dcm_matrix by scale_x and the second by scale_y and copies the other two
     * unchanged; scale_x = 2, for example, doubles entries 0 to 3.
     */
    public static void multiplyByIdentity(float[] dcm_matrix, float[] matrix, float scale_x,
                                          float scale_y) {
        float[] m = new float[16];
        diagonal(new float[]{scale_x, scale_y, 1.0f}, m);
        multiply(dcm_matrix, m, matrix);
    }

    /**
     * Copies exactly 16 floats, so both arrays need at least 16 elements; any further entries in
     * dest keep their old values.
     */
    public static void copy(float[] dcm_matrix, float[] dest) {
        System.arraycopy(dcm_matrix, 0, dest, 0, 16);
    }

}
