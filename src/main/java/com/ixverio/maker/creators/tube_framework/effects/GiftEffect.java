/*
 * Plays a one-shot gift flipbook of 106 frames through FrameEffect. It positions the flipbook with
 * an overlay matrix at scale 1, shifted by 0.7 along one axis depending on view shape, rotation
 * and orientation. The portrait flag is fixed in the constructor, while applyTransform runs on
 * every draw through FrameEffect.onBindUniforms and writes the inherited mvpMatrix.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import android.graphics.Rect;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Orientation;

class GiftEffect extends FrameEffect {
	/**
	 * Captured once from the view rect at construction, so it does not follow later changes to the
	 * view size.
	 */
	private final boolean portrait;
	/**
	 * Scratch matrix that holds the unshifted overlay matrix before translateXY writes the shifted
	 * copy into mvpMatrix.
	 */
	private final float[] matrix = new float[16];

	GiftEffect(RenderContext2 glContext) {
		super(glContext, 48);
		Rect bounds = this.glContext.getViewRect();
		// True when the rect's right coordinate is less than its bottom, so a 1080 by 1920 rect
		// counts as portrait.
		portrait = bounds.right < bounds.bottom;
	}

	@Override
	protected void applyTransform() {
		// Rotated portrait views shift along x or y, while rotated landscape and unrotated
		// non-sideways views use the plain matrix. Unrotated sideways views always shift by +0.7
		// on x.
		if (glContext.isRotated()) {
			if (portrait) {
				glContext.computeOverlayMatrix(1, orientation, matrix);

				if (orientation.isSideways()) {
					// Angles are compared directly, so only ANGLE_90 gets +0.7 on x and any other
					// sideways angle gets -0.7.
					if (orientation.getAngle() == Orientation.ANGLE_90.getAngle()) {
						MatrixUtils.translateXY(matrix, mvpMatrix, 0.7F, 0.F);
					} else {
						MatrixUtils.translateXY(matrix, mvpMatrix, -0.7F, 0.F);
					}
				} else {
					// A rotated portrait view that is not sideways is shifted by +0.7 on y
					// instead.
					MatrixUtils.translateXY(matrix, mvpMatrix, 0.F, 0.7F);
				}
			} else {
				glContext.computeOverlayMatrix(1, orientation, mvpMatrix);
			}
		} else if (!orientation.isSideways()) {
			glContext.computeOverlayMatrix(1, orientation, mvpMatrix);
		} else {
			glContext.computeOverlayMatrix(1, orientation, matrix);
			// Unlike the rotated branch, the angle is not checked here, so every sideways
			// orientation shifts by +0.7 on x.
			MatrixUtils.translateXY(matrix, mvpMatrix, 0.7F, 0.F);
		}
	}

	@Override
	protected void loadTextures() {
		// Frames GIFT010 through GIFT115, 106 in all, are added in playback order, so lastIndex
		// becomes 105 and the throttle at frequency 20 steps through them.
		setListener(MediaAsset.GL_XMAS_GIFT010);
		setListener(MediaAsset.GL_XMAS_GIFT011);
		setListener(MediaAsset.GL_XMAS_GIFT012);
		setListener(MediaAsset.GL_XMAS_GIFT013);
		setListener(MediaAsset.GL_XMAS_GIFT014);
		setListener(MediaAsset.GL_XMAS_GIFT015);
		setListener(MediaAsset.GL_XMAS_GIFT016);
		setListener(MediaAsset.GL_XMAS_GIFT017);
		setListener(MediaAsset.GL_XMAS_GIFT018);
		setListener(MediaAsset.GL_XMAS_GIFT019);
		setListener(MediaAsset.GL_XMAS_GIFT020);
		setListener(MediaAsset.GL_XMAS_GIFT021);
		setListener(MediaAsset.GL_XMAS_GIFT022);
		setListener(MediaAsset.GL_XMAS_GIFT023);
		setListener(MediaAsset.GL_XMAS_GIFT024);
		setListener(MediaAsset.GL_XMAS_GIFT025);
		setListener(MediaAsset.GL_XMAS_GIFT026);
		setListener(MediaAsset.GL_XMAS_GIFT027);
		setListener(MediaAsset.GL_XMAS_GIFT028);
		setListener(MediaAsset.GL_XMAS_GIFT029);
		setListener(MediaAsset.GL_XMAS_GIFT030);
		setListener(MediaAsset.GL_XMAS_GIFT031);
		setListener(MediaAsset.GL_XMAS_GIFT032);
		setListener(MediaAsset.GL_XMAS_GIFT033);
		setListener(MediaAsset.GL_XMAS_GIFT034);
		setListener(MediaAsset.GL_XMAS_GIFT035);
		setListener(MediaAsset.GL_XMAS_GIFT036);
		setListener(MediaAsset.GL_XMAS_GIFT037);
		setListener(MediaAsset.GL_XMAS_GIFT038);
		setListener(MediaAsset.GL_XMAS_GIFT039);
		setListener(MediaAsset.GL_XMAS_GIFT040);
		setListener(MediaAsset.GL_XMAS_GIFT041);
		setListener(MediaAsset.GL_XMAS_GIFT042);
		setListener(MediaAsset.GL_XMAS_GIFT043);
		setListener(MediaAsset.GL_XMAS_GIFT044);
		setListener(MediaAsset.GL_XMAS_GIFT045);
		setListener(MediaAsset.GL_XMAS_GIFT046);
		setListener(MediaAsset.GL_XMAS_GIFT047);
		setListener(MediaAsset.GL_XMAS_GIFT048);
		setListener(MediaAsset.GL_XMAS_GIFT049);
		setListener(MediaAsset.GL_XMAS_GIFT050);
		setListener(MediaAsset.GL_XMAS_GIFT051);
		setListener(MediaAsset.GL_XMAS_GIFT052);
		setListener(MediaAsset.GL_XMAS_GIFT053);
		setListener(MediaAsset.GL_XMAS_GIFT054);
		setListener(MediaAsset.GL_XMAS_GIFT055);
		setListener(MediaAsset.GL_XMAS_GIFT056);
		setListener(MediaAsset.GL_XMAS_GIFT057);
		setListener(MediaAsset.GL_XMAS_GIFT058);
		setListener(MediaAsset.GL_XMAS_GIFT059);
		setListener(MediaAsset.GL_XMAS_GIFT060);
		setListener(MediaAsset.GL_XMAS_GIFT061);
		setListener(MediaAsset.GL_XMAS_GIFT062);
		setListener(MediaAsset.GL_XMAS_GIFT063);
		setListener(MediaAsset.GL_XMAS_GIFT064);
		setListener(MediaAsset.GL_XMAS_GIFT065);
		setListener(MediaAsset.GL_XMAS_GIFT066);
		setListener(MediaAsset.GL_XMAS_GIFT067);
		setListener(MediaAsset.GL_XMAS_GIFT068);
		setListener(MediaAsset.GL_XMAS_GIFT069);
		setListener(MediaAsset.GL_XMAS_GIFT070);
		setListener(MediaAsset.GL_XMAS_GIFT071);
		setListener(MediaAsset.GL_XMAS_GIFT072);
		setListener(MediaAsset.GL_XMAS_GIFT073);
		setListener(MediaAsset.GL_XMAS_GIFT074);
		setListener(MediaAsset.GL_XMAS_GIFT075);
		setListener(MediaAsset.GL_XMAS_GIFT076);
		setListener(MediaAsset.GL_XMAS_GIFT077);
		setListener(MediaAsset.GL_XMAS_GIFT078);
		setListener(MediaAsset.GL_XMAS_GIFT079);
		setListener(MediaAsset.GL_XMAS_GIFT080);
		setListener(MediaAsset.GL_XMAS_GIFT081);
		setListener(MediaAsset.GL_XMAS_GIFT082);
		setListener(MediaAsset.GL_XMAS_GIFT083);
		setListener(MediaAsset.GL_XMAS_GIFT084);
		setListener(MediaAsset.GL_XMAS_GIFT085);
		setListener(MediaAsset.GL_XMAS_GIFT086);
		setListener(MediaAsset.GL_XMAS_GIFT087);
		setListener(MediaAsset.GL_XMAS_GIFT088);
		setListener(MediaAsset.GL_XMAS_GIFT089);
		setListener(MediaAsset.GL_XMAS_GIFT090);
		setListener(MediaAsset.GL_XMAS_GIFT091);
		setListener(MediaAsset.GL_XMAS_GIFT092);
		setListener(MediaAsset.GL_XMAS_GIFT093);
		setListener(MediaAsset.GL_XMAS_GIFT094);
		setListener(MediaAsset.GL_XMAS_GIFT095);
		setListener(MediaAsset.GL_XMAS_GIFT096);
		setListener(MediaAsset.GL_XMAS_GIFT097);
		setListener(MediaAsset.GL_XMAS_GIFT098);
		setListener(MediaAsset.GL_XMAS_GIFT099);
		setListener(MediaAsset.GL_XMAS_GIFT100);
		setListener(MediaAsset.GL_XMAS_GIFT101);
		setListener(MediaAsset.GL_XMAS_GIFT102);
		setListener(MediaAsset.GL_XMAS_GIFT103);
		setListener(MediaAsset.GL_XMAS_GIFT104);
		setListener(MediaAsset.GL_XMAS_GIFT105);
		setListener(MediaAsset.GL_XMAS_GIFT106);
		setListener(MediaAsset.GL_XMAS_GIFT107);
		setListener(MediaAsset.GL_XMAS_GIFT108);
		setListener(MediaAsset.GL_XMAS_GIFT109);
		setListener(MediaAsset.GL_XMAS_GIFT110);
		setListener(MediaAsset.GL_XMAS_GIFT111);
		setListener(MediaAsset.GL_XMAS_GIFT112);
		setListener(MediaAsset.GL_XMAS_GIFT113);
		setListener(MediaAsset.GL_XMAS_GIFT114);
		setListener(MediaAsset.GL_XMAS_GIFT115);
		// With loop false, running past frame 105 calls listener.onEffectFinished instead of
		// restarting.
		loop = false;
		// The overlay scale is read as a float stored under the last frame's asset, and draw hands
		// it to setOverlayScale each time.
		scale = FilePaths.loadFloatValue(FilePaths.getThemesDirectory(), MediaAsset.GL_XMAS_GIFT115);
	}
}
