/*
 * Kernel filter pass built with the same ids, the pre-draw phase and a colorAdjust of 1, exactly
 * as KernelFilterPass's default constructor.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class EdgeDetectPass extends KernelFilterPass {
    EdgeDetectPass(RenderContext2 renderContext) {
        super(renderContext, 4, 3, 1f);
    }
}
