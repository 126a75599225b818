/*
 * Draws the BE_MINE overlay texture with ScaleEffect's shrink-then-grow animation, on mesh 42 with
 * shader 18.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class MineEffect extends ScaleEffect {
	MineEffect(RenderContext2 glContext) {
		super(glContext, 42, 18);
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
		// Read from the themes directory on each loadTextures call; ScaleEffect.release deletes
		// the handle.
		this.texture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.BE_MINE);
	}
}
