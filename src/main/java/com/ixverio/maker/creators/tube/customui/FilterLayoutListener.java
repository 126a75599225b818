package com.ixverio.maker.creators.tube.customui;

/**
 * What the paging layout of the instant-effects strip asks of and tells its adapter: item widths
 * and per-page spacings, the view width, the page shown and the mode tab (0 video, 1 audio).
 */
public interface FilterLayoutListener {
    void onStateChanged(int state);

    int getItemWidth(int position);

    void setViewWidth(int viewWidth);

    int getPageSpacing(int pageIndex);

    void setMode(int mode);

    void setPageIndex(int pageIndex);
}
