/*
 * Measures a FrameLayout so that its content area keeps a set width-to-height ratio. onMeasure
 * shrinks one side of the space the parent offers, adds the padding back and passes exact specs to
 * FrameLayout. setAspectRatio stores the ratio and asks for a new layout pass. Until a positive
 * ratio is set, measuring is left to FrameLayout unchanged.
 */
package com.ixverio.maker.creators.tube_framework.videocreation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout frame that handles aspect ratio scaling.
 */
public class AspectFrameLayout extends FrameLayout {
    private static final String TAG = AspectFrameLayout.class.getSimpleName() + "-AFL";
    /**
     * A negative value means no ratio is set; setAspectRatio cannot store a negative one, and a
     * ratio of 0 also leaves measuring unchanged.
     */
    private double aspectRatio = -1.0;


	public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	if (this.aspectRatio > 0.0)
    	{
    		int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);
            // padding
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;

            double viewAspectRatio = aspectRatio;

            // This is the wanted shape divided by the available shape, minus one. With a ratio of
            // 16/9 and 1080 by 1920 free, 1.778 / 0.5625 - 1 ≈ 2.16, so the height is cut to 1080
            // / 1.778 = 607.
            double aspectDifference = viewAspectRatio
                    / ((double) initialWidth / (double) initialHeight) - 1;

            // When the gap is under one percent, the parent's specs are used as given, which
            // avoids a resize for a rounding-sized difference.
            if (Math.abs(aspectDifference) < .01) {
            } else {
                if (aspectDifference > 0) {
                    // limited by narrow width; reduce height
                    initialHeight = (int) (initialWidth / viewAspectRatio);
                } else {
                    // limited by short height; restrict width
                	initialWidth = (int) (initialHeight * viewAspectRatio);
                }
                
                initialHeight += verticalPadding;
                initialWidth += horizontalPadding;
                
                int widthSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
                
                super.onMeasure(widthSpec, heightSpec);
                return;
            }
    	}
    	
    	
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the aspect ratio.  Calls requestLayout() to ensure that it will be redrawn.
     *
     * @param aspectRatio The width divided by the height.
     */
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }

        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
