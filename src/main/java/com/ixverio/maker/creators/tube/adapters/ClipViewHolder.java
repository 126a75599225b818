/*
 * Holds the views of one clip row and wires their clicks and touches to the adapter's shared
 * listeners, which find this holder again through view tags. The adapter writes position on each
 * bind, and the listeners read it. trackWidth is set once from the real screen width and maps a
 * segment's duration onto pixels. The thumbnail strip gets enough square views to cover it.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.customui.DZRecyclerOverlay;
import com.ixverio.maker.creators.tube.utils.SelectorDrawables;

import java.util.ArrayList;

class ClipViewHolder extends AbstractDraggableSwipeableItemViewHolder {

    DZRecyclerOverlay overlay;
    View containerView,rootView;
    View mainView;
    ImageButton deleteLeftButton,deleteRightButton;
    FrameLayout cutHeader;
    ImageView cutButton;
    ImageView deleteButton;
    View knobSlider;
    ArrayList<ImageView> thumbnailViews;
    /**
     * Written in onBindViewHolder and used by the listeners and the adapter as the row's segment
     * index.
     */
    int position;
    public float clipMargin;
    LinearLayout thumbnailContainer;
    /**
     * trackWidth is the pixel length that covers a whole segment. touchOffset is the gap between
     * the finger and the header's left margin, recorded at ACTION_DOWN.
     */
    float trackWidth, touchOffset ;
    final ClipTimelineAdapter adapter;

    /**
     * The adapter's listener fields are built with the adapter, so they exist before any holder is
     * created.
     */
    public ClipViewHolder(ClipTimelineAdapter clipTimelineAdapter,View itemView,Context context) {
        super(itemView);
        adapter = clipTimelineAdapter;
        containerView = itemView.findViewById(R.id.parent_container);
        containerView.setOnClickListener(adapter.itemClickListener);
        mainView = itemView.findViewById(R.id.parent_main);
        cutHeader = (FrameLayout)itemView.findViewById(R.id.cut_header);
        cutButton = (ImageView)itemView.findViewById(R.id.cut_button);
        cutButton.setImageDrawable(SelectorDrawables.create(context, R.drawable.cut_deactive, R.drawable.cut_deactive, R.drawable.cut_active));
        cutButton.setBackground(SelectorDrawables.create(context, R.drawable.circle_deactive,R.drawable.circle_deactive,R.drawable.circle_active));
        deleteLeftButton = (ImageButton)itemView.findViewById(R.id.delete_clip_left);
        deleteRightButton = (ImageButton)itemView.findViewById(R.id.delete_clip_right);
        rootView = itemView;

        deleteRightButton.setOnClickListener(adapter.deleteClickListener);
        deleteLeftButton.setOnClickListener(adapter.deleteClickListener);

        cutButton.setSelected(false);
        knobSlider = itemView.findViewById(R.id.knob_slider);

        deleteButton = (ImageView)itemView.findViewById(R.id.delete_button);
        deleteButton.setBackground(SelectorDrawables.create(context,R.drawable.circle_active,R.drawable.circle_deactive,R.drawable.circle_deactive));
        thumbnailContainer = (LinearLayout)itemView.findViewById(R.id.thumbnail_container);
        overlay = (DZRecyclerOverlay)itemView.findViewById(R.id.overlay);
        thumbnailViews = new ArrayList<>();
        buildThumbnails(context);
        cutHeader.setOnTouchListener(adapter.headerTouchListener);
        // The holder keeps its own copy of the margin dimension, which updateKnobPosition uses
        // when working out cutPercent.
        clipMargin = context.getResources().getDimension(R.dimen.clip_margin);
    }

    /**
     * Each thumbnail is a square of the single-image size, centered vertically and cropped to
     * fill.
     */
    private void addThumbnail(int index, Context context) {


        ImageView thumbnailView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.margin_cut_time_single_image), (int)context.getResources().getDimension(R.dimen.margin_cut_time_single_image));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnailView.setLayoutParams(layoutParams);

        thumbnailViews.add(thumbnailView);
        thumbnailContainer.addView(thumbnailView);

    }


    /**
     * trackWidth is the real screen width less the timeline margin on each side, and the thumbnail
     * count rounds up. For example, 1080 px wide with a 30 px margin gives 1020; at 200 px per
     * thumbnail that is 5 with 20 left over, so 6 views.
     */
    private void buildThumbnails(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        trackWidth = metrics.widthPixels - (int) (context.getResources().getDimension(R.dimen.margin_cut_timeline)*2);
        int minThumbs = (int) (trackWidth / context.getResources().getDimension(R.dimen.margin_cut_time_single_image));
        if (trackWidth % context.getResources().getDimension(R.dimen.margin_cut_time_single_image) != 0)
            minThumbs++;

        for (int i = 0; i < minThumbs; i++)
            addThumbnail(i, context);
    }

    /**
     * Swipes slide mainView, so setSwipeItemHorizontalSlideAmount moves this view and not the
     * whole row.
     */
    @Override
    public View getSwipeableContainerView() {
        return mainView;
    }
}
