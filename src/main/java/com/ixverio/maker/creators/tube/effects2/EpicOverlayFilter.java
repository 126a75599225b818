/*
 * Registers effect id 511 on TexturedEffect with two drawable resources; this class adds no
 * drawing logic of its own.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class EpicOverlayFilter extends TexturedEffect {
    EpicOverlayFilter(GlContext context) {
        super(511, context, R.drawable.epic_overlay, R.drawable.epic_tmap);
    }
}
