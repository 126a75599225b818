/*
 * Configures a TexturedEffect with the eightmm_tmap drawable, passing -1 where TunnelHaunted
 * passes an overlay drawable.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class TunnelEightMm extends TexturedEffect {
    TunnelEightMm(GlContext glContext) { super(516, glContext, -1, R.drawable.eightmm_tmap); }
}
