/*
 * Wraps one EGL display, one config and one ES2 context, which may share objects with another
 * context. It makes window and pbuffer surfaces, makes them current, swaps them and stamps
 * presentation times. The constructor must succeed before any other call, a surface must be
 * current before GL drawing, and release ends it all. Every EGL failure that is checked is thrown
 * as a GlException.
 */
package com.ixverio.maker.creators.tube.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * The EGL display, config and GLES2 context, shared with sharedContext; with FLAG_RECORDABLE the
 * config can feed a video encoder's surface. Makes and destroys the window surfaces drawn into.
 */
public class EglCore {
    public static final int FLAG_RECORDABLE = 1;
    /**
     * EGL_RECORDABLE_ANDROID, an Android EGL extension attribute, which is not in EGL14.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) throws GlException {
        if (sharedContext == null) {
            // A null shared context is treated as no sharing.
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new GlException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // The major and minor EGL versions are written into slots 0 and 1 of the one array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new GlException("unable to initialize EGL14");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one matching config is requested, and the first is used.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0)) {
            throw new GlException("unable to find an RGB8888 ES2 EGL config");
        }
        config = configs[0];
        // Asks for an OpenGL ES 2 context, to match the ES2 renderable type in the config.
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, sharedContext, contextAttributes, 0);
        checkEglError("eglCreateContext");
    }

    private static void checkEglError(String op) throws GlException {
        // eglGetError reports the last EGL error on this thread, so each check must follow its
        // call directly.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new GlException(op + ": EGL error 0x" + Integer.toHexString(error));
        }
    }

    public EGLSurface createWindowSurface(Object surface) throws GlException {
        int[] attributes = {EGL14.EGL_NONE};
        // The surface argument is what eglCreateWindowSurface accepts, such as an Android Surface
        // or SurfaceTexture.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, attributes, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new GlException("surface was null");
        }
        return eglSurface;
    }

    /** A pbuffer surface of this size, to draw into without a window. */
    public EGLSurface createOffscreenSurface(int width, int height) throws GlException {
        int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(display, config, attributes, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new GlException("surface was null");
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface eglSurface) throws GlException {
        // The same surface is bound for both drawing and reading.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new GlException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        // Returns false when the swap fails, and does not throw.
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        // The time is in nanoseconds. It becomes the timestamp of the frame the next swap sends to
        // the surface, such as an encoder input.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    public int querySurface(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        // `what` is an EGL attribute such as EGL_WIDTH or EGL_HEIGHT. value[0] stays 0 if the
        // query fails.
        EGL14.eglQuerySurface(display, eglSurface, what, value, 0);
        return value[0];
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(display, eglSurface);
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound from this thread before it is destroyed. The fields are then
            // reset, so a second release skips the EGL calls.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
