/*
 * Runs a 3x3 kernel over the incoming texture. loadProgram looks up the kernel, offset and
 * colour-adjust uniforms and builds nine texel offsets. Each draw then sets up the frame through
 * glContext, uploads those three uniforms and issues the draw. The offsets stay sized for a
 * 256x256 texture until computeOffsets is called again with other dimensions.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

/**
 * A 3x3 convolution filter with a fixed kernel.
 */
class ConvolutionFilter extends Effect {
	protected float colorAdjust;

	/**
	 * Eighteen floats, nine (u, v) pairs in the same row order as kernel, replaced on each
	 * computeOffsets call.
	 */
	protected float [] kernelOffsets;
	private int kernelHandle, texOffsetHandle, colorAdjustHandle;

	/**
	 * The weights sum to zero (one centre weight of 8 against eight neighbours of -1), so a
	 * uniform patch gives a weighted sum of 0.
	 */
	private final static float [] kernel = new float [] {
			-1f, -1f, -1f, -1f, 8f, -1f, -1f, -1f, -1f
	};

	ConvolutionFilter(GlContext targetGl) {
		super(targetGl, 4, 3, DrawTiming.PRE_DRAW);
		colorAdjust = 1.f;
	}

	ConvolutionFilter(GlContext targetGl, int id, int glShader, float iDivision) {
		super(targetGl, id, glShader, DrawTiming.PRE_DRAW);
		colorAdjust = iDivision;
	}

	private void fetchHandles() {
		//noinspection SpellCheckingInspection
		kernelHandle = GlUtils.getUniformLocation(program.handle, "uKernel");

		//noinspection SpellCheckingInspection
		texOffsetHandle = GlUtils.getUniformLocation(program.handle, "uTexOffset");

		//noinspection SpellCheckingInspection
		colorAdjustHandle = GlUtils.getUniformLocation(program.handle, "uColorAdjust");

		computeOffsets(
				256, 256);
	}

	private void applyKernel() {
		GlUtils.setUniformArray(kernelHandle, 9, kernel, 0);
		GlUtils.setUniformVec2Array(texOffsetHandle, 9, kernelOffsets, 0);
		GlUtils.setUniform(colorAdjustHandle, colorAdjust);
	}

	/**
	 * Each offset is one texel per axis in UV space, e.g. a width of 256 gives 1/256 = 0.0039; a
	 * width or height of 0 gives infinite offsets.
	 */
	public void computeOffsets(int textureWidth, int textureHeight){
		float scaleU = 1.0f / textureWidth;
		float scaleV = 1.0f / textureHeight;
		kernelOffsets = new float[] {
				-scaleU, -scaleV,
				0.0f, -scaleV,
				scaleU, -scaleV,
				-scaleU, 0.0f,
				0.0f, 0.0f, // center texel
				scaleU, 0.0f,
				-scaleU, scaleV,
				0.0f, scaleV,
				scaleU, scaleV};
	}

    @Override
	public void loadProgram(boolean flip) {
		super.loadProgram(flip);
		fetchHandles();
	}

	@Override
	public void draw(float[] matrix, FloatBuffer bufVertices, int coordsPerVertex, int vertexStride,
					 float[] texMatrix, FloatBuffer bufTexCoords, int texCoordStride, int textureId) {
		// mvp matrix
		computeMvp(matrix);

		glContext.prepareDraw(program, mvpMatrix,
				bufVertices, vertexStride,
				texMatrix, bufTexCoords, texCoordStride, textureId);

		// The uniforms are set after prepareDraw and before finishDraw, so this draw uses them.
		applyKernel();

		glContext.finishDraw(program, mesh.indexCount, mesh.indices);
	}
}
