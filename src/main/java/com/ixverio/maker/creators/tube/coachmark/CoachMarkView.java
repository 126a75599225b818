/*
 * Draws a full-screen dimmed overlay with a rounded or circular hole cut around a target view, and
 * places explanatory text, an optional arrow image and a skip button around that hole. A
 * constructor records the target and layout choices, then init builds the child views, the first
 * highlight rectangle (startRect) and the drawing objects. A show method stores the next text and
 * arrow as pending values, and prepareAnimation computes endRect and posts a frame runnable.
 * updateAnimation moves currentRect and the corner radius between the two rectangles and reposts
 * that runnable until its fraction reaches 1. On every redraw the arrow and text are repositioned
 * and faded by the progress field, and the pending text and arrow are swapped in while both are
 * hidden.
 */
package com.ixverio.maker.creators.tube.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.utils.AppUtils;

/**
 * Children are added in this order: arrow (when one is set at construction), text, overlay button,
 * skip button. RelativeLayout draws later children on top of earlier ones.
 */
public class CoachMarkView extends RelativeLayout {

    /**
     * True when the current transition ends on the square, circular highlight rather than the
     * plain scaled rectangle. It chooses the endRect shape in prepareAnimation and setEndRect, and
     * decides whether applyInsets recomputes startRadius.
     */
    private boolean animatingIn;
    View targetView;

    Context context;
    /**
     * Read by updateTextLayout, from onDraw and updateOverlayRect, to drive the fades. Within this
     * class only init assigns it, and updateAnimation's parameter of the same name shadows it
     * without changing it.
     */
    double progress;
    double maxProgress;
    /**
     * Highlight rectangles in screen coordinates for the start and end of a transition. endRect
     * stays null until prepareAnimation or setEndRect runs, so updateAnimation must not run before
     * then.
     */
    Rect startRect;
    Rect endRect;
    /**
     * Interpolated rectangle that overlayRect copies; it is a separate object from startRect, so
     * writing its edges never alters the start.
     */
    private Rect currentRect;

    private VerticalPosition placement;
    private boolean fitToAspect;
    private TextPosition textAlignment;
    private Button overlayButton;
    private boolean positionLocked;
    /**
     * Null means no arrow; createArrow and layoutArrow switch on this value and need it non-null
     * whenever arrowView exists.
     */
    private ArrowPath arrowPosition = null;
    /**
     * Growth factor around the target's centre: 1 matches the target exactly, and 1.2 grows a
     * 50-pixel side to 60.
     */
    private float scale = 1;

    View.OnClickListener overlayClickListener;
    private Runnable animationRunnable;
    double startTimeMs = 0;
    double durationMs = 0;
    private Handler handler;
    /**
     * Rectangle the arrow and text are laid out against. updateTextLayout points it at startRect
     * while fading out and at endRect while fading in, so labels jump to the new target only while
     * hidden.
     */
    private Rect targetRect;
    private ImageView arrowView;
    private String text;
    private TextView textView;
    int arrowPadding;
    /**
     * Set when an arrow is created so that onDraw lays it out once, after a layout pass has given
     * it a real width and height (both read 0 before that).
     */
    boolean arrowNeedsLayout;
    /**
     * Arrow size from dimension resources, used for its layout params and for text offsets.
     * setArrowPosition keeps the previous values for cases that load no size.
     */
    private int arrowWidth;
    private int arrowHeight;
    RectF overlayRect;
    /**
     * Holds whichever layout params were built last: the arrow's in createArrow and
     * setArrowPosition, or the skip button's in init.
     */
    private RelativeLayout.LayoutParams arrowLayoutParams;
    /**
     * Corner radii of the hole: 0 gives sharp corners, and half the side of a square gives a
     * circle.
     */
    double endRadius;
    double startRadius = 0;
    private float radius = 0;
    /**
     * Reused on every onDraw so that no array is allocated per frame.
     */
    private int[] screenLocation = new int[2];
    private int arrowX;
    private int arrowY;
    private Button skipButton;
    boolean initialized = false;
    private boolean enabled = true;
    private boolean centerTextPending = false;
    /**
     * Pending values that updateTextLayout applies only in the hidden phase of a transition
     * (progress 0.2 to 0.8).
     */
    private String nextText = null;
    private TextPosition pendingTextAlignment;
    private ArrowPath pendingArrow;
    /**
     * Set by the first show call; until then a progress of 1 keeps resetting targetRect to
     * startRect.
     */
    private boolean targetSet = false;
    private boolean textCentered = false;
    /**
     * Multipliers on the padding dimensions used in updateTextLayout; 1 means plain padding.
     */
    private float textOffsetX = 1;
    private float textOffsetY = 1;
    CoachMarkSkipListener coachMarkListener;
    private boolean rightAlignText = false;

    /**
     * Runs once, at the end of each constructor, and reads targetView, scale, fitToAspect, text
     * and arrowPosition, so those must be set first. The target's size and screen position are
     * taken as they are at that moment.
     */
    private void init() {
        this.initialized = true;
        // A clickable view consumes the touches it receives, so taps on the overlay do not reach
        // the views underneath it.
        setClickable(true);
        // ViewGroups skip onDraw by default; without this line the overlay and the hole would
        // never be painted.
        setWillNotDraw(false);
        clearPaint = new Paint();
        // CLEAR sets the drawn pixels to fully transparent, which is how the hole is cut out of
        // the overlay colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
        arrowPadding = (int) getResources().getDimension(R.dimen.onboarding_padding_arrow_button);

        animationRunnable = new AnimationFrameRunnable(this);
        progress = 1;
        maxProgress = 1;
        overlayRect = new RectF();
        // The hardware layer gives this view its own buffer, so the CLEAR paint makes only this
        // view's pixels transparent and the content behind shows through instead of black.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        int[] location = new int[2];
        targetView.getLocationOnScreen(location);

        int targetViewWidth = targetView.getWidth();
        int targetViewHeight = targetView.getHeight();

        // Grows the target's bounds by scale about its centre. Example: x=100, width 50, scale 1.2
        // gives left 100-5=95 and right 100+50*1.1=155, a width of 60.
        startRect = new Rect((int)(location[0] - targetViewWidth * (scale - 1) / 2), (int)(location[1] - targetViewHeight * (scale - 1) / 2),
                (int)(location[0] + targetViewWidth * ((scale - 1)/2 + 1)), (int)(location[1] + targetViewHeight * ((scale - 1)/2 + 1)));
        // fitToAspect uses a square whose side is the target's smaller side, centred on the
        // target. Example: width 200, height 100, x 0, scale 1 gives left 50 and right 150.
        if (this.fitToAspect) {
            if (targetViewWidth == targetViewHeight) {
                startRect = new Rect((int)(location[0] - targetViewWidth * (scale - 1) / 2), (int)(location[1] - targetViewHeight * (scale - 1) / 2),
                        (int)(location[0] + targetViewWidth * ((scale - 1)/2 + 1)), (int)(location[1] + targetViewHeight * ((scale - 1)/2 + 1)));
            } else {
                if (targetViewWidth > targetViewHeight) {
                    startRect = new Rect((int)(location[0] + (targetViewWidth - targetViewHeight)/2 - targetViewHeight * (scale - 1) / 2), (int)(location[1] - targetViewHeight * (scale - 1) / 2),
                            (int)(location[0] + (targetViewWidth - targetViewHeight)/2 + targetViewHeight *((scale - 1)/2 + 1)), (int)(location[1] + targetViewHeight * ((scale - 1)/2 + 1)));
                } else {
                    startRect = new Rect((int)(location[0] - targetViewWidth * (scale - 1) / 2), (int)(location[1] + (targetViewHeight - targetViewWidth)/2 - targetViewWidth * (scale - 1) / 2),
                            (int)(location[0] + targetViewWidth*((scale - 1)/2 + 1)), (int)(location[1] + (targetViewHeight - targetViewWidth)/2 + targetViewWidth * ((scale - 1)/2 + 1)));
                }
            }
        } else {
            startRect = new Rect((int)(location[0] - targetViewWidth * (scale - 1) / 2), (int)(location[1] - targetViewHeight * (scale - 1) / 2),
                    (int)(location[0] + targetViewWidth * ((scale - 1)/2 + 1)), (int)(location[1] + targetViewHeight * ((scale - 1)/2 + 1)));
        }
        // targetRect is the same object as startRect here, not a copy.
        this.targetRect = startRect;
        currentRect = new Rect(startRect);
        // Half the scaled smaller side makes the rounded square a circle; without fitToAspect the
        // radius stays 0 and the hole is a sharp rectangle.
        if (fitToAspect) {
            radius = targetViewWidth > targetViewHeight ? targetViewHeight * scale / 2 : targetViewWidth * scale / 2;
            startRadius = radius;
        }
        // A transparent button over the hole keeps the target visible while taps there are handed
        // to OverlayClickListener.
        overlayButton = new Button(context);
        overlayButton.setFitsSystemWindows(true);
        overlayButton.setBackgroundColor(Color.TRANSPARENT);
        overlayButton.setOnClickListener(new OverlayClickListener(this));

        if (arrowPosition != null) {
            createArrow();
        }
        if (text != null) {
            textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            // The text starts invisible; updateTextLayout raises its alpha as progress reaches its
            // end.
            textView.setAlpha(0);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setTypeface(DZDazzleApplication.getAppTypeface());
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
            addView(textView);
        }
        addView(overlayButton);
        skipButton = new Button(context);
        skipButton.setFitsSystemWindows(true);
        skipButton.setBackgroundColor(Color.GRAY);
        // The skip button is placed at fixed dimension offsets and does not depend on the target.
        arrowLayoutParams = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.skip_button_width), (int) context.getResources().getDimension(R.dimen.skip_button_height));
        skipButton.setY(context.getResources().getDimension(R.dimen.skip_button_y));
        skipButton.setX(context.getResources().getDimension(R.dimen.skip_button_x));
        skipButton.setBackground(getResources().getDrawable(R.drawable.skip_button));
        skipButton.setTextSize(15);
        skipButton.setTypeface(DZDazzleApplication.getAppTypeface());
        skipButton.setAllCaps(false);
        skipButton.setPadding(0,0,0,0);
        skipButton.setLayoutParams(arrowLayoutParams);
        skipButton.setText(R.string.skip_text);
        skipButton.setOnClickListener(new SkipButtonClickListener(this));
        addView(skipButton);

        // A Handler built with no arguments binds to the calling thread's Looper, so construction
        // must happen on a thread that has one, normally the UI thread.
        handler = new Handler();

        clipPath = new Path();
        // Must follow the startRect computation, and clipPath must exist before the first onDraw.
        layoutOverlayButton();
        updateOverlayRect(currentRect);
        this.overlayColor = AppUtils.getColor(context, R.color.coachMarkOverlay);
    }

    /**
     * Moves the radius and each edge of currentRect linearly from start to end by the given
     * fraction. Example: left 100 to 200 at 0.25 gives 125; the int cast truncates. endRect must
     * already be set.
     */
    void updateAnimation(float progress) {
        if (this.animatingIn) {
            this.radius = (float) (((this.endRadius - this.startRadius) * progress) + this.startRadius);
        } else {
            this.radius = (float) (this.startRadius + (this.endRadius - this.startRadius) * progress);
        }
        this.currentRect.left = (int) (startRect.left + ((endRect.left - startRect.left) * progress));
        this.currentRect.top = (int) (startRect.top + ((endRect.top - startRect.top) * progress));
        this.currentRect.right = (int) (startRect.right + ((endRect.right - startRect.right) * progress));
        this.currentRect.bottom = (int) (startRect.bottom + ((endRect.bottom - startRect.bottom) * progress));

        // updateOverlayRect lays out text using the progress field, not this argument.
        updateOverlayRect(this.currentRect);
        invalidate();
        // Schedules the next frame 5 ms later; once the fraction reaches 1 or more, no further
        // frame is posted.
        if (progress < 1) handler.postDelayed(animationRunnable, 5);
    }

    /**
     * Starts a transition toward target. It records timing and mode, computes endRect and
     * endRadius from the target's current screen position, shows the overlay button and posts the
     * first frame. With a null target only the timing and mode fields change: endRect keeps its
     * old value and no frame is posted.
     */
    private void prepareAnimation(long durationMs, View target, boolean animatingIn) {
        this.targetSet = true;
        this.durationMs = durationMs;
        this.animatingIn = animatingIn;
        this.startTimeMs = System.currentTimeMillis();
        int[] location = new int[2];
        if (target != null) {
            target.getLocationOnScreen(location);

            int targetViewWidth = target.getWidth();
            int targetViewHeight = target.getHeight();

            // Animating in ends on a square of the smaller side, centred on the target. Example:
            // width 200, height 100, x 0, scale 1 gives left 50 and right 0+(200-50)+0=150, a side
            // of 100 and endRadius 50.
            if (animatingIn) {
                if (targetViewWidth == targetViewHeight) {
                    int left = (int)(location[0] - targetViewWidth * (scale - 1) / 2);
                    int top = (int)(location[1] - targetViewHeight * (scale - 1) / 2);
                    int right = (int)(location[0] + targetViewWidth * ((scale - 1)/2 + 1));
                    int bottom = (int)(location[1] + targetViewHeight * ((scale - 1)/2 + 1));
                    endRect = new Rect(left, top, right, bottom);
                } else {
                    if (targetViewWidth > targetViewHeight) {
                        int left = (int)(location[0] + (targetViewWidth - targetViewHeight)/2 - targetViewHeight * (scale - 1) / 2);
                        int top = (int)(location[1] - targetViewHeight * (scale - 1) / 2);
                        int right = (int)(location[0] + (targetViewWidth - (targetViewWidth - targetViewHeight)/2) + targetViewHeight * ((scale - 1)/2));
                        int bottom = (int)(location[1] + targetViewHeight + targetViewHeight * ((scale - 1)/2));
                        endRect = new Rect(left, top, right, bottom);
                    } else {
                        int left = (int)(location[0] - targetViewWidth * (scale - 1) / 2);
                        int top = (int)(location[1] + (targetViewHeight - targetViewWidth)/2 - targetViewWidth * (scale - 1) / 2);
                        int right = (int)(location[0] + targetViewWidth * ((scale - 1)/2 + 1));
                        int bottom = (int)(location[1] + (targetViewHeight - targetViewWidth)/2 + targetViewWidth * ((scale - 1)/2 + 1));
                        endRect = new Rect(left, top, right, bottom);
                    }
                }
                // endRect is square, so either branch yields half its side, using integer
                // division.
                endRadius = targetViewWidth > targetViewHeight ? endRect.width() / 2 : endRect.height() / 2;
            } else {
                int left = (int)(location[0] - targetViewWidth * (scale - 1) / 2);
                int top = (int)(location[1] - targetViewHeight * (scale - 1) / 2);
                int right = (int)(location[0] + targetViewWidth * ((scale - 1)/2 + 1));
                int bottom = (int)(location[1] + targetViewHeight * ((scale - 1)/2 + 1));
                endRect = new Rect(left, top, right, bottom);

                endRadius = 0;
            }
            // layoutOverlayButton is not called here, so the button keeps the bounds it got from
            // startRect in init.
            overlayButton.setVisibility(View.VISIBLE);
            handler.post(animationRunnable);
        }
    }

    /**
     * Copies currentRect into overlayRect, then repositions the text and arrow so they follow
     * every animation frame.
     */
    private void updateOverlayRect(Rect rect) {
        overlayRect.set(currentRect);
        updateTextLayout((float) progress);
        layoutArrow();
    }

    /**
     * Swaps the arrow image during a transition. Rotations are reset first so a previous arrow's
     * rotation does not carry over. When no arrow exists, createArrow builds one from the
     * arrowPosition field, so the caller must set that field first, as updateTextLayout does.
     * Switching on a null position throws NullPointerException.
     */
    private void setArrowPosition(ArrowPath position) {
        if (arrowView == null) {
            createArrow();
        }
        arrowView.setRotation(0);
        arrowView.setRotationX(0);
        arrowView.setRotationY(0);
        switch (position)
        {
            case TOP_LEFT:
                arrowView.setImageResource(R.drawable.arrow_down);
                break;
            case BOTTOM_RIGHT:
                arrowView.setImageResource(R.drawable.arrow_left);
                break;
            case BOTTOM_LEFT:
                arrowView.setImageResource(R.drawable.arrow_right);
                break;
            case BOTTOM_TEXT_LEFT:
                arrowView.setImageResource(R.drawable.arrow_top);
                break;
            case DOWN_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotation(180);
                break;
            case BOTTOM_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotationY(180);
                break;
            case BOTTOM_LEFT1:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                arrowView.setRotation(180);
                break;
            case BOTTOM_LEFT2:
                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180);
                break;
            case BOTTOM_DOWN:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                break;
        }
        // New params are built on every call so that changed width and height take effect.
        arrowLayoutParams = new RelativeLayout.LayoutParams(
                arrowWidth,
                arrowHeight);
        arrowView.setLayoutParams(arrowLayoutParams);
    }

    /**
     * Builds the arrow for arrowPosition, which must be non-null because switching on a null enum
     * throws. Any value not listed falls to the default arrow image with the arrow6 size.
     */
    private void createArrow() {
        arrowView = new ImageView(context);
        switch (this.arrowPosition)
        {
            case TOP_LEFT:
                arrowView.setImageResource(R.drawable.arrow_down);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                break;
            case BOTTOM_RIGHT:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                break;
            case BOTTOM_LEFT:
                arrowView.setImageResource(R.drawable.arrow_right);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow3_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow3_height);
                break;
            case BOTTOM_TEXT_LEFT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow4_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow4_height);
                break;
            case DOWN_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotation(180);
                break;
            case TOP_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_LEFT1:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                arrowView.setRotation(180);
                break;
            case BOTTOM_LEFT2:
                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180);
                break;
            default:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow6_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow6_height);
                break;
        }
        arrowLayoutParams = new RelativeLayout.LayoutParams(
                arrowWidth,
                arrowHeight);
        arrowView.setLayoutParams(arrowLayoutParams);
        addView(arrowView);

        // The arrow's size is unknown until the next layout pass, so positioning is deferred to
        // onDraw.
        arrowNeedsLayout = true;
    }

    /**
     * Places the transparent button exactly over startRect. startRect is in screen coordinates, so
     * the two line up only when this view's origin is the screen origin.
     */
    final void layoutOverlayButton() {
        overlayButton.setWidth(startRect.width());
        overlayButton.setHeight(startRect.height());
        overlayButton.setX(startRect.left);
        overlayButton.setY(startRect.top);
    }
    /**
     * Positions the arrow relative to targetRect using its laid-out width and height, both 0
     * before the first layout pass.
     */
    private void layoutArrow() {
        if (arrowView != null) {
            int textPadding = (int) getResources().getDimension(R.dimen.onboarding_padding_arrow_button);

            switch (this.arrowPosition)
            {
                case TOP_LEFT:
                    // 70% of the arrow's width lies left of the target's centre. Example: centre
                    // 300 and arrow width 100 give x=230.
                    arrowX = (int) (targetRect.centerX() - arrowView.getWidth() * 0.7f);
                    arrowY = targetRect.top - arrowView.getHeight() - arrowPadding;
                    break;
                case BOTTOM_RIGHT:
                    // y sits 20% of the target's height above its bottom. Example: bottom 500 and
                    // height 100 give y=480.
                    arrowX = targetRect.right + arrowPadding;
                    arrowY = (int) (targetRect.bottom - targetRect.height() * 0.2);
                    break;
                case BOTTOM_LEFT:
                    arrowX = targetRect.left - arrowView.getWidth();
                    arrowY = (int) (targetRect.bottom - targetRect.height() * 0.2);
                    break;
                case BOTTOM_TEXT_LEFT:
                    // x is anchored to the skip button's right edge rather than to the target.
                    arrowX = skipButton.getRight();
                    arrowY = targetRect.bottom + textPadding;
                    break;
                case DOWN_STRAIGHT:
                    arrowX = targetRect.centerX() - arrowView.getWidth() / 2;
                    arrowY = targetRect.bottom + textPadding;
                    break;
                case TOP_STRAIGHT:
                    arrowX = targetRect.centerX() - arrowView.getWidth() / 2;
                    arrowY = targetRect.top - arrowView.getHeight() - textPadding;
                    break;
                case BOTTOM_STRAIGHT:
                    arrowX = targetRect.centerX() - arrowView.getWidth() / 2;
                    arrowY = targetRect.bottom + textPadding;
                    break;
                case BOTTOM_LEFT1:
                    arrowX = targetRect.left - arrowView.getWidth();
                    arrowY = targetRect.centerY() - arrowView.getHeight();
                    break;
                case BOTTOM_LEFT2:
                    // centerX minus half the width is the target's left edge, so the arrow ends at
                    // that edge, above the target.
                    arrowX = targetRect.centerX() - arrowView.getWidth() - targetRect.width() / 2;
                    arrowY = targetRect.top - arrowView.getHeight();
                    break;
                default:
                    arrowX = targetRect.centerX() - arrowView.getWidth() / 2;
                    arrowY = targetRect.top - arrowView.getHeight() - textPadding;
                    break;
            }
            arrowView.setX(arrowX);
            arrowView.setY(arrowY);
        }
    }

    /**
     * Works in two phases: positioning (skipped while positionLocked), then fading by progress.
     * With no textView it does nothing.
     */
    private void updateTextLayout(float progress) {
        if (textView != null) {
            if (!positionLocked) {
                int arrowViewHeight = 0;
                if (arrowView != null) {
                    arrowViewHeight = arrowView.getHeight();
                }

                // placement must be non-null here, because switching on a null enum throws.
                switch (this.placement) {
                    case TOP:
                        // Puts the text above the target, clearing the text's own height, the
                        // arrow's height and the padding scaled by textOffsetY.
                        textView.setY(targetRect.top - textView.getHeight() - arrowViewHeight - textOffsetY * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));

                        if (this.textAlignment != null) {
                            switch (this.textAlignment) {
                                case CENTER:
                                    textView.setX((getWidth() / 2) - (textView.getWidth() / 2));
                                    break;
                                case ARROW_CENTER:
                                    textView.setY(arrowY - textView.getHeight() - textOffsetY * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                    // 70% of the text's width lies left of the arrow's centre.
                                    textView.setX(arrowX + (arrowWidth / 2) - (textView.getWidth() * 0.7f));
                                    break;
                                case ARROW_START:
                                    textView.setX(arrowX - textView.getWidth());
                                    break;
                                case ABOVE_ARROW:
                                    textView.setY(arrowY - textView.getHeight());
                                    textView.setX(arrowX - textView.getWidth() + getResources().getDimension(R.dimen.onboarding_right_alignrd_padding));
                                    // falls through: x is then aligned to the arrow's end
                                default:
                                    textView.setX(arrowX + arrowWidth - textView.getWidth());
                                    break;
                            }

                        }
                        break;
                    case CENTER:
                        // y is lifted by one text-size dimension above the arrow's top, and the
                        // text ends at the arrow's left edge.
                        textView.setY(arrowY - getResources().getDimension(R.dimen.coach_mark_text_size));
                        textView.setX(arrowX - textView.getWidth());

                        break;
                    case BOTTOM:
                        // Without an arrow, bottom placement leaves the text wherever it last was.
                        if (arrowPosition != null) {
                            switch (arrowPosition) {
                                case BOTTOM_TEXT_LEFT:
                                    textView.setX(arrowX + arrowWidth + textOffsetY * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                    // Text goes right of the arrow, and its vertical centre sits
                                    // one arrow height plus padding below the target.
                                    textView.setY(arrowViewHeight + targetRect.bottom - (textView.getHeight() / 2) + textOffsetX * getResources().getDimension(R.dimen.onboarding_padding_arrow_button));
                                    break;
                                default:
                                    if (this.textAlignment == TextPosition.SCREEN_RIGHT_ALIGNED) {
                                        // Width comes from the display metrics, not from this
                                        // view's width, so the right edge is measured against the
                                        // screen.
                                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                        DisplayMetrics displayMetrics = new DisplayMetrics();
                                        wm.getDefaultDisplay().getMetrics(displayMetrics);
                                        int width = displayMetrics.widthPixels;
                                        textView.setX(width - textView.getWidth() - context.getResources().getDimension(R.dimen.onboarding_right_alignrd_padding));
                                        if (!rightAlignText)
                                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        textView.setText(textView.getText());
                                    } else if (this.textAlignment == TextPosition.CENTER) {
                                        textView.setX((getWidth() / 2) - (textView.getWidth() / 2));

                                    } else if (this.textAlignment == TextPosition.ARROW_CENTER) {
                                        textView.setX(arrowX + (arrowWidth / 2) - (textView.getWidth() * 0.5f));
                                    } else if (this.textAlignment == TextPosition.ARROW_END) {
                                        textView.setX(arrowX + arrowWidth - textView.getWidth());
                                    } else {
                                        // The text's right edge ends 30 pixels past the arrow's
                                        // left edge.
                                        textView.setX(arrowX - textView.getWidth() + 30);
                                    }
                                    // Text goes below the arrow by the button padding scaled by
                                    // textOffsetX.
                                    textView.setY(arrowY + arrowHeight + (textOffsetX * getResources().getDimension(R.dimen.onboarding_padding_arrow_button)));
                                    break;
                            }
                        }
                }
            }

            // Fade schedule: below 0.2 fade out, 0.2 to 0.8 hidden with swaps, 0.8 to 1 fade in,
            // then fully shown.
            if (progress == 1) {
                if (!targetSet) this.targetRect = startRect;
                if (!positionLocked) textView.setAlpha(1f);
                if (arrowView != null) arrowView.setAlpha(1f);
            } else if (progress < .2) {
                float alpha = (float) ((.2 - progress) / .2);
                this.targetRect = startRect;
                textView.setAlpha(alpha);
                if (arrowView != null) arrowView.setAlpha(alpha);

            } else if (progress < .8) {
                centerTextPending = textCentered;
                textView.setText(nextText);
                textView.setAlpha(0);
                if (arrowView != null) arrowView.setAlpha(0);

                if (pendingArrow != arrowPosition) {
                    if (pendingArrow != null) {
                        this.arrowPosition = pendingArrow;
                        this.textAlignment = pendingTextAlignment;
                        setArrowPosition(pendingArrow);
                    } else {
                        arrowView = null;
                        arrowPosition = null;
                    }
                }

            } else if (progress < 1) {
                // While locked, the text keeps alpha 0 after the hidden phase, since neither this
                // step nor the progress-1 step raises it.
                if (!positionLocked) {
                    float alpha = (float) ((progress - .8) / .2);
                    this.targetRect = endRect;
                    textView.setAlpha(alpha);
                    if (arrowView != null) arrowView.setAlpha(alpha);
                }
            } else {
                if (!positionLocked) {
                    textView.setAlpha(1f);
                    if (arrowView != null) arrowView.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Cubic ease-in-out of time over duration, rising by c from start. Example: start 0, c 100,
     * duration 1 gives 6.25 at time 0.25 and 93.75 at time 0.75.
     */
    public float easeInOutCubic(float currentTime, float start, float c, float duration) {
        float result  = currentTime/(duration/2);
        if(result<1){
            result = result * (c/2 * result * result) + start;
        } else {
            float shifted = result - 2;
            result = (shifted * (shifted * shifted) + 2) * (c/2) + start;
        }
        return result;
    }

    /**
     * currentIteration is a fraction of iterations. Example: 0.5 of 100 from 0 to 10 gives 5.
     * Negative results are raised to 0, and there is no upper limit.
     */
    public float easeToInt(float currentIteration, int start, int end, int iterations) {
        float value = easeInOutCubic(iterations * currentIteration, start, (end - start), iterations);
        if (value < 0) value = 0;
        return value;
    }

    /**
     * textOffsetX scales the vertical padding in bottom placement, and textOffsetY scales the
     * padding above the text in top placement and beside the arrow for BOTTOM_TEXT_LEFT.
     */
    public void setTextOffsets(float offsetX, float offsetY)
    {
        textOffsetX = offsetX;
        textOffsetY = offsetY;
    }

    /**
     * Creates a plain text view if init made none, without the colour and typeface init applies.
     * The new text and arrow appear in the hidden phase, while placement and pendingTextAlignment
     * keep their earlier values.
     */
    public void showCoachMark(long durationMs, View target, boolean animatingIn, String nextText, ArrowPath arrowPosition, float scale) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size) );
            addView(textView);
        }

        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        this.nextText = nextText;
        this.targetView = target;
        this.pendingArrow = arrowPosition;
        this.scale = scale;
        prepareAnimation(durationMs, target, animatingIn);
    }

    /**
     * Like showCoachMark, but also queues a text alignment, which is applied only if the arrow
     * changes.
     */
    public void showCoachMarkWithAlignment(long durationMs, View target, boolean animatingIn, String nextText, ArrowPath arrowPosition, float scale, TextPosition textAlignment) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size) );
            addView(textView);
        }
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        this.nextText = nextText;
        this.targetView = target;
        this.pendingArrow = arrowPosition;
        this.pendingTextAlignment = textAlignment;
        this.scale = scale;
        prepareAnimation(durationMs, target, animatingIn);
    }

    /**
     * Like showCoachMarkWithAlignment; rightAlignment false centres the text lines when the
     * alignment is SCREEN_RIGHT_ALIGNED.
     */
    public void showCoachMarkWithAlignmentAndRight(long durationMs, View target, boolean animatingIn, String nextText, ArrowPath arrowPosition, float scale, TextPosition textAlignment, boolean rightAlignment) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size) );
            addView(textView);
        }
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        this.nextText = nextText;
        this.targetView = target;
        this.pendingArrow = arrowPosition;
        this.pendingTextAlignment = textAlignment;
        this.scale = scale;
        this.rightAlignText = rightAlignment;
        prepareAnimation(durationMs, target, animatingIn);
    }

    /**
     * placement is applied at once rather than in the hidden phase, so the next layout pass can
     * move text that is still fading out.
     */
    public void showCoachMarkWithPlacement(long durationMs, View target, boolean animatingIn, String nextText, VerticalPosition placement, ArrowPath arrowPosition, float scale) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size) );
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            addView(textView);
        }
        this.placement = placement;
        this.nextText = nextText;
        this.targetView = target;
        this.pendingArrow = arrowPosition;
        this.scale = scale;
        prepareAnimation(durationMs, target, animatingIn);
    }

    /**
     * Combines the placement and alignment variants; placement is again applied immediately.
     */
    public void showCoachMarkWithPlacementAndAlignment(long durationMs, View target, boolean animatingIn, String nextText, VerticalPosition placement, ArrowPath arrowPosition, float scale, TextPosition textAlignment) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size) );
            addView(textView);
        }
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        this.nextText = nextText;
        this.targetView = target;
        this.pendingArrow = arrowPosition;
        this.pendingTextAlignment = textAlignment;
        this.scale = scale;
        this.placement = placement;
        prepareAnimation(durationMs, target, animatingIn);
    }
    /**
     * Replaces endRect with the same shapes as prepareAnimation, shrunk by the insets, using the
     * animatingIn and scale left by the last show call. endRadius is unchanged, and a null target
     * leaves endRect as it was.
     */
    public void setEndRect(View target, int insetLeft, int insetTop, int insetRight, int insetBottom) {
        if (target != null) {
            int[] location = new int[2];
            target.getLocationOnScreen(location);

            endRect = null;
            int targetViewWidth = target.getWidth();
            int targetViewHeight = target.getHeight();
            if (animatingIn) {
                if (targetViewWidth == targetViewHeight) {
                    // Example: a square target at x 100 with side 50, scale 1, insetLeft 5 and
                    // insetRight 5 gives left 105 and right 145.
                    int left = (int)(location[0] - targetViewWidth * (scale - 1) / 2) + insetLeft;
                    int top = (int)(location[1] - targetViewHeight * (scale - 1) / 2) + insetTop;
                    int right = (int)(location[0] + targetViewWidth * ((scale - 1)/2 + 1)) - insetRight;
                    int bottom = (int)(location[1] + targetViewHeight * ((scale - 1)/2 + 1)) - insetBottom;
                    endRect = new Rect(left, top, right, bottom);
                } else {
                    if (targetViewWidth > targetViewHeight) {
                        int left = (int)(location[0] + (targetViewWidth - targetViewHeight)/2 - targetViewHeight * (scale - 1) / 2) + insetLeft;
                        int top = (int)(location[1] - targetViewHeight * (scale - 1) / 2) + insetTop;
                        int right = (int)(location[0] + (targetViewWidth - (targetViewWidth - targetViewHeight)/2) + targetViewHeight * ((scale - 1)/2)) - insetRight;
                        int bottom = (int)(location[1] + targetViewHeight * ((scale - 1)/2 + 1)) - insetBottom;
                        endRect = new Rect(left, top, right, bottom);
                    } else {
                        int left = (int)(location[0] - targetViewWidth * (scale - 1) / 2) + insetLeft;
                        int top = (int)(location[1] + (targetViewHeight - targetViewWidth)/2 - targetViewWidth * (scale - 1) / 2) + insetTop;
                        int right = (int)(location[0] + targetViewWidth * ((scale - 1)/2 + 1)) - insetRight;
                        int bottom = (int)(location[1] + (targetViewHeight - targetViewWidth)/2 + targetViewWidth * ((scale - 1)/2 + 1)) - insetBottom;
                        endRect = new Rect(left, top, right, bottom);
                    }
                }
            } else {
                int left = (int)(location[0] - targetViewWidth * (scale - 1) / 2) + insetLeft;
                int top = (int)(location[1] - targetViewHeight * (scale - 1) / 2) + insetTop;
                int right = (int)(location[0] + targetViewWidth * ((scale - 1)/2 + 1)) - insetRight;
                int bottom = (int)(location[1] + targetViewHeight * ((scale - 1)/2 + 1)) - insetBottom;
                endRect = new Rect(left, top, right, bottom);
            }
        }
    }
    /**
     * When locked, updateTextLayout neither moves the text nor fades it back in; the fade-out and
     * hidden steps still run.
     */
    public void setPositionLocked(boolean locked) { this.positionLocked = locked; }

    /**
     * Replaces currentRect with startRect shrunk by the insets. Example: (100,200,300,400) with
     * all insets 10 gives (110,210,290,390). When animating in, startRadius becomes half of
     * startRect's smaller side, using integer division.
     */
    public void applyInsets(View v, int left, int top, int right, int bottom) {
        v.getLocationOnScreen(new int[2]);
        currentRect = new Rect(startRect.left + left,startRect.top + top,startRect.right - right, startRect.bottom - bottom);
        if (animatingIn) startRadius = (startRect.width() > startRect.height() ? (double)(startRect.height()/2) : startRect.width() / 2);
        updateOverlayRect(currentRect);
        invalidate();
    }

    private Path clipPath;
    private Paint clearPaint;
    private int overlayColor;

    /**
     * Runs deferred arrow layout and text layout, fills the overlay colour, then clears the
     * rounded rectangle. The child views are drawn after onDraw, so they stay above the overlay.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (targetView != null) {
            targetView.getLocationOnScreen(screenLocation);
        }
        if (arrowNeedsLayout) {
            arrowNeedsLayout = false;
            layoutArrow();
        }
        updateTextLayout((float) progress);

        canvas.drawColor(overlayColor);
        clipPath.reset();
        // A radius of 0 gives a sharp rectangle; half of a square's side gives a circle.
        clipPath.addRoundRect(overlayRect, radius, radius, Path.Direction.CCW);
        canvas.drawPath(clipPath, clearPaint);
    }

    /**
     * The listener is stored before init runs; placement defaults to BOTTOM.
     */
    public CoachMarkView(Context ctx, View targetView, View.OnClickListener overlayClickListener, boolean fitToAspect, String text, TextPosition alignment, float scale, ArrowPath direction) {
        super(ctx);
        this.context = ctx;
        this.targetView = targetView;
        this.overlayClickListener = overlayClickListener;
        this.text = text;
        this.fitToAspect = fitToAspect;
        this.placement = VerticalPosition.BOTTOM;
        this.textAlignment = alignment;
        this.scale = scale;
        this.arrowPosition = direction;
        init();
    }

    public CoachMarkView(Context ctx, View targetView, boolean fitToAspect, String text, TextPosition alignment, float scale, ArrowPath direction) {
        super(ctx);
        this.context = ctx;
        this.targetView = targetView;
        this.text = text;
        this.fitToAspect = fitToAspect;
        this.placement = VerticalPosition.BOTTOM;
        this.textAlignment = alignment;
        this.scale = scale;
        this.arrowPosition = direction;
        init();
    }
    /**
     * Leaves scale at 1 and sets no arrow.
     */
    public CoachMarkView(Context ctx, View targetView, boolean fitToAspect, String text, VerticalPosition placement) {
        super(ctx);
        this.context = ctx;
        this.targetView = targetView;
        this.text = text;
        this.fitToAspect = fitToAspect;
        this.placement = placement;
        init();
    }
    public CoachMarkView(Context ctx, View targetView, boolean fitToAspect, String text, VerticalPosition placement, float scale, ArrowPath direction) {
        super(ctx);
        this.context = ctx;
        this.targetView = targetView;
        this.text = text;
        this.fitToAspect = fitToAspect;
        this.placement = placement;
        this.scale = scale;
        this.arrowPosition = direction;
        init();
    }
    public CoachMarkView(Context ctx, View targetView, boolean fitToAspect, String text, VerticalPosition placement, float scale, ArrowPath direction, TextPosition alignment) {
        super(ctx);
        this.context = ctx;
        this.targetView = targetView;
        this.text = text;
        this.fitToAspect = fitToAspect;
        this.placement = placement;
        this.scale = scale;
        this.arrowPosition = direction;
        this.textAlignment = alignment;
        init();
    }

    public void setOverlayClickListener(OnClickListener overlayClickListener) {
        this.overlayClickListener = overlayClickListener;
    }
    /**
     * Takes effect only when a later transition changes the arrow.
     */
    public void setTextViewAlignment(TextPosition alignment) {
        this.pendingTextAlignment = alignment;
    }

    /**
     * Ignored when there is no text view; the value is copied to centerTextPending in the hidden
     * phase.
     */
    public void setTextViewCenter(boolean center) {
        if (textView != null) {
            textCentered = center;
        }
    }

    public void setiCoachMarkOverlayInterface(CoachMarkSkipListener listener)
    {
        coachMarkListener = listener;
    }

}
