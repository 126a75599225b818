/*
 * Lays out a toggle button, with an icon centred over it, at the bottom right inside the padding.
 * The other visible children are stacked upward above it, spaced by buttonSpacing and centred on
 * the toggle's vertical axis. open and close each start a fade of the background dim and a fade of
 * the icon. They then post one delayed show or hide per child button, and finally a last runnable
 * after those. While the opened flag is set, touches on the menu's own area are consumed, and
 * lifting the finger closes the menu.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.coachmark.FloatingMenuListener;
import com.ixverio.maker.creators.tube.utils.AppUtils;

/**
 * A menu button in the bottom end corner with its FloatingActionButton children stacked above it
 * (the last child nearest the button). Opening shows the children one after another, dims the
 * menu's area and turns the open icon into the close icon; closing undoes it. A tap on the dimmed
 * area closes the menu.
 */
public class FloatingActionMenu extends ViewGroup {

    private static final int ANIMATION_DURATION = 300;
    private static final int ICON_FADE_DURATION = 150;
    private static final int DELAY_PER_BUTTON = 50;

    /**
     * Created in code, not inflated. It is told apart from the stacked buttons by identity in
     * measure, layout, open and close.
     */
    FloatingActionButton menuButton;
    ImageView menuIcon;
    Drawable openIcon;
    Drawable closeIcon;
    AnimatorSet openIconAnimation = new AnimatorSet();
    AnimatorSet closeIconAnimation = new AnimatorSet();
    Interpolator iconInterpolator = new OvershootInterpolator();
    /**
     * Created on the thread that constructs the view, so the posted show and hide steps run on
     * that thread's looper.
     */
    Handler uiHandler = new Handler();
    MenuStateListener stateListener;
    boolean opened;
    /**
     * Used when a tap on the menu area closes it.
     */
    boolean toggleAnimated = true;
    FloatingMenuListener floatingMenuListener;
    private int dimColor;
    private int buttonSpacing;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimColor = AppUtils.getColor(context, R.color.fab_menu_dim);
        buttonSpacing = getResources().getDimensionPixelSize(R.dimen.fab_spacing);
        openIcon = AppUtils.getDrawable(context, R.drawable.fab_menu_open, getResources());
        closeIcon = AppUtils.getDrawable(context, R.drawable.fab_menu_close, getResources());
        menuButton = new FloatingActionButton(context);
        menuButton.setOnClickListener(new MenuToggleClickListener(this));
        menuIcon = new ImageView(context);
        menuIcon.setImageDrawable(openIcon);
        // The toggle and icon are added in the constructor, before the inflater adds the XML
        // children, so at first they sit at the start of the child order.
        addView(menuButton);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.fab_icon_size);
        // The icon gets a fixed square size, independent of the toggle's measured size.
        addView(menuIcon, new LayoutParams(iconSize, iconSize));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bringing both to the front moves them to the end of the child order, so they draw above
        // the other buttons, with the icon over the toggle. The inflated buttons keep their XML
        // order ahead of them.
        bringChildToFront(menuButton);
        bringChildToFront(menuIcon);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Inflated buttons start hidden without animation, so the closed menu shows only the
            // toggle.
            if (child instanceof FloatingActionButton && child != menuButton) {
                ((FloatingActionButton) child).hide(false);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The icon is skipped because it sits inside the toggle. INVISIBLE children still
            // count, so the size does not change when buttons are hidden.
            if (child == menuIcon || child.getVisibility() == GONE) {
                continue;
            }
            width = Math.max(width, child.getMeasuredWidth());
            // Only the stacked buttons add spacing. For example, a 74 px toggle and two 74 px
            // buttons with 16 px spacing give 74 + 90 + 90 = 254 px, plus padding.
            height += child.getMeasuredHeight() + (child == menuButton ? 0 : buttonSpacing);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most spec from the parent override the computed size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Local coordinates: r - l is this view's width, so this is the toggle's horizontal
        // centre, placed in from the right padding.
        int centerX = r - l - getPaddingRight() - menuButton.getMeasuredWidth() / 2;
        int bottom = b - t - getPaddingBottom();
        int top = bottom - menuButton.getMeasuredHeight();
        layoutCentred(menuButton, centerX, top);
        // Centres the icon vertically within the toggle's measured height.
        layoutCentred(menuIcon, centerX, top + (menuButton.getMeasuredHeight() - menuIcon.getMeasuredHeight()) / 2);
        // Walking from the last child to the first places the last one directly above the toggle.
        // Each step moves top up by the spacing plus that child's height.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == menuButton || child == menuIcon || child.getVisibility() == GONE) {
                continue;
            }
            top -= buttonSpacing + child.getMeasuredHeight();
            layoutCentred(child, centerX, top);
        }
    }

    private static void layoutCentred(View child, int centerX, int top) {
        int left = centerX - child.getMeasuredWidth() / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While open, every touch reaching the menu itself is consumed, so views behind it receive
        // none. Only ACTION_UP closes the menu, so a drag closes it on release.
        if (opened) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                close(toggleAnimated);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle(boolean animate) {
        if (isOpened()) {
            close(animate);
        } else {
            open(animate);
        }
    }

    public void open(boolean animate) {
        if (isOpened()) {
            return;
        }
        // The dim animates only its alpha, from 0 up to dimColor's alpha; the listener gets
        // dimColor's fixed red, green and blue parts.
        ValueAnimator dim = ValueAnimator.ofInt(0, Color.alpha(dimColor));
        dim.addUpdateListener(new ArgbFadeListener(this, Color.red(dimColor), Color.green(dimColor), Color.blue(dimColor)));
        dim.addListener(new MenuAnimationEndListener(this));
        // With animate false the duration is 0, so the animators still run their listeners, with
        // no visible transition.
        dim.setDuration(animate ? ANIMATION_DURATION : 0);
        dim.start();
        closeIconAnimation = new AnimatorSet();
        // The icon fades out over 150 ms; what follows the fade is left to the listener attached
        // to it.
        ObjectAnimator iconOut = ObjectAnimator.ofFloat(menuIcon, "alpha", 1f, 0f);
        iconOut.setDuration(animate ? ICON_FADE_DURATION : 0);
        iconOut.addListener(new IconSwapToCloseListener(this));
        iconOut.start();
        int delay = 0;
        // Buttons are posted from last to first, so the one nearest the toggle shows first. Each
        // later button waits 50 ms more. For example, three buttons are posted at 0, 50 and 100
        // ms, and the final runnable at 150 ms.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton && child != menuButton && child.getVisibility() != GONE) {
                uiHandler.postDelayed(new ButtonShowRunnable(this, (FloatingActionButton) child, animate), delay);
                delay += animate ? DELAY_PER_BUTTON : 0;
            }
        }
        uiHandler.postDelayed(new MenuOpenedRunnable(this), delay);
    }

    public void close(boolean animate) {
        if (!isOpened()) {
            return;
        }
        // The listener hears of the close before any animation starts.
        if (floatingMenuListener != null) {
            floatingMenuListener.onFloatingMenuClose();
        }
        ValueAnimator undim = ValueAnimator.ofInt(Color.alpha(dimColor), 0);
        undim.addUpdateListener(new ArgbFadeReverseListener(this, Color.red(dimColor), Color.green(dimColor), Color.blue(dimColor)));
        undim.setDuration(animate ? ANIMATION_DURATION : 0);
        undim.start();
        openIconAnimation = new AnimatorSet();
        ObjectAnimator iconOut = ObjectAnimator.ofFloat(menuIcon, "alpha", 1f, 0f);
        iconOut.setDuration(animate ? ICON_FADE_DURATION : 0);
        iconOut.addListener(new IconSwapToOpenListener(this));
        iconOut.start();
        int delay = 0;
        // Buttons are hidden from first to last, so the one farthest from the toggle goes first,
        // the reverse of open.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton && child != menuButton && child.getVisibility() != GONE) {
                uiHandler.postDelayed(new ButtonHideRunnable(this, (FloatingActionButton) child, animate), delay);
                delay += animate ? DELAY_PER_BUTTON : 0;
            }
        }
        uiHandler.postDelayed(new MenuClosedRunnable(this), delay);
    }

    public void setMenuStateListener(MenuStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setFloatingMenuListener(FloatingMenuListener floatingMenuListener) {
        this.floatingMenuListener = floatingMenuListener;
    }
}
