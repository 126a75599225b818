/*
 * Holds one EGL surface on an EglCore and routes each surface operation through that core.
 * createWindowSurface must come first, and only once until releaseEglSurface sets the field back
 * to EGL_NO_SURFACE. makeCurrent, swapBuffers, the size queries and setPresentationTime all act on
 * whatever surface the field holds.
 */
package com.ixverio.maker.creators.tube_framework.render;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import com.ixverio.maker.creators.tube.opengl.EglCore;
import com.ixverio.maker.creators.tube.opengl.GlException;

/**
 * An EGL surface of an EglCore: made current, swapped and time-stamped.
 */
public abstract class RenderContext {
    protected EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    protected RenderContext(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createWindowSurface(Object surface) throws GlException {
        // A second call without releasing first throws, so this context never drops an earlier
        // surface.
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public int getWidth() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        // The reset lets createWindowSurface run again for a new window.
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    public void makeCurrent() throws GlException {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    /** nsecs is the frame's time in nanoseconds. */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }
}
