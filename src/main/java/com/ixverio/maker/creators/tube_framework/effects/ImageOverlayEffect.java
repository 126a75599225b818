/*
 * Specialises ScaleEffect to show one image asset from the themes directory. On each prepare it
 * first locates uniforms on the new program. It then reads an int pair from the stored asset into
 * the inherited texture and alpha fields, and finally resets the inherited state.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class ImageOverlayEffect extends ScaleEffect
{
    ImageOverlayEffect(RenderContext2 glContext)
    {
        super(glContext, 41, 18);
    }

    @Override
    public void prepareProgram(boolean isExternal)
    {
        super.prepareProgram(isExternal);
        onLocateUniforms();
        loadTextures();
        resetState();
    }

    @Override
    protected void loadTextures()
    {

        int tmp[] = FilePaths.loadIntArray(FilePaths.getThemesDirectory(), MediaAsset.LOVE_YOU);

        texture = tmp[0];
        alpha = tmp[1];
    }
}
