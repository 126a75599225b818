package com.ixverio.maker.creators.tube.utils;

import android.view.View;

public class ViewUtils {

    /** x and y are in the parent's coordinates; the view's translation counts. */
    public static boolean isPointInView(View view, int x, int y) {
        return x >= view.getX() && x < view.getX() + view.getWidth()
                && y >= view.getY() && y < view.getY() + view.getHeight();
    }
}
