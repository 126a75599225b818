/*
 * Draws three scrolling snow texture layers together with the wrapped effect's frame. Each layer
 * has a direction, an offset that grows by its own speed on every throttle tick, and a 16-float
 * matrix built from a shared scale, its own translation and, in some cases, the angle's rotation.
 * In draw, the matrices are rebuilt from the current offsets and angle, then drawSnowLayers
 * advances the offsets and uploads the matrices and the four textures. shiftFilter picks the
 * unflipped or flipped matrix set and the rendering order, and prepare must succeed first so that
 * the texture ids and handles exist.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import android.graphics.Rect;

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

class SnowOverlay extends RenderPass {
	/**
	 * One matrix per layer, rewritten each frame by the build methods and uploaded by
	 * drawSnowLayers.
	 */
	private final float[][] overlayMatrices;
	private final float[] directions;
	private final float[] offsets;
	private final float[] speeds;
	private final float[] rotatedMatrix;
	private final float[] baseMatrix;
	private final float[] scratchMatrix;
	private int textureMatrixLocation;
	private int texture1Location;
	private int texture2Location;
	private int texture3Location;
	private int[] overlayMatrixLocations;
	private int snowTexture1Id;
	private int snowTexture2Id;
	private int snowTexture3Id;
	private int tmapTextureId;
	private final Throttle ticker;
	private final Random random;

	SnowOverlay(RenderContext2 renderer){
		super(408, renderer);
		random = new Random();
		directions = new float[3];
		offsets = new float[3];
		// Speeds halve from layer to layer, so layer 0 scrolls twice as fast as layer 1 and four
		// times as fast as layer 2.
		speeds = new float[]{0.144f, 0.072f, 0.036f};
		baseMatrix = new float[16];
		scratchMatrix = new float[16];
		rotatedMatrix = new float[16];
		overlayMatrices = new float[3][16];
		overlayMatrixLocations = new int[3];
		// Offsets advance only when this throttle ticks, not on every frame.
		ticker = Throttle.fromFrequency(30);
		// Directions are chosen once here, and every offset starts from -1.
		randomizeDirections();
	}

	private void lookupHandles(){
		snowTexture1Id = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_SNOWFALL1);
		snowTexture2Id = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_SNOWFALL2);
		snowTexture3Id = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_SNOWFALL3);
		tmapTextureId = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_CHRISTMAS_TMAP);
		textureMatrixLocation = GlUtil.getUniformLocation(program.handle, "sTextureTM");
		texture1Location = GlUtil.getUniformLocation(program.handle, "sTexture1");
		texture2Location = GlUtil.getUniformLocation(program.handle, "sTexture2");
		texture3Location = GlUtil.getUniformLocation(program.handle, "sTexture3");
		overlayMatrixLocations[0] = GlUtil.getUniformLocation(program.handle, "uOverlayMatrix1");
		overlayMatrixLocations[1] = GlUtil.getUniformLocation(program.handle, "uOverlayMatrix2");
		overlayMatrixLocations[2] = GlUtil.getUniformLocation(program.handle, "uOverlayMatrix3");
	}

	private void drawSnowLayers(){
		// Offsets advance after this frame's matrices were built in draw, so each advance shows up
		// in the next frame's matrices.
		advanceTicker();

		// REPEAT wrapping lets offsets past 1 wrap around the snow textures; the TMAP texture
		// clamps instead.
		GlUtil.bindTexture(2, texture1Location, snowTexture1Id, TextureParam.REPEAT);
		GlUtil.bindTexture(3, texture2Location, snowTexture2Id, TextureParam.REPEAT);
		GlUtil.bindTexture(4, texture3Location, snowTexture3Id, TextureParam.REPEAT);
		GlUtil.bindTexture(5, textureMatrixLocation, tmapTextureId, TextureParam.CLAMP_TO_EDGE);

		for(int i = 0; i < 3; i++){
			GlUtil.setUniformMatrix(overlayMatrixLocations[i], 1, false, overlayMatrices[i], 0);
		}
	}

	private void randomizeDirections(){
		for (int i = 0; i < 3; i++) {
			offsets[i] = -1;
			// nextInt(2) is 0 or 1, so each direction is -1 or 0; for example 1 gives 0, meaning
			// no translation along the first axis for that layer.
			directions[i] = (float) (random.nextInt(2) - 1);
		}
	}

	private void advanceTicker(){
		if(ticker.tryTick()){
			advanceOffsets();
		}
	}

	private void updateMatrices(){
		// Square renders scale by the viewport's shape; other renders scale by the angle and by
		// the width and height factors.
		if(renderer.isSquare()){
			buildMatricesSquare();
		}else{
			buildMatricesLandscape();
		}
	}

	private void buildMatricesLandscape(){
		MatrixUtils.identity(baseMatrix);
		if(angle.isHorizontal()) {
			// Half scale on one axis and half divided by the aspect ratio on the other; for
			// example an aspect of 2 gives 0.5 and 0.25. A vertical angle swaps the two.
			MatrixUtils.multiplyByIdentity(baseMatrix, scratchMatrix, 0.5f, 0.5f / renderer.getAspectRatio());
		}else{
			MatrixUtils.multiplyByIdentity(baseMatrix, scratchMatrix, 0.5f / renderer.getAspectRatio(), 0.5f);
		}
			// scratchMatrix keeps the shared scale, while baseMatrix is overwritten for each layer
			// as the translated result before rotation.
			for(int i = 0; i < 3; i++){
				if(angle.isHorizontal()){
					// Layer i moves by -direction along one axis and by -offset along the other,
					// each multiplied by the renderer factor for that axis; the factors swap when
					// the angle is vertical.
					MatrixUtils.translateXY(scratchMatrix, baseMatrix, -directions[i] * renderer.getWidthFactor(), -offsets[i] * renderer.getHeightFactor());
				}
				else{
					MatrixUtils.translateXY(scratchMatrix, baseMatrix, -directions[i] * renderer.getHeightFactor(), -offsets[i] * renderer.getWidthFactor());
				}
				MatrixUtils.rotateZ(baseMatrix, rotatedMatrix, angle.getRadians());
				MatrixUtils.copy(rotatedMatrix, overlayMatrices[i]);
			}
	}

	private void buildMatricesSquare(){
		MatrixUtils.identity(baseMatrix);
		Rect viewport = renderer.getViewport();
		// Scale depends on the viewport's shape rather than the angle, and square matrices get no
		// rotation and no width or height factors.
		float[] scaleValues = viewport.width() > viewport.height()
			? new float[] {0.5f, 0.5f / renderer.getAspectRatio(), 1f}
			: new float[] {0.5f / renderer.getAspectRatio(), 0.5f, 1f};
		MatrixUtils.diagonal(scaleValues, scratchMatrix);
		for(int i = 0; i < 3; i++){
			MatrixUtils.translateXY(scratchMatrix, baseMatrix, -directions[i], -offsets[i]);
			MatrixUtils.copy(baseMatrix, overlayMatrices[i]);
		}
	}

	private void updateFlippedMatrices(){
		if(renderer.isSquare()){
			buildFlippedMatricesSquare();
		}else{
			buildFlippedMatricesLandscape();
		}
	}

	private void buildFlippedMatricesLandscape(){
		MatrixUtils.identity(rotatedMatrix);
		if(angle.isHorizontal()) {
			MatrixUtils.multiplyByIdentity(rotatedMatrix, scratchMatrix, 0.5f, 0.5f / renderer.getAspectRatio());
		}else{
			MatrixUtils.multiplyByIdentity(rotatedMatrix, scratchMatrix, 0.5f / renderer.getAspectRatio(), 0.5f);
		}
		for(int i = 0; i < 3; i++){
			if(angle.isHorizontal()){
				MatrixUtils.translateXY(scratchMatrix, baseMatrix, -directions[i] * renderer.getWidthFactor(), -offsets[i] * renderer.getHeightFactor());
			}
			else{
				MatrixUtils.translateXY(scratchMatrix, baseMatrix, -directions[i] * renderer.getHeightFactor(), -offsets[i] * renderer.getWidthFactor());
			}
			// Rotates by the angle minus about PI, turning the layers half a turn compared with
			// the unflipped set.
			MatrixUtils.rotateZ(baseMatrix, rotatedMatrix, angle.getRadians() - 3.14159F);
			MatrixUtils.copy(rotatedMatrix, overlayMatrices[i]);
		}
	}

	private void buildFlippedMatricesSquare() {
		MatrixUtils.identity(baseMatrix);
		Rect viewport = renderer.getViewport();
		float[] scaleValues = viewport.width() > viewport.height()
				? new float[] {0.5f, 0.5f / renderer.getAspectRatio(), 1f}
				: new float[] {0.5f / renderer.getAspectRatio(), 0.5f, 1f};
		MatrixUtils.diagonal(scaleValues, scratchMatrix);
		for (int i = 0; i < 3; i++) {
			// Unlike the unflipped square case, the translation uses +direction and +offset, and a
			// rotated angle adds a Z rotation, with baseMatrix serving as scratch for it.
			MatrixUtils.translateXY(scratchMatrix, baseMatrix, directions[i], offsets[i]);
			MatrixUtils.copy(baseMatrix, overlayMatrices[i]);
			if (angle.isRotated()) {
				MatrixUtils.rotateZ(overlayMatrices[i], baseMatrix, angle.getRadians());
				MatrixUtils.copy(baseMatrix, overlayMatrices[i]);
			}
		}
	}

	private void advanceOffsets(){
		for(int i = 0; i < 3; i++){
			// Offsets only grow; with speed 0.144 and a start of -1, layer 0 reaches about 0.44
			// after ten ticks.
			offsets[i] += speeds[i];
		}
	}

	@Override
	public void draw(float[] glTexture1, FloatBuffer glVertex1, int glVertex1Stride, int glVertexCount, float[] glTexture2, FloatBuffer glVertex2, int glVertex2Stride, int glVertex3Stride, boolean shiftFilter) {
		// The first call only renders the effect offscreen and sets preDraw; the snow is not drawn
		// and no matrices are built.
		if(!preDraw){
			preDraw = true;
			renderer.bindOffscreen(true);
			effect.drawFrame(glTexture1, glVertex1, glVertex1Stride, glVertexCount, glTexture2, glVertex2, glVertex2Stride, glVertex3Stride);
			renderer.unbindOffscreen();
		}
		else{
			if(shiftFilter){
				// Unflipped matrices: the effect goes offscreen first, then the snow quad is drawn
				// on the current target between applyFlip and restoreFlip.
				updateMatrices();
				renderer.bindOffscreen(true);
				effect.drawFrame(glTexture1, glVertex1, glVertex1Stride, glVertexCount, glTexture2, glVertex2, glVertex2Stride, glVertex3Stride);
				renderer.unbindOffscreen();
				if(flipIndex > -1){
					renderer.applyFlip(flipIndex, rotation == 90 || rotation == 270);
				}
				renderer.useProgram(program, quad.vertexBuffer, quad.texCoordBuffer, glVertexCount, glVertex3Stride);
				drawSnowLayers();
				renderer.drawQuad(program, quad.vertexCount, quad.vertexStride);
				if(flipIndex > -1){
					renderer.restoreFlip();
				}
			}
			else{
				// Flipped matrices: the snow is rendered offscreen first, then the effect frame is
				// drawn on the current target under the flip.
				updateFlippedMatrices();
				renderer.bindOffscreen(true);
				renderer.useProgram(program, quad.vertexBuffer, quad.texCoordBuffer, glVertexCount, glVertex3Stride);
				drawSnowLayers();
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

	@Override
	public boolean prepare(){
		// The program must exist before lookupHandles queries it; a GlException from loading
		// textures or handles becomes a false return.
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
	public void release(){
		super.release();
		// Frees the four textures that lookupHandles loaded, after the base release.
		GlUtil.deleteTexture(snowTexture1Id);
		GlUtil.deleteTexture(snowTexture2Id);
		GlUtil.deleteTexture(snowTexture3Id);
		GlUtil.deleteTexture(tmapTextureId);
	}
}
