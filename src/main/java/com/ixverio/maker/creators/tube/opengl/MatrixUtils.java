/*
 * Offers more names for the parent class's matrix routines: every method only forwards to one of
 * them, so several names such as setScale, scale and setScaleMatrix make the same call. The forms
 * with one array pass just an output; the forms with in, out and a value pass an input too.
 */
package com.ixverio.maker.creators.tube.opengl;

/**
 * The column-major matrix maths of tube_framework's render.MatrixUtils under the names the effects
 * call.
 */
public class MatrixUtils extends com.ixverio.maker.creators.tube_framework.render.MatrixUtils {

    public static void setIdentity(float[] m) { identity(m); }

    public static void scale(float[] xyz, float[] out) { diagonal(xyz, out); }

    public static void setScale(float[] xyz, float[] out) { diagonal(xyz, out); }

    public static void setScaleMatrix(float[] xyz, float[] out) { diagonal(xyz, out); }

    public static void setTranslation(float[] xyz, float[] out) { translation(xyz, out); }

    public static void translate(float[] xyz, float[] out) { translation(xyz, out); }

    public static void setRotation(float rad, float[] out) { rotationZ(rad, out); }

    public static void setRotationZ(float rad, float[] out) { rotationZ(rad, out); }

    /**
     * Takes radians; rotate with the same arguments takes degrees and converts them, so 90 there
     * reaches rotationZ as about 1.5708.
     */
    public static void rotateZ(float rad, float[] out) { rotationZ(rad, out); }

    /** Rotation about Z by degrees, as Orientation.getRotation gives them. */
    public static void rotate(float degrees, float[] out) { rotationZ((float) Math.toRadians(degrees), out); }

    public static void rotate(float[] in, float[] out, float rad) { rotateZ(in, out, rad); }

    public static void rotateMatrix(float[] in, float[] out, float rad) { rotateZ(in, out, rad); }

    public static void applyRotation(float[] in, float[] out, float rad) { rotateZ(in, out, rad); }

    public static void translate(float[] in, float[] out, float x, float y) { translateXY(in, out, x, y); }

    public static void translateMatrix(float[] in, float[] out, float x, float y) { translateXY(in, out, x, y); }

    public static void scaleMatrix(float[] in, float[] out, float sx, float sy) { multiplyByIdentity(in, out, sx, sy); }

    /**
     * Source comes first and destination second, the order copy receives them in.
     */
    public static void copyMatrix(float[] src, float[] dst) { copy(src, dst); }
}
