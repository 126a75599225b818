/*
 * Sets up a TextureOverlay numbered 502 with HAUNTED1_OVERLAY and HAUNTED_TMAP, then assigns
 * HAUNTED2_OVERLAY to secondaryResource once the superclass constructor has returned.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class HauntedTube extends TextureOverlay
{
    HauntedTube(final RenderContext2 renderContext) {
        super(502, renderContext, MediaAsset.HAUNTED1_OVERLAY, MediaAsset.HAUNTED_TMAP);
        super.secondaryResource = MediaAsset.HAUNTED2_OVERLAY;
    }
}
