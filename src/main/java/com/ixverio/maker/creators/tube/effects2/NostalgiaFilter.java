/*
 * Configures a TexturedEffect with id 503 and both the nostalgia_overlay and nostalgia_tmap
 * drawables.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class NostalgiaFilter extends TexturedEffect {

    NostalgiaFilter(GlContext glContext) {
        super(503, glContext, R.drawable.nostalgia_overlay, R.drawable.nostalgia_tmap);
    }
}
