/*
 * Overlay effect that, on each loadProgram call, does four things in order: it compiles the
 * shader, runs onCreated, loads the kiss drawable into textureId and then resets the scale.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

class KissEffect extends TextureOverlayFilter {
    KissEffect(GlContext glContext) {
        super(glContext, 23, 18);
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
        textureId = GlUtils.loadTexture(R.drawable.kiss);
    }
}
