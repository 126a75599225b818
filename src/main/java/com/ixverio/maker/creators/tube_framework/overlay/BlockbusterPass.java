/*
 * Texture overlay with pass id 510 built from the blockbuster overlay asset and its matching TMAP
 * asset; all behaviour comes from TextureOverlay.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class BlockbusterPass extends TextureOverlay {

    BlockbusterPass(RenderContext2 renderer) {
        super(510, renderer, MediaAsset.BLOCKBUSTER_OVERLAY, MediaAsset.BLOCKBUSTER_TMAP);
    }
}
