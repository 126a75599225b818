/*
 * Sets up a TextureOverlay numbered 513 with a null first asset and TMAP_70S as its second, adding
 * no behaviour of its own.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class Tmap70sTube extends TextureOverlay
{
    Tmap70sTube(final RenderContext2 renderContext) {
        super(513, renderContext, null, MediaAsset.TMAP_70S);
    }
}
