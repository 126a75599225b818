/*
 * Forwards creation of a BaseEffect for a filter id to the factory of the same simple name in the
 * effects subpackage. The fully qualified name keeps it apart from this class's own name.
 */
package com.ixverio.maker.creators.tube_framework.render2;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.effects.BaseEffect;

class EffectFactory {
    private static final String TAG = EffectFactory.class.getSimpleName();


    static BaseEffect create(
            final int filterId,
            final RenderContext2 glContext
    )
    {
        return com.ixverio.maker.creators.tube_framework.render2.effects.EffectFactory.create(filterId, glContext);
    }
}
