/*
 * Scale effect variant whose texture comes from the kiss media asset in the themes directory,
 * loaded during program preparation.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class KissEffect extends ScaleEffect {
    KissEffect(RenderContext2 context) {
        super(context, 23, 18);
    }

    @Override
    public void prepareProgram(boolean sendTimes) {
        super.prepareProgram(sendTimes);
        onLocateUniforms();
        // Textures load after the uniform lookup and before resetState, so resetState runs with
        // the new texture handle in place.
        loadTextures();
        resetState();
    }

    @Override
    protected void loadTextures() {
        texture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.KISS);
    }
}
