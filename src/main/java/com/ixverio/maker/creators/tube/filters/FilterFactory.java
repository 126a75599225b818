/*
 * Builds the filter stage that VideoRenderer draws through, by passing the flavour and
 * filter-effect ids to FlavourFactory.createFlavour.
 */
package com.ixverio.maker.creators.tube.filters;

import com.ixverio.maker.creators.tube.effects2.Effect;
import com.ixverio.maker.creators.tube.effects2.FlavourFactory;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class FilterFactory {
    static Effect create(int flavourId, int filterVideoEffect, GlContext glContext) {
        return FlavourFactory.createFlavour(flavourId, filterVideoEffect, glContext);
    }
}
