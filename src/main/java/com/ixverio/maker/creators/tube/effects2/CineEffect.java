/*
 * Textured effect 514 (cine overlay and tmap) that also sends the shader an integer rotation flag
 * chosen from the orientation and the stage phase.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.effects.DrawTiming;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

class CineEffect extends TexturedEffect {

    private int rotationHandle;

    CineEffect(GlContext renderer) {
        super(514, renderer, R.drawable.cine_overlay, R.drawable.cine_tmap);
    }

    @Override
    protected void loadResources() throws GlException {
        super.loadResources();
        rotationHandle = GlUtils.getUniformLocation(program.programId, "rotation");
    }

    @Override
    protected void setUniforms() {
        super.setUniforms();

        // Shadows the inherited degree field and holds a 0/1 shader flag: in PRE_DRAW it is 1 only
        // for a non-inverted landscape angle, otherwise 1 for any landscape angle, so an inverted
        // landscape gives 0 before and 1 after.
        final int rotation;
        if (stage.getPhase() == DrawTiming.PRE_DRAW) {
            rotation = (!angle.isInverted() && angle.isLandscape()) ? 1 : 0;
        }
        else {
            if (angle.isInverted()) {
                rotation = angle.isLandscape() ? 1 : 0;
            }
            else {
                rotation = angle.isLandscape() ? 1 : 0;
            }
        }

        GlUtils.setIntUniform(rotationHandle, rotation);
    }

}
