/*
 * Draws a randomly changing noise and overlay layer together with the wrapped effect's frame.
 * prepare must succeed first: it runs super.prepare, then loads the six textures and the uniform
 * handles. Each draw after the first binds those textures and uniforms. randomizeNoise refreshes
 * the rotation, shifts, overlay choice and opacity only when the throttle allows, and the
 * shiftFilter flag decides whether the effect or the overlay is rendered offscreen first.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;
import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;

import java.nio.FloatBuffer;
import java.util.Random;

class MetalNoiseOverlay extends RenderPass{
	private int textureMatrixLocation;
	private int texture0Location;
	private int texture00Location;
	private int noiseMatrixLocation;
	private int overlayMatrixLocation;
	private int noiseTextureLocation;
	private int noiseOpacityLocation;
	private int noiseIndexLocation;
	private int horizontalShiftLocation;
	private int verticalShiftLocation;
	private int noiseTextureId;
	private int eightMmTextureId;
	private int vignetteTextureId;
	/**
	 * Three alternative overlay textures; overlayIndex picks one of them on each throttle tick.
	 */
	private final int[] overlayTextureIds;
	/**
	 * Scratch pair, reset on every bindUniforms call, used to build the overlay rotation without
	 * allocating on each frame.
	 */
	private final float[] scratchMatrixA;
	private final float[] scratchMatrixB;
	private final float[] noiseMatrix;
	/**
	 * Gates how often randomizeNoise picks new values; between ticks the previous values are sent
	 * again unchanged.
	 */
	private final Throttle ticker;
	private final Random random;
	private float horizontalShift;
	private float verticalShift;
	private int overlayIndex;
	private float noiseOpacity;

	MetalNoiseOverlay(RenderContext2 renderer){
		super(403, renderer);
		random = new Random();
		ticker = Throttle.fromFrequency(10);
		noiseMatrix = new float[16];
		overlayTextureIds  = new int[3];
		scratchMatrixA = new float[16];
		scratchMatrixB = new float[16];
	}

	private void lookupHandles(){
		noiseTextureId = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.METAL_CHAPLIN_NOISE);
		overlayTextureIds[0] = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.METAL_8MM_OVERLAY1);
		overlayTextureIds[1] = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.METAL_8MM_OVERLAY2);
		overlayTextureIds[2] = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.METAL_8MM_OVERLAY3);
		vignetteTextureId = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.METAL_8MM_VIGNETTE);
		eightMmTextureId = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.EIGHTMM_TMAP);
		textureMatrixLocation = GlUtil.getUniformLocation(program.handle, "sTextureTM");
		noiseTextureLocation = GlUtil.getUniformLocation(program.handle, "noiseTexture");
		noiseOpacityLocation = GlUtil.getUniformLocation(program.handle, "noiseOpacity");
		noiseMatrixLocation = GlUtil.getUniformLocation(program.handle, "noiseOverlayMatrix");
		noiseIndexLocation = GlUtil.getUniformLocation(program.handle, "noiseIndex");
		horizontalShiftLocation = GlUtil.getUniformLocation(program.handle, "cValueH");
		verticalShiftLocation = GlUtil.getUniformLocation(program.handle, "cValueV");
		texture0Location = GlUtil.getUniformLocation(program.handle, "sTexture0");
		texture00Location = GlUtil.getUniformLocation(program.handle, "sTexture00");
		overlayMatrixLocation = GlUtil.getUniformLocation(program.handle, "uOverlay1TextureMatrix");
	}

	private void bindUniforms(){
		// Runs before any upload so that the matrix and scalars sent below are the current tick's
		// values.
		randomizeNoise();
		GlUtil.setUniformMatrix(noiseMatrixLocation, 1, false, noiseMatrix, 0);
		GlUtil.bindTexture(5, noiseTextureLocation, noiseTextureId, TextureParam.LINEAR);
		// Units 2 to 5 carry this pass's textures; only the overlay texture repeats, while the
		// vignette and EIGHTMM map clamp at their edges.
		GlUtil.bindTexture(2, texture0Location, overlayTextureIds[overlayIndex], TextureParam.REPEAT);
		GlUtil.bindTexture(3, texture00Location, vignetteTextureId, TextureParam.CLAMP_TO_EDGE);
		GlUtil.bindTexture(4, textureMatrixLocation, eightMmTextureId, TextureParam.CLAMP_TO_EDGE);
		GlUtil.setUniformFloat(noiseOpacityLocation, noiseOpacity);
		GlUtil.setUniformInt(noiseIndexLocation, overlayIndex);
		GlUtil.setUniformFloat(horizontalShiftLocation, horizontalShift);
		GlUtil.setUniformFloat(verticalShiftLocation, verticalShift);
		// Both matrices are reset, then scratchMatrixA receives a Z rotation by the current angle,
		// so the overlay follows the frame's orientation.
		MatrixUtils.identity(scratchMatrixB);
		MatrixUtils.identity(scratchMatrixA);
		MatrixUtils.rotateZ(scratchMatrixB, scratchMatrixA, angle.getRadians());
		GlUtil.setUniformMatrix(overlayMatrixLocation, 1, false, scratchMatrixA, 0);
	}

	private void randomizeNoise(){
		if(ticker.tryTick()) {
			MatrixUtils.identity(noiseMatrix);
			// A whole-degree angle from 0 to 359 becomes radians; for example 90 gives PI*90/180 =
			// PI/2.
			MatrixUtils.rotationZ((float) (Math.PI * random.nextInt(360) / 180.0), noiseMatrix);
			// nextFloat lies in [0,1), so each shift lies in [-1,1); for example 0.75 maps to 0.5.
			horizontalShift = ((random.nextFloat() * 2) - 1);
			verticalShift = ((random.nextFloat() * 2) - 1);
			overlayIndex = random.nextInt(3);
			// The opacity sent to the shader stays in [0,0.5).
			noiseOpacity = random.nextFloat() / 2;
		}
	}

	@Override
	public void draw(float[] glTexture1, FloatBuffer glVertex1, int glVertex1Stride, int glVertexCount, float[] glTexture2, FloatBuffer glVertex2, int glVertex2Stride, int glVertex3Stride, boolean shiftFilter) {
		// The first call only renders the effect offscreen and sets preDraw; no overlay is drawn
		// on that frame.
		if(!preDraw){
			preDraw = true;
			renderer.bindOffscreen(true);
			effect.drawFrame(glTexture1, glVertex1, glVertex1Stride, glVertexCount, glTexture2, glVertex2, glVertex2Stride, glVertex3Stride);
			renderer.unbindOffscreen();
		}
		else{
			// The effect goes offscreen first, then the overlay quad is drawn on the current
			// target between applyFlip and restoreFlip.
			if(shiftFilter){
				renderer.bindOffscreen(true);
				effect.drawFrame(glTexture1, glVertex1, glVertex1Stride, glVertexCount, glTexture2, glVertex2, glVertex2Stride, glVertex3Stride);
				renderer.unbindOffscreen();
				if(flipIndex > -1){
					// The flip is told that the axes swap when rotation is 90 or 270 degrees.
					renderer.applyFlip(flipIndex, rotation == 90 || rotation == 270);
				}
				renderer.useProgram(program, quad.vertexBuffer, quad.texCoordBuffer, glVertexCount, glVertex3Stride);
				bindUniforms();
				renderer.drawQuad(program, quad.vertexCount, quad.vertexStride);
				if(flipIndex > -1){
					renderer.restoreFlip();
				}
			}
			else{
				// Reverse order: the overlay is rendered offscreen, then the effect frame is drawn
				// on the current target under the flip.
				renderer.bindOffscreen(true);
				renderer.useProgram(program, quad.vertexBuffer, quad.texCoordBuffer, glVertexCount, glVertex3Stride);
				bindUniforms();
				renderer.drawQuad(program, quad.vertexCount, quad.vertexStride);
				renderer.unbindOffscreen();
				if(flipIndex > -1){
					renderer.applyFlip(flipIndex, rotation == 90 || rotation == 270);
				}
				effect.drawFrame(glTexture1, glVertex1, glVertex1Stride, glVertexCount, glTexture2, glVertex2, glVertex2Stride, glVertex3Stride);
				if(flipIndex > -1){
					renderer.restoreFlip();
				}
			}
		}
	}

	public boolean prepare() {
		// The program must exist before lookupHandles queries its uniforms, so a failed base
		// prepare stops here.
		if(!super.prepare()){
			return false;
		}
		try{
			lookupHandles();
		}catch(GlException e){
			return false;
		}
		return true;
	}

	@Override
	public void release() {
		super.release();
		// Deletes the six textures that lookupHandles loaded, including all three overlay ids.
		GlUtil.deleteTexture(noiseTextureId);
		GlUtil.deleteTextures(overlayTextureIds, 0, 3);
		GlUtil.deleteTexture(vignetteTextureId);
		GlUtil.deleteTexture(eightMmTextureId);
	}
}
