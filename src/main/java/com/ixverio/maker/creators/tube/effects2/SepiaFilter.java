package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;

/**
 * Effect 506, which uses both an overlay and a tmap drawable.
 */
class SepiaFilter extends TexturedEffect {

    SepiaFilter(GlContext glContext) {
        super(506, glContext, R.drawable.sepia_overlay, R.drawable.sepia_tmap);
    }
}
