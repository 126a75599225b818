/*
 * Draws its mesh with a cValue uniform picked at random on every draw call, so the shader output
 * jitters from frame to frame.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;
import java.util.Random;

class FlickerEffect extends BaseEffect {

	/**
	 * Location of the cValue uniform, looked up after the base class has built the program.
	 */
	private int cValueLocation;

	FlickerEffect(RenderContext2 glContext) {
		super(glContext, 12, 10, DrawPhase.PRE_DRAW);
	}

	@Override
	public void prepareProgram(boolean viewRefresh) {
		super.prepareProgram(viewRefresh);
		cValueLocation = GlUtil.getUniformLocation(this.shaderProgram.programId, "cValue");
	}

	@Override
	public void draw(float[] textureVertices, FloatBuffer vertexBuffer, int coordinatesPerVertex, int vertexStride, float[] textureMatrix, FloatBuffer textureBuffer,
			int textureCoordsPerVertex, int textureStride) {
		applyTransform(textureVertices);
		glContext.prepareDraw(shaderProgram, modelMatrix, vertexBuffer, vertexStride, textureMatrix, textureBuffer, textureCoordsPerVertex, textureStride);
		// The uniform is written between prepareDraw and drawArrays so that this draw call uses
		// it.
		GlUtil.setUniform1f(cValueLocation, randomAlpha());
		glContext.drawArrays(shaderProgram, geometry.vertexOffset, geometry.vertexCount);
	}

	// random value in [0, 0.49]
	private float randomAlpha() {
		Random random = new Random();
		// nextInt(50) yields 0 to 49, so a draw of 37 gives 0.37.
		return random.nextInt(50) / 100.F;
	}
}
