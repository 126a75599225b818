/*
 * A ScaleEffect configured with the SMILEY asset as its texture. prepareProgram runs the base
 * preparation and then, in order, locates uniforms, loads the texture id and resets the inherited
 * state.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class SmileyPatternEffect extends ScaleEffect {
    SmileyPatternEffect(RenderContext2 c) {
        super(c, 22, 18);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void prepareProgram(boolean initScale) {
        super.prepareProgram(initScale);
        // resetState comes last, after the texture field is set. Uniform lookup needs the program
        // that super.prepareProgram prepared.
        onLocateUniforms();
        loadTextures();
        resetState();
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.ScaleEffect
    protected void loadTextures() {
        // The id is read through FilePaths.loadIntValue from the themes directory for SMILEY.
        this.texture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.SMILEY);
    }
}
