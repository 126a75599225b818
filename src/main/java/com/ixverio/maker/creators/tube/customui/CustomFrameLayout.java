package com.ixverio.maker.creators.tube.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.render.CameraListener;

/**
 * The recorder screen's root: the camera below, the theme page (R.id.live_preview_holder) slid in
 * over it and out again. The theme page's live previews draw only while it is in. A locked layout
 * (while recording) keeps the page out; while a pinch scales, the children get no touches.
 */
public class CustomFrameLayout extends FrameLayout {
    private static final int SLIDE_DURATION = 300;
    private CameraListener previewCallback;
    private boolean locked = false;
    private boolean scaling = false;

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewCallback(CameraListener previewCallback) {
        this.previewCallback = previewCallback;
        previewCallback.setPaused(!isThemePageIn());
    }

    private View themePage() {
        return findViewById(R.id.live_preview_holder);
    }

    public boolean isThemePageIn() {
        return themePage() != null && themePage().getVisibility() == View.VISIBLE;
    }

    /** Slides the theme page in. */
    public void slideThemePageIn() {
        View page = themePage();
        if (locked || page == null) {
            return;
        }
        page.setTranslationY(getHeight());
        page.setVisibility(View.VISIBLE);
        page.animate().translationY(0).setDuration(SLIDE_DURATION).start();
        if (previewCallback != null) {
            previewCallback.setPaused(false);
        }
    }

    /** Slides the theme page out. */
    public void slideThemePageOut() {
        View page = themePage();
        if (page == null || page.getVisibility() != View.VISIBLE) {
            return;
        }
        if (previewCallback != null) {
            previewCallback.setPaused(true);
        }
        page.animate().translationY(getHeight()).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                themePage().setVisibility(View.GONE);
            }
        }).start();
    }

    /** Stops a slide on its way. */
    public void cancelSlide() {
        View page = themePage();
        if (page != null) {
            page.animate().cancel();
        }
    }

    public void setScale(boolean scaling) {
        this.scaling = scaling;
    }

    public void setLockLayout(boolean locked) {
        this.locked = locked;
    }

    /** The theme page back in its place, in or out as it was. */
    public void resetLayout() {
        View page = themePage();
        if (page != null) {
            page.animate().cancel();
            page.setTranslationY(0);
        }
    }

    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scaling || super.onInterceptTouchEvent(ev);
    }
}
