/*
 * A ConvolutionFilter built with id 4, shader 3 and adjustment 1, the same values its one-argument
 * constructor sets.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;

class EdgeFilter extends ConvolutionFilter {
    EdgeFilter(GlContext targetGl) {
        super(targetGl, 4, 3, 1.f);
    }
}
