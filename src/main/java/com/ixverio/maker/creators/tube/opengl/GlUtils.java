/*
 * Static GL ES 2.0 helpers that act on whichever GL context is current on the calling thread. The
 * image loaders decode a Bitmap from an app resource or a file, and toTexture uploads it through
 * createTexture(Bitmap) and recycles it. Any decode or upload failure becomes a GlException. The
 * uniform setters are thin aliases that all reach a few GLES20 uniform calls.
 */
package com.ixverio.maker.creators.tube.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Static GL helpers: uniforms, textures, buffers and error checks.
 */
public class GlUtils {
    private static final String TAG = GlUtils.class.getSimpleName();

    /**
     * A column-major 4x4 identity, as the GL matrix uniforms expect.
     */
    public static final float[] IDENTITY_MATRIX = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /**
     * Both aliases refer to the same array as IDENTITY_MATRIX, so writing into any of the three
     * changes every caller's identity.
     */
    public static final float[] IDENTITY = IDENTITY_MATRIX;
    public static final float[] BASE_MATRIX = IDENTITY_MATRIX;

    public static void checkError(String op) throws GlException {
        int error = GLES20.glGetError();
        // Only one error flag is read per call, so a check reports the error recorded since the
        // previous glGetError, tagged with op and the code in hex.
        if (error != GLES20.GL_NO_ERROR) {
            throw new GlException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static int getUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    /**
     * The float and int overloads are chosen by the argument's static type. setUniform(loc, 1)
     * sets an int through glUniform1i, while setUniform(loc, 1f) sets a float through glUniform1f.
     */
    public static void setUniform(int location, float value) { GLES20.glUniform1f(location, value); }

    public static void setUniform1f(int location, float value) { setUniform(location, value); }

    public static void setUniformFloat(int location, float value) { setUniform(location, value); }

    public static void setFloatUniform(int location, float value) { setUniform(location, value); }

    public static void uniform1f(int location, float value) { setUniform(location, value); }

    public static void setUniform(int location, int value) { GLES20.glUniform1i(location, value); }

    public static void setUniform1i(int location, int value) { setUniform(location, value); }

    public static void setUniformInt(int location, int value) { setUniform(location, value); }

    public static void setIntUniform(int location, int value) { setUniform(location, value); }

    public static void uniform1i(int location, int value) { setUniform(location, value); }

    public static void setUniformMatrix(int location, int count, boolean transpose, float[] m, int offset) {
        // Uploads count matrices of 16 floats each, starting at offset in m.
        GLES20.glUniformMatrix4fv(location, count, transpose, m, offset);
    }

    public static void setUniformMatrix4(int location, int count, boolean transpose, float[] m, int offset) {
        setUniformMatrix(location, count, transpose, m, offset);
    }

    public static void setUniformMatrix4fv(int location, int count, boolean transpose, float[] m, int offset) {
        setUniformMatrix(location, count, transpose, m, offset);
    }

    public static void setMatrixUniform(int location, int count, boolean transpose, float[] m, int offset) {
        setUniformMatrix(location, count, transpose, m, offset);
    }

    public static void uniformMatrix4fv(int location, int count, boolean transpose, float[] m, int offset) {
        setUniformMatrix(location, count, transpose, m, offset);
    }

    public static void setUniformArray(int location, int count, float[] values, int offset) {
        GLES20.glUniform1fv(location, count, values, offset);
    }

    public static void setUniformVec2Array(int location, int count, float[] values, int offset) {
        // Each of the count vec2 entries takes two floats, so 2 * count values are read from
        // offset.
        GLES20.glUniform2fv(location, count, values, offset);
    }

    /**
     * Binds texture to the unit and points the sampler uniform at it.
     */
    public static void bindTexture(int unit, int location, int texture, GlWrapMode mode) {
        // unit is an index added to GL_TEXTURE0. Unit 2 selects GL_TEXTURE2, and the sampler
        // uniform below receives 2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // With LINEAR the wrap parameters stay as they already were on the texture. REPEAT sets
        // repeat on both axes, and any other mode clamps to edge.
        if (mode != GlWrapMode.LINEAR) {
            int wrap = mode == GlWrapMode.REPEAT ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        }
        GLES20.glUniform1i(location, unit);
    }

    public static void deleteTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    public static void deleteTextures(int[] textures, int offset, int count) {
        GLES20.glDeleteTextures(count, textures, offset);
    }

    /** A new external texture, as a SurfaceTexture needs. */
    public static int createExternalTexture() {
        // External OES textures are the kind a SurfaceTexture writes camera or decoder frames
        // into.
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /** A new texture of this target with linear filtering and clamped edges. */
    public static int createTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // Binding the new id to target is what lets the parameter calls below apply to it; it
        // stays bound on return.
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    public static int createTexture(Bitmap bitmap) throws GlException {
        if (bitmap == null) {
            throw new GlException("no image");
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Uploads the bitmap as level 0 in its own format. Only linear filtering is set, so the
        // wrap modes stay at their GL defaults.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkError("Error, loading texture");
        return ids[0];
    }

    /** Loads a drawable of the app's resources into a new texture. */
    public static int loadTexture(int resId) throws GlException {
        return readIntFromResource(resId, DZDazzleApplication.getAppContext());
    }

    public static int loadTextureResource(int resId) throws GlException { return loadTexture(resId); }

    public static int loadImageTexture(int resId) throws GlException { return loadTexture(resId); }

    public static int loadTexture(String path) throws GlException { return readIntFromFile(path); }

    private static Bitmap decode(int resId, Context context) throws GlException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the drawable is decoded at its stored pixel size rather than scaled
        // for screen density.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap == null) {
            throw new GlException("cannot decode resource " + resId);
        }
        return bitmap;
    }

    private static Bitmap decode(String path) throws GlException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new GlException("cannot decode " + path);
        }
        return bitmap;
    }

    private static int toTexture(Bitmap bitmap) throws GlException {
        // The finally block recycles the bitmap even when the upload throws, so the bitmap cannot
        // be used after this call.
        try {
            return createTexture(bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    /** The asset image as a texture id. */
    public static int readIntFromResource(int resId, Context context) throws GlException {
        return toTexture(decode(resId, context));
    }

    public static int readIntFromFile(String path) throws GlException {
        return toTexture(decode(path));
    }

    /** The asset image's width over its height, the scale its overlay is drawn at. */
    public static float readFloatFromResource(int resId, Context context) throws GlException {
        Bitmap bitmap = decode(resId, context);
        // Width over height, for example 400x100 gives 4.0.
        return (float) bitmap.getWidth() / bitmap.getHeight();
    }

    public static float readFloatFromFile(String path) throws GlException {
        Bitmap bitmap = decode(path);
        return (float) bitmap.getWidth() / bitmap.getHeight();
    }

    /** {texture id, 1 if the image has alpha else 0}. */
    public static int[] readIntArrayFromResource(int resId, Context context) throws GlException {
        Bitmap bitmap = decode(resId, context);
        // hasAlpha is read before toTexture because toTexture recycles the bitmap.
        int alpha = bitmap.hasAlpha() ? 1 : 0;
        return new int[]{toTexture(bitmap), alpha};
    }

    public static int[] readIntArrayFromFile(String path) throws GlException {
        Bitmap bitmap = decode(path);
        int alpha = bitmap.hasAlpha() ? 1 : 0;
        return new int[]{toTexture(bitmap), alpha};
    }

    public static int readIndexFromResource(int resId, Context context) throws GlException {
        return readIntFromResource(resId, context);
    }

    public static int readIndexFromFile(String path) throws GlException {
        return readIntFromFile(path);
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        // Four bytes per float: 12 values allocate 48 bytes. The buffer is direct and in native
        // order so GL can read it in place.
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(values);
        // Rewinds so GL reads from the first value rather than from the end of the put.
        fb.position(0);
        return fb;
    }

    public static FloatBuffer toFloatBuffer(float[] values) { return createFloatBuffer(values); }

    /** Copies width x height pixels of the bound frame buffer at (x, y) into texture. */
    public static void copyFrameRegion(int texture, int x, int y, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Redefines the texture's level 0 as a width x height RGBA image copied from the currently
        // bound frame buffer, with (x, y) measured from its bottom left.
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, x, y, width, height, 0);
    }

    public static void copyFrameRect(int texture, int left, int top, int right, int bottom) {
        // Edges become a size: left 10 and right 110 give a width of 100.
        copyFrameRegion(texture, left, top, right - left, bottom - top);
    }
}
