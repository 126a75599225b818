package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

class PowTextureEffect extends TextureOverlayFilter {

    PowTextureEffect(GlContext glContext) {
        super(glContext, 43, 18);
    }

    /**
     * Handles, texture and scale are redone on every load, forced or not, in this order after the
     * base program loads.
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
        textureId = GlUtils.loadTexture(R.drawable.pow);
    }
}
