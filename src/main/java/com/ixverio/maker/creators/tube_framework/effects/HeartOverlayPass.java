/*
 * Scale effect whose texture is the HEART theme asset. After the base setup it locates uniforms,
 * loads that texture into the inherited texture field and resets state, in that order.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class HeartOverlayPass extends ScaleEffect  {

    HeartOverlayPass(RenderContext2 renderContext) {
        super(renderContext, 21, 18);
    }

    @Override
    public void prepareProgram(boolean initRequired) {
        super.prepareProgram(initRequired);
        onLocateUniforms();
        loadTextures();
        resetState();
    }

    @Override
    protected void loadTextures() {
        texture = FilePaths.loadIntValue(
            FilePaths.getThemesDirectory(),
            MediaAsset.HEART
        );
    }
}
