/*
 * Computes scale and offset values that fit content of one aspect ratio into another, and applies
 * them to 4x4 matrices through MatrixUtils. The first setContentSize call stores the content size,
 * and each later call runs computeScale and then updateAlignment against it. The apply methods
 * multiply the caller's matrix by translation and scale matrices built from those values. They
 * reuse member scratch arrays on every call.
 */
package com.ixverio.maker.creators.tube.decode;

import android.os.Build;

import com.ixverio.maker.creators.tube.opengl.MatrixUtils;

public class AspectRatioTransform {
    private static final String logTag = AspectRatioTransform.class.getSimpleName();
    public float scaleX;
    public float scaleY;
    private final float[] scaleMatrix = new float[16];
    private final float[] translationMatrix = new float[16];
    private final float[] productMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private int fitMode;
    private float contentHeight;
    private float contentWidth;
    private float offsetX;
    private float offsetY;
    private float rotationRad;

    public AspectRatioTransform() {
        contentHeight = 0;
        contentWidth = 0;
        MatrixUtils.setIdentity(productMatrix);
    }

    AspectRatioTransform(float objHeight, float objWidth) {
        contentHeight = objHeight;
        contentWidth = objWidth;
        scaleX = 1;
        scaleY = 1;
        fitMode = 0;
        offsetX = 0f;
        offsetY = 0f;
        MatrixUtils.setIdentity(productMatrix);
    }

    private void updateAlignment(float objWidth, float objHeight) {
        // aspect ratios compared to one decimal place
        boolean aligned = (int) ((contentHeight / contentWidth) * 10 - (objWidth / objHeight) * 10) == 0;
        if (aligned) {
            offsetX = 0.0f;
            offsetY = 0.0f;
        } else {
            // Each offset is half the gap left by the scale of the opposite axis, so a scaleY of
            // 0.5 gives an offsetX of 0.25; offsetY takes the same value from scaleX with a
            // negative sign.
            offsetX = Math.abs((1.0f - scaleY) / 2);
            offsetY = -Math.abs((1.0f - scaleX) / 2);
        }
    }

    /**
     * Example: content 100 high and 200 wide, with both arguments 300. Then 200*300/300 = 200 >
     * 100 takes the first branch, so newWidth = 200 and newHeight = 200, giving scaleY = 100/200 =
     * 0.5 and scaleX = 200/200 = 1.
     */
    private void computeScale(float objHeight, float objWidth) {
        float newWidth, newHeight;
        boolean fitWidth = ((contentWidth * objHeight) / objWidth) > contentHeight;
        if (fitWidth) {
            fitMode = 211;
            newWidth = (contentWidth * objHeight) / objWidth;
            newHeight = contentWidth;
        } else {
            fitMode = 212;
            newHeight = (contentHeight * objWidth) / objHeight;
            newWidth = contentHeight;
        }
        scaleY = contentHeight / newWidth;
        scaleX = contentWidth / newHeight;
    }

    private void transformWithTranslate(float[] input, float[] output) {
        float[] transVector = {-offsetY, offsetX, 0};
        float[] scaleVector = {scaleX, scaleY, 0};
        MatrixUtils.setTranslation(transVector, translationMatrix);
        MatrixUtils.setScale(scaleVector, scaleMatrix);
        MatrixUtils.multiply(input, translationMatrix, productMatrix);
        MatrixUtils.multiply(productMatrix, scaleMatrix, output);
    }

    public float getRotation() {
        return rotationRad;
    }

    /**
     * Below Lollipop, 90 and 270 become a fixed rotation angle of opposite sign, any other value
     * clears the angle, and 0 is returned. From Lollipop on, the angle is cleared and the
     * requested degrees come back unchanged for the caller to apply.
     */
    public int setRotationDegrees(int desiredRotation) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (desiredRotation == 90) {
                rotationRad = -1.570795f;
                desiredRotation = 0;
            } else if (desiredRotation == 270) {
                rotationRad = 1.570795f;
                desiredRotation = 0;
            } else {
                rotationRad = 0f;
                desiredRotation = 0;
            }
        } else {
            rotationRad = 0f;
        }
        return desiredRotation;
    }

    /**
     * While either stored dimension is zero, the call only stores objWidth as contentHeight and
     * objHeight as contentWidth, and resets the scales to 1 and the offsets to 0. Later calls
     * compute the scales first because updateAlignment reads them.
     */
    public void setContentSize(float objWidth, float objHeight, int desiredRotation) {
        if ((contentHeight == 0) || (contentWidth == 0)) {
            contentHeight = objWidth;
            contentWidth = objHeight;
            scaleX = 1;
            scaleY = 1;
            fitMode = 0;
            offsetX = 0f;
            offsetY = 0f;
        } else {
            computeScale(objWidth, objHeight);
            updateAlignment(objWidth, objHeight);
        }
    }

    /**
     * Both paths compute inTex x T x S. The unrotated path puts scaleY and offsetX on the x axis,
     * while the rotated path puts scaleX and -offsetY there.
     */
    void applyTransform(float[] inTex, float[] outTex) {
        if (rotationRad != 0f) {
            transformWithTranslate(inTex, outTex);
        } else {
            float[] transVector = {offsetX, -offsetY, 0f};
            float[] scaleVector = {scaleY, scaleX, 0};
            MatrixUtils.setTranslation(transVector, translationMatrix);
            MatrixUtils.setScale(scaleVector, scaleMatrix);
            MatrixUtils.multiply(inTex, translationMatrix, productMatrix);
            MatrixUtils.multiply(productMatrix, scaleMatrix, outTex);
        }
    }

    /**
     * Multiplies as matrix x S x T, the reverse of the order in applyTransform; with isScaleMode
     * the translation is zero and only the scale is applied.
     */
    void applyTransformCentered(float[] matrix, float[] result, boolean isScaleMode) {
        float[] transVector = {offsetX, -offsetY, 0f};
        if (isScaleMode) {
            transVector[0] = 0;
            transVector[1] = 0;
        }
        float[] scaleVector = {scaleY, scaleX, 0};
        MatrixUtils.setTranslation(transVector, translationMatrix);
        MatrixUtils.setScale(scaleVector, scaleMatrix);
        MatrixUtils.multiply(matrix, scaleMatrix, productMatrix);
        MatrixUtils.multiply(productMatrix, translationMatrix, result);
    }

    void applyRotation(float[] inTex, float[] outTex) {
        MatrixUtils.setRotation(rotationRad, rotationMatrix);
        MatrixUtils.multiply(inTex, rotationMatrix, outTex);
    }
}
