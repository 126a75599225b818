/*
 * Draws mesh 1 with shader 2 using only the base transform and the given buffers, with no extra
 * uniforms or textures.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;

class PlainEffect extends BaseEffect {
	PlainEffect(RenderContext2 glContext) {
		// PRE_DRAW groups it with the other effects that bind no texture of their own, apart from
		// the POST_DRAW overlays.
		super(glContext, 1, 2, DrawPhase.PRE_DRAW);
	}

	@Override
	public void draw(float[] textureVertices, FloatBuffer vertexBuffer, int coordinatesPerVertex, int vertexStride, float[] textureMatrix, FloatBuffer textureBuffer,
			int textureCoordsPerVertex, int textureStride) {
		applyTransform(textureVertices);
		glContext.prepareDraw(shaderProgram, modelMatrix, vertexBuffer, vertexStride, textureMatrix, textureBuffer, textureCoordsPerVertex, textureStride);
		glContext.drawArrays(shaderProgram, geometry.vertexOffset, geometry.vertexCount);
	}
}
