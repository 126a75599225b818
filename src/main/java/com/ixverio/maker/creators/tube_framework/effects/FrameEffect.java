/*
 * Plays a flipbook overlay: a subclass lists frame assets in loadTextures, and each draw advances
 * the frame index by the throttle ticks elapsed, loading that frame's texture and deleting the
 * previous one. prepareProgram must run before draw, because it creates the frame list, locates
 * uniforms, loads the frames and resets the index and timer, in that order. Past the last frame,
 * the index restarts at 0 if loop is set and otherwise the listener is told the effect finished.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class FrameEffect extends BaseEffect {
	private Throttle timer;
	protected boolean loop;
	private int lastIndex;
	private int frameIndex;
	protected ArrayList<MediaAsset> frames;
	/**
	 * GL handle of the one frame texture held at a time, or -1.
	 */
	private int currentTexture = -1;
	protected float scale = 1;

	private final float[] matrixA = new float[16];
	private final float[] matrixB = new float[16];

	protected final int frameCount;

	FrameEffect(RenderContext2 glContext, int meshId) {
		super(glContext, meshId, 18, DrawPhase.POST_DRAW);
		// Used as the throttle frequency in resetState.
		this.frameCount = 20;
	}

	protected abstract void loadTextures();

	/**
	 * Appends a frame asset, and call order is playback order. The list exists only once
	 * prepareProgram has created it.
	 */
	protected void setListener(MediaAsset id) {
		frames.add(id);
	}

	@Override
	public void prepareProgram(boolean viewRefresh) {
		super.prepareProgram(viewRefresh);
		frames = new ArrayList<>();
		onLocateUniforms();
		loadTextures();
		resetState();
	}

	protected void resetState() {
		// With 106 frames lastIndex is 105. An empty list gives -1, so the first onPreDraw already
		// counts as past the end.
		lastIndex = frames.size() - 1;
		frameIndex = 0;
		timer = Throttle.fromFrequency(this.frameCount);
	}

	@Override
	public void draw(float[] textureVertices, FloatBuffer vertexBuffer, int coordinatesPerVertex, int vertexStride, float[] textureMatrix, FloatBuffer textureBuffer,
			int textureCoordsPerVertex, int textureStride) {
		onPreDraw();
		applyTransform(textureVertices);
		glContext.prepareDraw(shaderProgram, modelMatrix, vertexBuffer, vertexStride, textureMatrix, textureBuffer, textureCoordsPerVertex, textureStride);
		glContext.setOverlayScale(scale);
		onBindUniforms();
		glContext.drawArrays(shaderProgram, geometry.vertexOffset, geometry.vertexCount);
	}

	@Override
	public void release() {
		// A value of -1 means no frame texture is held: none loaded yet, or deleted here.
		if (currentTexture >= 0) {
			GlUtil.deleteTexture(currentTexture);
			currentTexture = -1;
		}
		super.release();
	}

	@Override
	protected void onPreDraw() {
		int index = timer.elapsedTicks();
		// The frameIndex == 0 test lets frame 0 load before any tick has elapsed.
		if (index > 0 || frameIndex == 0) {
			frameIndex += index;

			// past the end: either finish or start over
			if (frameIndex > lastIndex) {
				if (!loop) {
					listener.onEffectFinished();
					return;
				}
				// Ticks beyond the end are dropped, not wrapped: at frameIndex 104 with lastIndex
				// 105, three ticks give 107, which restarts at 0.
				frameIndex = 0;
			}

			if (currentTexture >= 0) {
				GlUtil.deleteTexture(currentTexture);
			}
			currentTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), frames.get(frameIndex));
		}
	}

	protected void applyTransform() {
		glContext.computeOverlayMatrix(1.5F, orientation, mvpMatrix);
	}

	protected final float[] mvpMatrix = new float[16];
	private int mvpLocation;

	@Override
	protected void onBindUniforms() {
		applyTransform();
		GlUtil.setUniform1f(cValueLocation, 0.8F);
		GlUtil.bindTexture(1, texture0Location, currentTexture, TextureParam.CLAMP_TO_EDGE);
		GlUtil.setUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
	}

	@Override
	protected void onLocateUniforms() {
		cValueLocation = GlUtil.getUniformLocation(this.shaderProgram.programId, "cValue");
		texture0Location = GlUtil.getUniformLocation(this.shaderProgram.programId, "sTexture0");
		mvpLocation = GlUtil.getUniformLocation(this.shaderProgram.programId, "uOverlayMVPMatrix");
	}

	private int cValueLocation;
	private int texture0Location;
}
