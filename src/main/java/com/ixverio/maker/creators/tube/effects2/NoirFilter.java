/*
 * Configures a TexturedEffect with id 509, -1 in place of an overlay drawable, and the noir_tmap
 * drawable.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class NoirFilter extends TexturedEffect {

    NoirFilter(GlContext glContext) {
        super(509, glContext, -1, R.drawable.noir_tmap);
    }
}
