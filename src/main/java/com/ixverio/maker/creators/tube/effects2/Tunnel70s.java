/*
 * Configures a TexturedEffect with the tmap_70s drawable, passing -1 where TunnelHaunted passes an
 * overlay drawable.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class Tunnel70s extends TexturedEffect {
    Tunnel70s(GlContext glContext) { super(513, glContext, -1, R.drawable.tmap_70s); }
}
