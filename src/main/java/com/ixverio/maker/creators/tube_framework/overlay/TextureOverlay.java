/*
 * Provides shared drawing for overlays built from up to three theme textures: a base, an optional
 * secondary and an extra one, each skipped when its asset is null. prepare runs super.prepare and
 * then lookupHandles, which loads the texture ids and sampler locations. bindTextures then binds
 * them to units 2 to 4 on each overlay draw. CineOverlay extends both of these methods and calls
 * super first.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import android.opengl.GLES20;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;

import java.nio.FloatBuffer;

abstract class TextureOverlay extends RenderPass {
	/**
	 * Package-visible and null by default; it must be assigned before prepare, because
	 * lookupHandles reads it to decide whether to load a separate secondary texture.
	 */
	MediaAsset secondaryResource;
	private final MediaAsset baseResource;
	private final MediaAsset extraResource;
	/**
	 * Ids and locations start at -1 so that release can tell which textures were actually loaded.
	 */
	private int extraTextureId = -1;
	private int baseTextureId = -1;
	private int secondaryTextureId = -1;
	private int textureLocation0 = -1;
	private int textureLocation00 = -1;
	private int extraMatrixLocation = -1;

	TextureOverlay(int effectId, RenderContext2 renderer, MediaAsset baseResource, MediaAsset extraResource){
		super(effectId, renderer);
		this.baseResource = baseResource;
		this.extraResource = extraResource;
		this.secondaryResource = null;
	}

	@Override
	public void draw(float[] glTexture1, FloatBuffer glVertex1, int glVertex1Stride, int glVertexCount, float[] glTexture2, FloatBuffer glVertex2, int glVertex2Stride, int glVertex3Stride, boolean shiftFilter) {
		if(!preDraw){
			preDraw = true;
			renderer.bindOffscreen(true);
			effect.drawFrame(glTexture1, glVertex1, glVertex1Stride, glVertexCount, glTexture2, glVertex2, glVertex2Stride, glVertex3Stride);
			renderer.unbindOffscreen();
		}
		else{
			if(shiftFilter) {
				renderer.bindOffscreen(true);
				effect.drawFrame(glTexture1, glVertex1, glVertex1Stride, glVertexCount, glTexture2, glVertex2, glVertex2Stride, glVertex3Stride);
				renderer.unbindOffscreen();
				if(flipIndex > -1){
					renderer.applyFlip(flipIndex, rotation == 90 || rotation == 270);
				}
				// The current target is filled with opaque red before the overlay quad is drawn
				// over it.
				GLES20.glClearColor(1, 0, 0, 1);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				renderer.useProgram(program, quad.vertexBuffer, quad.texCoordBuffer, glVertexCount, glVertex3Stride);
				bindTextures();
				renderer.drawQuad(program, quad.vertexCount, quad.vertexStride);
				if(flipIndex > -1){
					renderer.restoreFlip();
				}
			}
			else{
				// The overlay is rendered offscreen first, then the effect frame is drawn on the
				// current target under the flip; a GL error check ends this branch.
				renderer.bindOffscreen(true);
				renderer.useProgram(program, quad.vertexBuffer, quad.texCoordBuffer, glVertexCount, glVertex3Stride);
				bindTextures();
				renderer.drawQuad(program, quad.vertexCount, quad.vertexStride);
				renderer.unbindOffscreen();
				if(flipIndex > -1){
					renderer.applyFlip(flipIndex, rotation == 90 || rotation == 270);
				}
				effect.drawFrame(glTexture1, glVertex1, glVertex1Stride, glVertexCount, glTexture2, glVertex2, glVertex2Stride, glVertex3Stride);
				if(flipIndex > -1){
					renderer.restoreFlip();
				}
				GlUtil.checkGlError("Error");
			}
		}
	}

	@Override
	public boolean prepare(){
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
		// Only ids above zero are deleted, so textures that were never loaded (still -1) are
		// skipped.
		if(baseTextureId > 0){
			GlUtil.deleteTexture(baseTextureId);
		}
		if(secondaryTextureId > 0){
			GlUtil.deleteTexture(secondaryTextureId);
		}
		if(extraTextureId > 0){
			GlUtil.deleteTexture(extraTextureId);
		}
	}

	protected void lookupHandles(){
		if (baseResource != null) {
			baseTextureId = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), baseResource);
		}
		if (secondaryResource != null) {
			secondaryTextureId = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), secondaryResource);
		}
		else{
			// With no secondary asset, the secondary id mirrors the base id, but its sampler
			// location is not looked up and bindTextures skips it.
			secondaryTextureId = baseTextureId;
		}
		if (extraResource != null) {
			extraTextureId = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), extraResource);
		}
		if (extraResource != null) {
			// Each sampler location is looked up only when its asset exists, so a null asset skips
			// that uniform lookup.
			extraMatrixLocation = GlUtil.getUniformLocation(program.handle, "sTextureTM");
		}
		if (baseResource != null) {
			textureLocation0 = GlUtil.getUniformLocation(program.handle, "sTexture0");
		}
		if (secondaryResource != null) {
			textureLocation00 = GlUtil.getUniformLocation(program.handle, "sTexture00");
		}
	}

	protected void bindTextures(){
		if(baseResource != null) {
			// Units 2 and 3 sample linearly; the extra texture on unit 4 clamps at its edges.
			GlUtil.bindTexture(2, textureLocation0, baseTextureId, TextureParam.LINEAR);
		}
		if(secondaryResource != null) {
			GlUtil.bindTexture(3, textureLocation00, secondaryTextureId, TextureParam.LINEAR);
		}
		if(extraResource != null) {
			GlUtil.bindTexture(4, extraMatrixLocation, extraTextureId, TextureParam.CLAMP_TO_EDGE);
		}
	}
}
