package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

/**
 * Stretches x and y (scaleY and scaleZ) by pulse, stepping once per throttle tick at frequency 60,
 * before drawing.
 */
class PulseFilter extends BaseEffect {
	private float pulse = 1.8F;
	private final Throttle timer = Throttle.fromFrequency(60);

	PulseFilter(RenderContext2 glContext) {
		super(glContext, 17, 15, DrawPhase.PRE_DRAW);
	}

	@Override
	protected void onPreDraw() {
		if (timer.tryTick()) {
			// grow up to 4, shrink back down, then restart
			if (pulse < 4.F) {
				scaleZ = scaleY = pulse;
			} else if (pulse < 7.F) {
				// Example: pulse 5.5 gives 4 - 1.5 = 2.5, so the scale falls back toward 1 as
				// pulse nears 7.
				scaleZ = scaleY = 4.F - (pulse - 4.F);
			} else {
				// The resetting tick leaves the scale unchanged, and pulse restarts at 1.1 after
				// the increment below.
				pulse = 1.F;
			}
			pulse += 0.1F;
		}
	}

	@Override
	public void draw(float[] textureVertices, FloatBuffer vertexBuffer, int coordinatesPerVertex, int vertexStride, float[] textureMatrix, FloatBuffer textureBuffer,
			int textureCoordsPerVertex, int textureStride) {
		// Runs before applyTransform so the new scale applies to this frame.
		onPreDraw();

		applyTransform(textureVertices);

		glContext.prepareDraw(shaderProgram, modelMatrix, vertexBuffer, vertexStride, textureMatrix, textureBuffer, textureCoordsPerVertex, textureStride);
		glContext.drawArrays(shaderProgram, geometry.vertexOffset, geometry.vertexCount);
	}
}
