/*
 * Sizes and draws a round button. Its background stacks a shadow layer under a filled circle that
 * is inset by the shadow padding. The view always measures to the circle plus that padding on each
 * side, whatever the parent offers. show and hide act only when the visibility actually changes,
 * and can run a scale animation centred on the view.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.utils.AppUtils;

/**
 * Round action button of a FloatingActionMenu: a filled circle over its shadow (ActionButtonDrawable),
 * with its icon in the centre. The menu shows and hides it with a scale animation.
 */
public class FloatingActionButton extends ImageButton {

    static final Xfermode circleXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private static final int ANIMATION_DURATION = 200;

    int fillColor;
    int shadowRadius;
    int shadowXOffset;
    int shadowYOffset;
    int shadowColor = 0x66000000;
    boolean extraRadiusEnabled;
    boolean extraRadiusActive;
    int extraRadius;
    private int circleSize;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The colour and sizes are read before createBackground, because the background is built
        // once from them. Changing fillColor later does not recolour the circle's paint.
        fillColor = AppUtils.getColor(context, R.color.app_accent_pink);
        circleSize = getResources().getDimensionPixelSize(R.dimen.fab_size);
        shadowRadius = getResources().getDimensionPixelSize(R.dimen.fab_shadow_radius);
        shadowYOffset = getResources().getDimensionPixelSize(R.dimen.fab_shadow_offset);
        setScaleType(ScaleType.CENTER);
        setBackground(createBackground());
    }

    /**
     * The room kept on each side for the shadow is its radius plus the larger of the two offset
     * magnitudes, so the shadow fits whichever way it is shifted. For example, radius 6 with
     * offsets 0 and 3 gives 9.
     */
    private int shadowPadding() {
        return shadowRadius + Math.max(Math.abs(shadowXOffset), Math.abs(shadowYOffset));
    }

    private Drawable createBackground() {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(fillColor);
        LayerDrawable background = new LayerDrawable(new Drawable[]{new ActionButtonDrawable(this), circle});
        int inset = shadowPadding();
        // Layer 1 is the circle; insetting it on all four sides leaves layer 0, the shadow
        // drawable, the full view area to draw in.
        background.setLayerInset(1, inset, inset, inset, inset);
        return background;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 56 px circle with 9 px padding measures 56 + 2 * 9 = 74 px square. The
        // measure specs are not consulted.
        int size = circleSize + 2 * shadowPadding();
        setMeasuredDimension(size, size);
    }

    int getCircleSize() {
        return circleSize;
    }

    /**
     * Based on the measured size, so the values are only meaningful after a measure pass.
     */
    float calculateCenterX() {
        return getMeasuredWidth() / 2f;
    }

    float calculateCenterY() {
        return getMeasuredHeight() / 2f;
    }

    /**
     * Both INVISIBLE and GONE count as hidden.
     */
    boolean isHidden() {
        return getVisibility() != View.VISIBLE;
    }

    public void show(boolean animate) {
        if (isHidden()) {
            if (animate) {
                startAnimation(scale(0f, 1f));
            }
            setVisibility(View.VISIBLE);
        }
    }

    public void hide(boolean animate) {
        if (!isHidden()) {
            if (animate) {
                startAnimation(scale(1f, 0f));
            }
            // INVISIBLE rather than GONE, so a hidden button keeps its space in the menu's measure
            // and layout.
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The menu's buttons carry no label of their own: their labels are the coach marks placed
     * beside them (placement 7) while the menu is open.
     */
    public void showLabel(boolean animate) {
    }

    public void hideLabel(boolean animate) {
    }

    private Animation scale(float from, float to) {
        // Scales both axes about the view's own centre (pivot 0.5 of its size).
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }
}
