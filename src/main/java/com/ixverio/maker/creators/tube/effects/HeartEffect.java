/*
 * Shows a heart image through the shared texture-overlay filter, and differs from its parent only
 * in which drawable it loads.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

class HeartEffect extends TextureOverlayFilter {

    HeartEffect(GlContext glContext) {
        super(glContext,
                21, 18);
    }

    @Override
    public void loadProgram(final boolean rotated) {
        super.loadProgram(rotated);
        // Runs only after the parent has built the program; the texture is loaded before the scale
        // is reset.
        onCreated();
        loadTexture();
        resetScale();
    }

    @Override
    protected void loadTexture() {
        textureId = GlUtils.loadTexture(R.drawable.heart);
    }
}
