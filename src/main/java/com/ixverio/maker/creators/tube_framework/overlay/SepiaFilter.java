/*
 * Sets up a TextureOverlay with pass id 506, using the SEPIA_OVERLAY and SEPIA_TMAP assets.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class SepiaFilter extends TextureOverlay {

    SepiaFilter(RenderContext2 context) {
        super(506, context, MediaAsset.SEPIA_OVERLAY, MediaAsset.SEPIA_TMAP);
    }

}
