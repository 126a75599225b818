/*
 * Overlay filter for id 42 with shader 18. It keeps TextureOverlayFilter's overlay drawing and
 * scale animation, and takes its overlay texture handle from FilePaths.loadIntValue for
 * MediaAsset.BE_MINE in the themes directory.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

class BeMineFilter extends TextureOverlayFilter {

    BeMineFilter(GlContext targetGl) {
        super(targetGl, 42, 18);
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
        textureId = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.BE_MINE);
    }

}
