/*
 * Configures a TexturedEffect with the haunted map and first overlay drawables. After the super
 * constructor has run, it sets the inherited secondaryRes to a second overlay.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class TunnelHaunted extends TexturedEffect {
    TunnelHaunted(GlContext glContext) {
        super(502, glContext, R.drawable.haunted1_overlay,
                R.drawable.haunted_tmap);
        secondaryRes = R.drawable.haunted2_overlay;
    }
}
