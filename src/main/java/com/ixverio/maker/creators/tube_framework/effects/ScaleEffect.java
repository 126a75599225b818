/*
 * Draws a textured overlay whose scale starts at 100 and shrinks each throttle tick until it
 * clamps at 1.6, then grows by 5% per tick and stops once above 2.4. Subclasses supply the texture
 * in loadTextures, and prepareProgram then resets the animation. draw renders with the current
 * scale before advancing it, so the first frame is drawn at 100.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

abstract class ScaleEffect extends BaseEffect {
	private int mvpLocation;
	private final float[] mvpMatrix = new float[16];

	private boolean animating;

	private float scale;
	/**
	 * Divisor for the shrink phase, which drops by 0.01 per tick while above 1.05, so shrinking
	 * slows: 100 / 1.7 is about 58.8, then 58.8 / 1.69 is about 34.8.
	 */
	private float shrinkRate = 1.7F;
	private boolean shrinking;
	/**
	 * Passed to setOverlayScale on each draw, and subclasses may replace the default of 1.
	 */
	protected float alpha = 1.F;
	protected int texture;

	private final Throttle timer = Throttle.fromFrequency(60);

	private int cValueLocation;
	private int texture0Location;

	ScaleEffect(RenderContext2 glContext, int meshId, int shaderId) {
		super(glContext, meshId, shaderId, DrawPhase.POST_DRAW);
	}

	@Override
	public void prepareProgram(boolean viewRefresh) {
		super.prepareProgram(viewRefresh);
		onLocateUniforms();
		loadTextures();
		resetState();
	}

	@Override
	public void draw(float[] textureVertices, FloatBuffer vertexBuffer, int coordinatesPerVertex, int vertexStride, float[] textureMatrix, FloatBuffer textureBuffer,
			int textureCoordsPerVertex, int textureStride) {
		applyTransform(textureVertices);
		glContext.prepareDraw(shaderProgram, modelMatrix, vertexBuffer, vertexStride, textureMatrix, textureBuffer, textureCoordsPerVertex, textureStride);
		glContext.setOverlayScale(alpha);
		applyUniforms(textureMatrix);
		glContext.drawArrays(shaderProgram, geometry.vertexOffset, geometry.vertexCount);
		// Advancing after drawArrays means each draw shows the scale reached by the previous step.
		onPreDraw();
	}

	@Override
	public void release() {
		super.release();
		// Deletes the subclass's texture handle after the base release.
		GlUtil.deleteTexture(texture);
	}

	@Override
	protected void onPreDraw() {
		if (animating) {
			// catch up on at most three missed steps per frame
			int elapsed = timer.elapsedTicks();
			if (elapsed > 3) {
				elapsed = 3;
			}
			for (int x = 0; x < elapsed; ++x) {
				if (shrinking) {
					scale /= shrinkRate;
					if (shrinkRate > 1.05F) {
						shrinkRate -= 0.01F;
					}
					if (scale < 1.6F) {
						scale = 1.6F;
						shrinking = false;
					}
				} else {
					scale *= 1.05F;
					if (scale > 2.4F) {
						// From 1.6, eight steps reach about 2.36 and the ninth about 2.48, so
						// growth stops after nine ticks.
						animating = false;
					}
				}
			}
		}
	}

	@Override
	protected void onLocateUniforms() {
		cValueLocation = GlUtil.getUniformLocation(shaderProgram.programId, "cValue");
		texture0Location = GlUtil.getUniformLocation(shaderProgram.programId, "sTexture0");
		mvpLocation = GlUtil.getUniformLocation(shaderProgram.programId, "uOverlayMVPMatrix");
	}

	protected abstract void loadTextures();

	protected void resetState() {
		scale = 100.F;
		shrinkRate = 1.7F;
		shrinking = true;
		animating = true;
	}

	private void applyUniforms(float[] textureVertices) {
		this.glContext.computeOverlayMatrix(this.scale, orientation, mvpMatrix);
		GlUtil.setUniform1f(cValueLocation, 0.8F);
		GlUtil.bindTexture(1, texture0Location, texture, TextureParam.CLAMP_TO_EDGE);
		GlUtil.setUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
	}
}
