/*
 * Textured effect 510 that draws the blockbuster overlay and blockbuster tmap textures through the
 * shared TexturedEffect pass.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;

class BlockbusterEffect extends TexturedEffect {

    BlockbusterEffect(GlContext renderer) {
        super(510, renderer,
                R.drawable.blockbuster_overlay,
                R.drawable.blockbuster_tmap);
    }

}
