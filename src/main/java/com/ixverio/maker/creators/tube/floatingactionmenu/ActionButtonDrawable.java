/*
 * Paints a floating action button's circle. The constructor copies colour, shadow and size
 * settings from the owning button into two paints and a radius, once. draw then paints the same
 * circle twice at the button's computed centre: first filled and shadowed, then with the shared
 * transfer mode.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

class ActionButtonDrawable extends Drawable {
    private Paint fillPaint;
    final FloatingActionButton button;
    private float radius;
    private Paint shadowPaint;

    ActionButtonDrawable(FloatingActionButton action_button) {
        this.fillPaint = new Paint(1);
        this.shadowPaint = new Paint(1);
        this.button = action_button;
        initialize();
    }

    private void initialize() {
        // Layer type 1 is the software layer, which the shadow layer set on fillPaint below is
        // drawn through.
        this.button.setLayerType(1, null);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(this.button.fillColor);
        this.shadowPaint.setXfermode(FloatingActionButton.circleXfermode);
        if (!this.button.isInEditMode()) {
            this.fillPaint.setShadowLayer(this.button.shadowRadius, this.button.shadowXOffset, this.button.shadowYOffset, this.button.shadowColor);
        }
        // The radius is fixed here and draw reuses it. For example, a circle size of 56 gives 28,
        // or 28 plus extraRadius when both extra-radius flags are set.
        this.radius = this.button.getCircleSize() / 2;
        if (this.button.extraRadiusEnabled && this.button.extraRadiusActive) {
            this.radius += (float) this.button.extraRadius;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(this.button.calculateCenterX(), this.button.calculateCenterY(), this.radius, this.fillPaint);
        canvas.drawCircle(this.button.calculateCenterX(), this.button.calculateCenterY(), this.radius, this.shadowPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
