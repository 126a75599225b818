/*
 * Textured effect 515 with only the sepia overlay; -1 as the tmap resource skips that texture.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class SepiaEffect extends TexturedEffect {

    SepiaEffect(GlContext renderer) {
        super(515, renderer, R.drawable.sepia_overlay, -1);
    }

}
