/*
 * Sets up a TextureOverlay with pass id 509, no overlay asset and the NOIR_TMAP asset.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class NoirFilter extends TextureOverlay {

    NoirFilter(RenderContext2 context) {
        super(509, context, null, MediaAsset.NOIR_TMAP);
    }

}
