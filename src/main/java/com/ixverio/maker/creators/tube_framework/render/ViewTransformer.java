/*
 * Computes a 4x4 screen matrix from a frame width, height and Orientation and writes it into the
 * caller's array. The flag fixed at construction picks one of two builders. Both reset two
 * internal scratch matrices, turn the orientation angle into a Z rotation and multiply it by a
 * diagonal scale. setScaleFactor and setLimits affect later transform calls.
 */
package com.ixverio.maker.creators.tube_framework.render;

import com.ixverio.maker.creators.tube.filters.Orientation;

/**
 * Builds the rotation and scale matrix used to map a frame to the screen.
 */
public class ViewTransformer {
    private static final String TAG = ViewTransformer.class.getSimpleName();
    /**
     * Chosen once in the constructor: true sends transform to the limits-based builder and false
     * to the scale-based one.
     */
    private final boolean flipped;
    /**
     * Scratch buffers that every call overwrites; the result is valid only in the dest array
     * passed to transform.
     */
    private final float[] transformMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float scaleFactor = 1f;
    private int lowerLimit = 0;
    private int upperLimit = 0;

    public ViewTransformer(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Produces dest = Rz(angle) * S, so a vector is scaled first and rotated after. For the front
     * camera, S = diag(width*scaleX, width/height*scaleY*scaleFactor, 1); width 2, height 4 and
     * factor 1.5 give 2 and 0.75. Otherwise S = diag(width*height*scaleX*scaleFactor,
     * width*scaleY, 1), which gives 12 and 2 for the same input.
     */
    private void applyScaledTransform(float width, float height, Orientation orientation,
                                      float[] dest) {

        MatrixUtils.identity(baseMatrix);
        MatrixUtils.identity(transformMatrix);

        if (orientation.isFrontCamera()) {
            // transformMatrix is still identity at this point, so baseMatrix becomes the pure
            // rotation before transformMatrix is reused for the scale.
            MatrixUtils.rotateZ(transformMatrix, baseMatrix, orientation.getAngle());
            MatrixUtils.diagonal(new float[]{width, width / height, 1f}, transformMatrix);
            transformMatrix[0] *= scaleX;
            transformMatrix[5] *= scaleY * scaleFactor;
        } else {
            MatrixUtils.rotateZ(transformMatrix, baseMatrix, orientation.getAngle());
            MatrixUtils.diagonal(new float[]{width * height, width, 1f}, transformMatrix);
            transformMatrix[0] *= scaleX * scaleFactor;
            transformMatrix[5] *= scaleY;
        }
        MatrixUtils.multiply(baseMatrix, transformMatrix, dest);
    }

    private void applyIndexedTransform(float width, float height, Orientation orientation, float[] dest) {
        MatrixUtils.identity(baseMatrix);
        MatrixUtils.identity(transformMatrix);

        MatrixUtils.rotateZ(transformMatrix, baseMatrix, orientation.getAngle());

        // The branch follows the bounds given to setLimits; with both still at their initial 0,
        // the else branch runs.
        if(upperLimit > lowerLimit){
            MatrixUtils.diagonal(orientation.isLandscape() ? new float[]{} : new float[]{}, transformMatrix);
        }else{
            MatrixUtils.diagonal(orientation.isLandscape() ? new float[]{} : new float[]{}, transformMatrix);
        }

        MatrixUtils.multiply(baseMatrix, transformMatrix, dest);
    }

    public float getScaleX() {
        return scaleX;
    }

    /**
     * Applied on the next transform call, to the Y scale for front-camera orientations and to the
     * X scale otherwise.
     */
    public void setScaleFactor(float newScale) {
        scaleFactor = newScale;
    }

    public void transform(float width, float height, Orientation orientation, float[] dest) {
        if (flipped) {
            applyIndexedTransform(width, height, orientation, dest);
        } else {
            applyScaledTransform(width, height, orientation, dest);
        }
    }

    /**
     * Only the flipped builder reads these bounds, and they are stored without checking their
     * order.
     */
    public void setLimits(int lowerLimit, int upperLimit) {
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;

    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean isFlipped() {
        return flipped;
    }
}
