/*
 * Overlay effect loaded in the same order as KissEffect: compile, onCreated, loadTexture,
 * resetScale. Its texture comes from FilePaths.loadIntArray on the themes directory. Element 0
 * becomes textureId and element 1 becomes alpha, so the array needs at least two elements.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

class LoveYouEffect extends TextureOverlayFilter {
    LoveYouEffect(GlContext glContext) {
        super(glContext, 41, 18);
    }

    @Override
    public void loadProgram(boolean isTexExternal) {
        super.loadProgram(isTexExternal);
        onCreated();
        loadTexture();
        resetScale();
    }

    @Override
    protected void loadTexture() {
        int[] textureArray = FilePaths.loadIntArray(FilePaths.getThemesDirectory(), MediaAsset.LOVE_YOU);
        textureId = textureArray[0];
        alpha = textureArray[1];
    }
}
