/*
 * Configures a TexturedEffect with id 512, -1 in place of an overlay drawable, and the
 * oldschool_tmap drawable.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class OldSchoolFilter extends TexturedEffect {

    OldSchoolFilter(GlContext glContext) {
        super(512, glContext, -1, R.drawable.oldschool_tmap);
    }
}
