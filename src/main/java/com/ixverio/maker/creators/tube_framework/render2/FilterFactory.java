/*
 * Forwards a flavour id, a video effect id and the context to the overlay package's EffectFactory,
 * and returns the RenderPass it builds.
 */
package com.ixverio.maker.creators.tube_framework.render2;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.overlay.RenderPass;

class FilterFactory {

    static RenderPass create(final int flavourId, final int effect, final RenderContext2 glContext) {
        return com.ixverio.maker.creators.tube_framework.render2.overlay.EffectFactory.create(flavourId, effect, glContext);
    }
}
