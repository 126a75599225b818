/*
 * Sets up a TextureOverlay with pass id 503, using both the NOSTALGIA_OVERLAY and NOSTALGIA_TMAP
 * assets.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class NostalgiaFilter extends TextureOverlay {

    NostalgiaFilter(RenderContext2 context) {
        super(503, context, MediaAsset.NOSTALGIA_OVERLAY, MediaAsset.NOSTALGIA_TMAP);
    }

}
