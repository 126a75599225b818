package com.ixverio.maker.creators.tube_framework.render;

import android.view.Surface;

import com.ixverio.maker.creators.tube.opengl.EglCore;
import com.ixverio.maker.creators.tube.opengl.GlException;

/**
 * Simple subclass of RenderContext that plugs in a Surface
 */
public class WindowSurface extends RenderContext {
    private Surface surface;
    private boolean releaseOnDestroy;

    /**
     * Instantiates a new Window surface.
     *
     * @param core             the core
     * @param surface          the surface
     * @param releaseOnDestroy whether the surface is released together with this object
     * @throws GlException the gl exception
     */
    public WindowSurface(EglCore core, Surface surface, boolean releaseOnDestroy)
            throws GlException {
        super(core);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseOnDestroy = releaseOnDestroy;
    }


    /**
     * Recreates the surface in another context.
     *
     * @param eglcoreTmp the eglcore tmp
     * @throws GlException the gl exception
     */
    public void recreate(EglCore eglcoreTmp) throws GlException {
        if (null == surface) {
            throw new GlException("not yet implemented for SurfaceTexture");
        }
        this.eglCore = eglcoreTmp;
        createWindowSurface(surface);
    }

    /**
     * Release this window surface, and the Surface too if it was requested.
     */
    public void release() {
        releaseEglSurface();
        if (null != surface) {
            if (releaseOnDestroy) {
                surface.release();
            }
            surface = null;
        }
    }

}
