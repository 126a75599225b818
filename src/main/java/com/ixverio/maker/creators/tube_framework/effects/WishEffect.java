/*
 * Draws the XMAS_WISH overlay with ScaleEffect's animation on mesh 47, taking both its texture and
 * its overlay scale from one stored int array.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class WishEffect extends ScaleEffect {
	WishEffect(RenderContext2 glContext) {
		super(glContext, 47, 18);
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
		int[] loaded = FilePaths.loadIntArray(FilePaths.getThemesDirectory(), MediaAsset.XMAS_WISH);
		// Element 0 is the texture handle. Element 1 becomes alpha, converted from int, so it only
		// takes whole values.
		this.texture = loaded[0];
		this.alpha = loaded[1];
	}
}
