/*
 * Overlay filter for id 47 with shader 18 that takes both its overlay texture and its alpha from
 * the MediaAsset.XMAS_WISH int array in the themes directory.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

class XmasWishFilter extends TextureOverlayFilter {

    XmasWishFilter(GlContext targetGl) {
        super(targetGl, 47, 18);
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
        // The array needs at least two entries: element 0 is the texture handle, and element 1 is
        // stored as the alpha that draw passes to setAlpha.
        int[] textures = FilePaths.loadIntArray(FilePaths.getThemesDirectory(), MediaAsset.XMAS_WISH);
        textureId = textures[0];
        alpha = textures[1];
    }

}
