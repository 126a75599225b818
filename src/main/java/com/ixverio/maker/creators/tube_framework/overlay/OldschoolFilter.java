/*
 * Sets up a TextureOverlay with pass id 512, passing null for the overlay asset and
 * OLDSCHOOL_TMAP.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class OldschoolFilter extends TextureOverlay {

    OldschoolFilter(RenderContext2 context) {
        super(512, context, null, MediaAsset.OLDSCHOOL_TMAP);
    }

}
