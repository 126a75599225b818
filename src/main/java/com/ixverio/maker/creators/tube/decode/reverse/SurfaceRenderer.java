package com.ixverio.maker.creators.tube.decode.reverse;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.ixverio.maker.creators.tube.opengl.DrawMode;
import com.ixverio.maker.creators.tube.opengl.EglCore;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlShader;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.ShaderProgram;
import com.ixverio.maker.creators.tube.opengl.Shape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Where the decoder draws: a SurfaceTexture over an external texture, in an EGL context of its
 * own with an offscreen surface of the output size. Per frame, prepareFrame makes that context
 * current, awaitNewFrame waits for the decoder's picture and latches it, drawFrame draws it over
 * the whole surface, and captureFrame reads it back as a Bitmap. The frame-available callback
 * comes on the creating thread's looper, or the main looper when it has none, never the waiting
 * thread.
 */
class SurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final long FRAME_TIMEOUT_MS = 500;
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final int width;
    private final int height;
    private final EglCore eglCore;
    private final EGLSurface eglSurface;
    private final ShaderProgram program;
    private final Shape shape = new Shape(DrawMode.FULL_RECTANGLE);
    private final int textureId;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final float[] texMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final ByteBuffer pixels;
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    /**
     * rotation: degrees the picture is turned by when drawn; the decoder's size reports replace it
     * (a decoder given the track's rotation turns the picture itself and reports 0).
     */
    SurfaceRenderer(int width, int height, float rotation) throws GlException {
        this.width = width;
        this.height = height;
        eglCore = new EglCore(null, 0);
        eglSurface = eglCore.createOffscreenSurface(width, height);
        eglCore.makeCurrent(eglSurface);
        program = GlContext.compileProgram(new ShaderProgram(GlShader.VERTEX_SHADER, FRAGMENT_SHADER));
        textureId = GlUtils.createExternalTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        Matrix.setRotateM(mvpMatrix, 0, rotation, 0, 0, 1);
    }

    Surface getSurface() {
        return surface;
    }

    void setFrameSize(int frameWidth, int frameHeight, int rotation) {
        surfaceTexture.setDefaultBufferSize(frameWidth, frameHeight);
        Matrix.setRotateM(mvpMatrix, 0, rotation, 0, 0, 1);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /** Makes this renderer's context current on the calling thread, which may have drawn elsewhere. */
    void prepareFrame() throws GlException {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Waits up to FRAME_TIMEOUT_MS for the decoder's next picture and latches it. False when none
     * came in time or the wait was interrupted; the texture then keeps the last picture.
     */
    boolean awaitNewFrame() {
        synchronized (frameLock) {
            long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            long left;
            while (!frameAvailable && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    Log.w(ReverseVideoWorker.TAG, "awaitNewFrame: interrupted");
                    return false;
                }
            }
            if (!frameAvailable) {
                return false;
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
        return true;
    }

    void drawFrame() {
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glViewport(0, 0, width, height);
        GlShader.draw(program.programId, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mvpMatrix, texMatrix, textureId, shape);
    }

    /**
     * The drawn picture as a new Bitmap, rows bottom-up as GL reads them; uploaded as a texture it
     * draws the right way up again.
     */
    Bitmap captureFrame() {
        pixels.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.copyPixelsFromBuffer(pixels);
        return image;
    }

    /** Frees the program, the texture, the surfaces and the EGL context, once nothing draws here. */
    void release() {
        eglCore.makeCurrent(eglSurface);
        GlContext.deleteProgram(program.programId, program.vertexShaderId, program.fragmentShaderId);
        GlUtils.deleteTexture(textureId);
        surface.release();
        surfaceTexture.release();
        eglCore.releaseSurface(eglSurface);
        eglCore.release();
    }
}
