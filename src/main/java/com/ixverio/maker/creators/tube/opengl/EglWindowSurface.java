/*
 * Subclass of WindowSurface whose second constructor lets the window surface be built from a
 * SurfaceTexture instead of a Surface.
 */
package com.ixverio.maker.creators.tube.opengl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.ixverio.maker.creators.tube_framework.render.WindowSurface;

/**
 * A WindowSurface that can also be made on a SurfaceTexture.
 */
public class EglWindowSurface extends WindowSurface {

    public EglWindowSurface(EglCore core, Surface surface, boolean releaseSurface) throws GlException {
        super(core, surface, releaseSurface);
    }

    public EglWindowSurface(EglCore core, SurfaceTexture surfaceTexture) throws GlException {
        // The Surface is created here from the SurfaceTexture, and true is passed as
        // releaseSurface.
        super(core, new Surface(surfaceTexture), true);
    }
}
