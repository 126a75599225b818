package com.ixverio.maker.creators.tube.filters;

import com.ixverio.maker.creators.tube.effects2.Flavour;
import com.ixverio.maker.creators.tube.effects2.FlavourFactory;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class FilterFactory {
    /**
     * Wrapper over FlavourFactory; the flavour id and video effect are passed through unchanged.
     */
    static Flavour create(int flavourId, int filterVideoEffect, GlContext glContext) {
        return FlavourFactory.createFlavour(flavourId, filterVideoEffect, glContext);
    }
}
