/*
 * Overlay filter for id 20 with shader 18. It uses TextureOverlayFilter's drawing and scale
 * animation, and loads its overlay from the drawable R.drawable.boom through
 * GlUtils.loadTextureResource.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

class BoomFilter extends TextureOverlayFilter {

    BoomFilter(GlContext targetGl) {
        super(targetGl, 20, 18);
    }

    @Override
    public void loadProgram(boolean flip) {
        super.loadProgram(flip);
        onCreated();
        loadTexture();
        resetScale();
    }

    @Override
    protected void loadTexture() {
        textureId = GlUtils.loadTextureResource(R.drawable.boom);
    }
}
