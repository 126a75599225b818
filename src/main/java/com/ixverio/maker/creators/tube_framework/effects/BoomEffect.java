/*
 * Draws the boom overlay texture with the shrink-then-grow animation inherited from ScaleEffect,
 * using mesh 20 and shader 18.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class BoomEffect extends ScaleEffect {
	BoomEffect(RenderContext2 glContext) {
		super(glContext, 20, 18);
	}

	@Override
	public void prepareProgram(boolean viewRefresh) {
		super.prepareProgram(viewRefresh);
		onLocateUniforms();
		loadTextures();
		resetState();
	}

	@Override
	protected void loadTextures() {
		// The texture handle is read from the themes directory under MediaAsset.BOOM, and
		// ScaleEffect.release deletes it.
		this.texture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.BOOM);
	}
}
