/*
 * Replaces FrameSequenceFilter's overlay transform. The new transform stretches the overlay
 * vertically by the preview aspect ratio, shifts it by offsetX and offsetY, and applies
 * glContext's horizontal and vertical scale. It also mirrors the overlay for a reversed landscape
 * orientation and rotates it by the orientation's rotation. Subclasses set offsetX, offsetY and
 * frameScale.
 */
package com.ixverio.maker.creators.tube.effects;

import android.graphics.Rect;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.MatrixUtils;

abstract class MatrixFilter extends FrameSequenceFilter {

    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG2 = MatrixFilter.class.getSimpleName();
    
    protected float offsetX = 0;
    protected float offsetY = 0;

    private final float [] translationMatrix = new float [16];
    private final float [] orientationMatrix = new float [16];
    private final float [] scaleVector = new float [3];

    /**
     * Consulted only when glContext has a fixed orientation; otherwise the current orientation
     * chooses between the two scale branches.
     */
    private final boolean landscape;

    MatrixFilter(GlContext targetGl, int id) {
        super(targetGl, id);
        Rect arScreen = glContext.getScreenRect();
        // Set once at construction: the flag is true when the screen rect's right is greater than its
        // bottom.
        landscape = arScreen.right > arScreen.bottom;
    }

    @Override
    protected void applyTransform() {
        float aspectRatioPreview = glContext.getPreviewAspectRatio();

        // All three working matrices are reset on each call because they are fields reused across
        // frames and the steps below build on them.
        MatrixUtils.setIdentity(frameMatrix);

        MatrixUtils.setIdentity(translationMatrix);

        MatrixUtils.setIdentity(orientationMatrix);

        if (glContext.hasFixedOrientation()) {

            // Portrait divides frameScale by the aspect ratio and landscape multiplies by it, e.g.
            // frameScale 1 and ratio 2 give a y scale of 0.5 or 2; x stays 1.
            if (!landscape) {
                scaleVector [0] = 1.0f;
                scaleVector [1] = frameScale / aspectRatioPreview;
                scaleVector [2] = 1.0f;
            }
            else {
                scaleVector [0] = 1.0f;
                scaleVector [1] = frameScale * aspectRatioPreview;
                scaleVector [2] = 1.0f;
            }

        }
        else {
            if (!orientation.isLandscape()) {
                scaleVector [0] = 1.0f;
                scaleVector [1] = frameScale / aspectRatioPreview;
                scaleVector [2] = 1.0f;
            }
            else {
                scaleVector [0] = 1.0f;
                scaleVector [1] = frameScale * aspectRatioPreview;
                scaleVector [2] = 1.0f;
            }
        }

        // A positive offset becomes offset minus scale and a negative one becomes scale plus
        // offset, e.g. with x scale 1, offsetX 0.5 gives -0.5 and -0.5 gives 0.5. These use the
        // scale before glContext's factors are applied.
        float transX = offsetX != 0 ? (offsetX > 0 ? offsetX - scaleVector[0] : scaleVector[0] + offsetX) : 0f;
        float transY = offsetY != 0 ? (offsetY > 0 ? offsetY - scaleVector[1] : scaleVector[1] + offsetY) : 0f;
        scaleVector[0] *= glContext.getHorizontalScale();
        scaleVector[1] *= glContext.getVerticalScale();

        if (!glContext.hasFixedOrientation() &&
                orientation.isReversed() && !!orientation.isLandscape()) {
            // The double negation reduces to isLandscape(), so both axes flip only for a reversed
            // landscape orientation that is not fixed.
            scaleVector[0] *= -1;
            scaleVector[1] *= -1;
        }

        // now do a bunch of translations, rotations etc on the frame matrix
        MatrixUtils.translate(translationMatrix, frameMatrix, transX, transY);
        MatrixUtils.scale(scaleVector, orientationMatrix);
        MatrixUtils.multiply(frameMatrix, orientationMatrix, translationMatrix);

        MatrixUtils.rotate(orientation.getRotation(), orientationMatrix);
        MatrixUtils.multiply(translationMatrix, orientationMatrix, frameMatrix);
    }
}
