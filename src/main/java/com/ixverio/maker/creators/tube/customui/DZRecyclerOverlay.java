package com.ixverio.maker.creators.tube.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSegment;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

/**
 * Lies over a clip row's thumbnails and shades the ranges cut out of the clip: the completed cuts
 * and the open one, which reaches to the knob's time. Times are the movie's; x runs over trackWidth
 * for the clip's duration.
 */
public class DZRecyclerOverlay extends View {

    private final Paint paint = new Paint();
    private MediaItem item;
    private float trackWidth;
    private long time;

    public DZRecyclerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#99fd3e3e"));
    }

    public void refresh(MediaSegment segment, float trackWidth) {
        update((int) trackWidth, segment, time);
    }

    /**
     * time is the knob's, relative to the start of the clip.
     */
    public void update(int trackWidth, MediaItem item, long time) {
        this.trackWidth = trackWidth;
        this.item = item;
        this.time = time;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (item == null || item.duration <= 0)
            return;
        long start = item.getStartTime();
        for (CutSegment cut : DZDazzleApplication.getMovie().getCuts()) {
            if (cut.getStartTime() >= start && cut.getStartTime() < start + item.duration)
                shade(canvas, cut.getStartTime() - start, cut.getEndTime() - start);
        }
        CutSegment open = item instanceof MediaSegment ? ((MediaSegment) item).openCut : null;
        if (open != null && open.isOpen())
            shade(canvas, open.getStartTime() - start, time);
    }

    private void shade(Canvas canvas, long from, long to) {
        canvas.drawRect(from * trackWidth / item.duration, 0, to * trackWidth / item.duration, getHeight(), paint);
    }
}
