package com.ixverio.maker.creators.tube.coachmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.utils.AppUtils;

/**
 * A small bubble with a message and an arrow, anchored to a view. Placement codes: 1 and 2 below
 * the anchor, 3 and 5 above it, 7 to its left and 10 to its right (these two without an arrow).
 * The arrow points at arrowOffsetPercent of the anchor's width. Each time it is shown the count
 * stored under preferenceKey grows by one; callers show it only while that count is below their
 * limit.
 */
public class CoachMarkTooltip implements View.OnClickListener, PopupWindow.OnDismissListener {

    final Context context;
    String identifier;
    boolean shown;
    View anchorView;
    int arrowWidth;
    int arrowInset;
    ArrowPath arrowPath;
    private final int position;
    private final String preferenceKey;
    private final int margin;
    private float arrowOffsetPercent;
    private boolean showArrow = true;
    private boolean dismissible;
    private CoachMarkDismissListener listener;
    private final Handler handler = new Handler();
    private final Rect anchorRect = new Rect();
    private final PopupWindow popup;
    private final LinearLayout content;
    private final ImageView topArrow;
    private final ImageView bottomArrow;
    private int popupX;
    private int popupY;

    public CoachMarkTooltip(Context context, int position, String message, String preferenceKey, String identifier,
                            String extraText) {
        this(context, position, message, preferenceKey, identifier, extraText, false);
    }

    public CoachMarkTooltip(Context context, int position, String message, String preferenceKey, String identifier,
                            String extraText, boolean animate) {
        this.context = context;
        this.position = position;
        this.preferenceKey = preferenceKey;
        this.identifier = identifier;
        margin = context.getResources().getDimensionPixelSize(R.dimen.coach_tooltip_margin);
        arrowWidth = context.getResources().getDimensionPixelSize(R.dimen.coach_tooltip_arrow);
        arrowInset = margin;
        if (position == 1 || position == 2) {
            arrowPath = ArrowPath.TOP_STRAIGHT;
        } else if (position == 3 || position == 5) {
            arrowPath = ArrowPath.BOTTOM_STRAIGHT;
        }

        TextView text = new TextView(context);
        text.setText(extraText == null ? message : message + "\n" + extraText);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.coach_mark_text_size));
        text.setTextColor(AppUtils.getColor(context, R.color.coach_tooltip_text));
        text.setBackgroundResource(R.drawable.rounded_rect_white);
        text.setPadding(margin * 2, margin, margin * 2, margin);
        topArrow = createArrow(context);
        bottomArrow = createArrow(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(topArrow);
        content.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(bottomArrow);
        content.setOnClickListener(this);

        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(false);
        popup.setAnimationStyle(animate ? android.R.style.Animation_Toast : 0);
        popup.setOnDismissListener(this);
    }

    private ImageView createArrow(Context context) {
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.arrow_straight);
        arrow.setLayoutParams(new LinearLayout.LayoutParams(arrowWidth, arrowWidth / 2));
        return arrow;
    }

    public void setListener(CoachMarkDismissListener listener) {
        this.listener = listener;
    }

    public void setArrowOffsetPercent(float arrowOffsetPercent) {
        this.arrowOffsetPercent = arrowOffsetPercent;
    }

    /**
     * A cancelable tooltip goes away at a touch anywhere outside it.
     */
    public void setCancelable(boolean cancelable) {
        popup.setOutsideTouchable(cancelable);
        if (popup.isShowing()) {
            popup.update();
        }
    }

    /**
     * A dismissible tooltip goes away when it is tapped.
     */
    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    /**
     * Moves the arrow, and the bubble with it, to this percentage of the anchor's width.
     */
    public void setAnchorPercent(float anchorPercent) {
        arrowOffsetPercent = anchorPercent;
        if (popup.isShowing()) {
            placePopup(0);
            popup.update(popupX, popupY, -1, -1);
            content.post(arrowRunnable());
        }
    }

    public void show(View anchor, int delayMs) {
        anchorView = anchor;
        handler.postDelayed(new OverlayShowRunnable(this, anchor), delayMs);
    }

    public void show(View anchor, int delayMs, int offset) {
        anchorView = anchor;
        handler.postDelayed(new OverlayPositionRunnable(this, anchor, offset), delayMs);
    }

    public void show(View anchor, int delayMs, boolean showArrow) {
        this.showArrow = showArrow;
        show(anchor, delayMs);
    }

    public void show(View anchor, float anchorPercent) {
        arrowOffsetPercent = anchorPercent;
        show(anchor, 0);
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        popup.dismiss();
        shown = false;
    }

    void addToWindow(View anchor) {
        showAtPosition(anchor, 0);
    }

    /**
     * Shows the bubble beside the anchor, moved down by offset px. Nothing is shown for an anchor
     * that is not in a window.
     */
    void showAtPosition(View anchor, int offset) {
        anchorView = anchor;
        if (anchor.getWindowToken() == null) {
            return;
        }
        placePopup(offset);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
        SharedPreferences prefs = AppUtils.getPreferences(context);
        prefs.edit().putInt(preferenceKey, prefs.getInt(preferenceKey, 0) + 1).apply();
        content.post(arrowRunnable());
    }

    private Runnable arrowRunnable() {
        return new ArrowPositionRunnable(this, new int[1], new int[1], arrowOffsetPercent, new int[1], anchorRect,
                arrowWidth, new int[1]);
    }

    private void placePopup(int offset) {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        anchorRect.set(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
        prepareLayout();
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int screenWidth = AppUtils.getDisplayMetrics(context).widthPixels;
        if (position == 7) {
            popupX = anchorRect.left - width - margin;
            popupY = anchorRect.centerY() - height / 2;
        } else if (position == 10) {
            popupX = anchorRect.right + margin;
            popupY = anchorRect.centerY() - height / 2;
        } else {
            int pointX = (int) (anchorRect.left + anchorRect.width() * arrowOffsetPercent / 100);
            popupX = Math.max(margin, Math.min(pointX - width / 2, screenWidth - width - margin));
            popupY = arrowPath == ArrowPath.BOTTOM_STRAIGHT ? anchorRect.top - height : anchorRect.bottom;
        }
        popupY += offset;
    }

    /**
     * Shows the arrow on the side facing the anchor and measures the bubble.
     */
    void prepareLayout() {
        topArrow.setVisibility(showArrow && arrowPath == ArrowPath.TOP_STRAIGHT ? View.VISIBLE : View.GONE);
        bottomArrow.setVisibility(showArrow && arrowPath == ArrowPath.BOTTOM_STRAIGHT ? View.VISIBLE : View.GONE);
        int screenWidth = AppUtils.getDisplayMetrics(context).widthPixels;
        content.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * margin, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Added by ArrowPositionRunnable so that the x it computes is the arrow's centre.
     */
    int arrowCenterOffset() {
        return arrowWidth / 2 + arrowInset;
    }

    /**
     * Puts the arrow's centre at window x, kept clear of the bubble's rounded corners. The arrow
     * stays on the bubble's edge that faces the anchor, so y is not needed.
     */
    void positionArrow(ArrowPath path, int x, int y) {
        if (path == null) {
            return;
        }
        View arrow = path == ArrowPath.TOP_STRAIGHT ? topArrow : bottomArrow;
        int maxX = content.getWidth() - arrowWidth - arrowInset;
        arrow.setTranslationX(Math.max(arrowInset, Math.min(x - arrowWidth / 2 - popupX, maxX)));
    }

    @Override
    public void onClick(View v) {
        if (dismissible) {
            dismiss();
        }
    }

    @Override
    public void onDismiss() {
        shown = false;
        if (listener != null) {
            listener.coachMarkDidDisappeared(context, null, null);
        }
    }
}
