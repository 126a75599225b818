/*
 * Draws a white rule-of-thirds grid over a chosen rectangle of the surface view. setGridBounds
 * stores the rectangle and queues a redraw, while setGridVisibility turns drawing on or off and
 * redraws at once. onDraw reads both when gridVisible is true. The grid starts hidden with
 * zero-size bounds.
 */
package com.ixverio.maker.creators.tube_framework.videocreation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/**
 * Surface view that can draw a rule-of-thirds grid over the given bounds.
 */
public class CameraSurfaceView extends SurfaceView
{
    private static final String TAG = CameraSurfaceView.class.getSimpleName();
    
    private Paint gridPaint = new Paint();
    
    private int gridX = 0;
    private int gridY = 0;
    private int gridWidth = 0;
    private int gridHeight = 0;
    
    private boolean gridVisible = false;
    
    public CameraSurfaceView(Context context)
    {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        gridPaint.setColor(Color.WHITE);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setGridBounds(int aPreviewLeft, int aPreviewTop, int aPreviewWidth, int aPreviewHeight)
    {
    	gridX = aPreviewLeft;
    	gridY = aPreviewTop;
    	gridWidth = aPreviewWidth;
    	gridHeight = aPreviewHeight;
    	
    	// post queues the invalidate on the view's message queue, so bounds can be set from a
    	// thread other than the UI thread, unlike a direct call to invalidate.
    	post(new InvalidateRunnable(this));
    }
    
    public boolean isGridVisible()
    {
    	return gridVisible;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        if (gridVisible)
        {
	        // Each line falls on a third of the rectangle. For bounds 0, 0, 900, 600, the vertical
	        // lines fall at x 300 and 600 and the horizontal ones at y 200 and 400.
	        float widthInc = (float)gridWidth / 3.0f;
	        float heightInc = (float)gridHeight / 3.0f;
	        
	        
	        float x = this.gridX + widthInc;
	        float y = (float)this.gridY;
	        float stopX = x;
	        // The minus one ends each line on the rectangle's last pixel rather than one pixel
	        // past it.
	        float stopY = (float)this.gridY + (float)gridHeight - 1.0f;
	        
	        canvas.drawLine(x, y, stopX, stopY, gridPaint);
	        
	        x = (float)this.gridX + (widthInc * 2.0f);
	        stopX = x;
	        
	        canvas.drawLine(x, y, stopX, stopY, gridPaint);
	        
	        
	        x = this.gridX;
	        y = this.gridY + heightInc;
	        stopX = (float)this.gridX + (float)this.gridWidth - 1.0f;
	        stopY = y;
	        
	        canvas.drawLine(x, y, stopX, stopY, gridPaint);
	        
	        y = (float)this.gridY + (heightInc * 2.0f);
	        stopY = y;
	        
	        canvas.drawLine(x, y, stopX, stopY, gridPaint);
        }
    }



	public void setGridVisibility(boolean aGridVisible)
	{
		gridVisible = aGridVisible;
		invalidate();
	}
}
