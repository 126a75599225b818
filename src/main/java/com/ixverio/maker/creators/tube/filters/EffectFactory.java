/*
 * Passes a surface id to FilterFactory.create in the effects package. The explicit import takes
 * precedence over the FilterFactory of the same name in this package.
 */
package com.ixverio.maker.creators.tube.filters;

import com.ixverio.maker.creators.tube.effects.Effect;
import com.ixverio.maker.creators.tube.effects.FilterFactory;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class EffectFactory {
    private static final String TAG = EffectFactory.class.getSimpleName();

    static Effect create(int surfaceId, GlContext glContext) {
        return FilterFactory.create(surfaceId, glContext);
    }
}
