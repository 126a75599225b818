/*
 * Draws its mesh with cValue alternating between 0 and 1, and each value is held for two
 * consecutive draw calls.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;

class FlickerFilter extends BaseEffect {
	/**
	 * Starts at 0, so the first draw flips it to 1.
	 */
	private float alpha = 0;
	/**
	 * Holds 0 or 1, and alpha flips only on draws where it is 0. Draws 1 and 2 use 1, draws 3 and
	 * 4 use 0, and so on.
	 */
	private int toggle;

	FlickerFilter(RenderContext2 glContext) {
		super(glContext, 36, 25, DrawPhase.PRE_DRAW);
	}

	@Override
	public void prepareProgram(boolean viewRefresh) {
		super.prepareProgram(viewRefresh);
		cValueLocation = GlUtil.getUniformLocation(this.shaderProgram.programId, "cValue");
	}

	@Override
	public void draw(float[] textureVertices, FloatBuffer vertexBuffer, int coordinatesPerVertex, int vertexStride, float[] textureMatrix, FloatBuffer textureBuffer,
			int textureCoordsPerVertex, int textureStride) {
		// flip between 0 and 1 every other frame
		if (toggle == 0) {
			alpha = 1 - alpha;
			toggle = 1;
		} else {
			toggle = 0;
		}

		applyTransform(textureVertices);
		glContext.prepareDraw(shaderProgram, modelMatrix, vertexBuffer, vertexStride, textureMatrix, textureBuffer, textureCoordsPerVertex, textureStride);
		GlUtil.setUniform1f(cValueLocation, alpha);
		glContext.drawArrays(shaderProgram, geometry.vertexOffset, geometry.vertexCount);
	}

	/**
	 * Set in prepareProgram and read in draw.
	 */
	private int cValueLocation;
}
