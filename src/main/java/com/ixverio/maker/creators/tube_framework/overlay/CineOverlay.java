/*
 * Draws the shared texture overlay under effect id 514 with the CINE assets. It also sends the
 * shader an integer "rotation" flag, picked from the current angle and draw phase each time
 * textures are bound.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.effects.DrawPhase;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class CineOverlay extends TextureOverlay {
	private int rotationLocation;

	CineOverlay(RenderContext2 renderer){
		super(514, renderer, MediaAsset.CINE_OVERLAY, MediaAsset.CINE_TMAP);
	}

	@Override
	protected void lookupHandles(){
		super.lookupHandles();
		rotationLocation = GlUtil.getUniformLocation(program.handle, "rotation");
	}

	@Override
	protected void bindTextures(){
		super.bindTextures();
		boolean portraitLeft;
		// In PRE_DRAW the flag is 1 only for a rotated, unmirrored angle; in any other phase it is
		// 1 whenever the angle is rotated.
		if(effect.getPhase() == DrawPhase.PRE_DRAW){
			portraitLeft = !angle.isMirrored() && angle.isRotated();
		}
		else{
			if(angle.isMirrored()){
				portraitLeft = angle.isRotated();
			}
			else{
				portraitLeft = angle.isRotated();
			}
		}
		GlUtil.setUniformInt(rotationLocation, portraitLeft ? 1 : 0);
	}
}
