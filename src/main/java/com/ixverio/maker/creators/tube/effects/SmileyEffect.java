package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

class SmileyEffect extends TextureOverlayFilter {

    SmileyEffect(GlContext glContext) {
        super(glContext, 22, 18);
    }

    /**
     * Same sequence as PowTextureEffect after the base program loads: handles, then the smiley
     * texture, then a scale reset.
     */
    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        onCreated();
        loadTexture();
        resetScale();
    }

    @Override
    protected void loadTexture() {
        textureId = GlUtils.loadTexture(R.drawable.smiley);
    }
}
