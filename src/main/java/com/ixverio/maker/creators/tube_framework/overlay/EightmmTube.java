/*
 * Sets up a TextureOverlay numbered 516 with a null first asset and EIGHTMM_TMAP as its second,
 * adding no behaviour of its own.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class EightmmTube extends TextureOverlay
{
    EightmmTube(final RenderContext2 renderContext) {
        super(516, renderContext, null, MediaAsset.EIGHTMM_TMAP);
    }
}
