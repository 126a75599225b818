package com.ixverio.maker.creators.tube.decode.reverse;

import android.view.Surface;

import com.ixverio.maker.creators.tube.opengl.EglCore;
import com.ixverio.maker.creators.tube.opengl.EglWindowSurface;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlFrameDrawer;
import com.ixverio.maker.creators.tube.opengl.GlShader;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

/**
 * The encoder's input surface as a GL target: a recordable EGL context of its own with a window
 * surface over the encoder's Surface. Each frame is a 2D texture drawn over width x height, turned
 * by rotation degrees, stamped with its time and swapped to the encoder.
 */
class EncoderSink {
    private final EglCore eglCore;
    private final EglWindowSurface windowSurface;
    private final GlFrameDrawer drawer;
    private final int width;
    private final int height;
    private final int rotation;

    EncoderSink(Surface surface, int width, int height, int rotation) throws GlException {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        windowSurface = new EglWindowSurface(eglCore, surface, true);
        windowSurface.makeCurrent();
        drawer = new GlFrameDrawer(new GlShader());
    }

    void makeCurrent() throws GlException {
        windowSurface.makeCurrent();
    }

    void drawTexture(int textureId) {
        drawer.setOutputViewport(0, 0, width, height);
        drawer.drawRotated(textureId, GlUtils.IDENTITY_MATRIX, rotation);
    }

    /** nsecs: the frame's time in nanoseconds. */
    void setPresentationTime(long nsecs) {
        windowSurface.setPresentationTime(nsecs);
    }

    void swapBuffers() {
        windowSurface.swapBuffers();
    }

    /** Frees the program, the window surface and the EGL context. */
    void release() {
        windowSurface.makeCurrent();
        drawer.release(true);
        windowSurface.release();
        eglCore.release();
    }
}
