/*
 * Lists motion effects in a RecyclerView, creating one padded, centered TextView per row and
 * binding it to the label at the row's position. Each row's holder gets this adapter so it can
 * reach the effect array and the activity. The number of rows comes from labels alone.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.ixverio.maker.creators.tube_framework.model.MotionEffect;

class MotionEffectAdapter extends RecyclerView.Adapter
{
	final VZTestEditActivity activity;

	/**
	 * Seventeen entries, one per element of filters below; entry i labels filters[i]. Adding or
	 * reordering an entry in one array needs the same change in the other.
	 */
	String[] labels = 
		{
			"Normal",
			"Beats",
			"Fluid",
			"Lens",
			"Zoom",
			"Inset",
			"Spin",
			"RGB",
			"BW",
			"Pix",
			"Jitter",
			"Pulse",
			"Flick",
			"Mirror",
			"Shake",
			"Line",
			"Invert"
		};
	
	/**
	 * Read by row position, not by label text, so the pairing with labels rests on index alone.
	 */
	MotionEffect[] filters =
		{
			MotionEffect.VZNormalPlayback,
			MotionEffect.VZBeatsAction,
			MotionEffect.VZFluidInstantAction,
			MotionEffect.VZLensInstantEffect,
			MotionEffect.VZZoomPlayback,
			MotionEffect.VZInsetPlayback,
			MotionEffect.VZSpinInstantEffect,
			MotionEffect.VZRGBSplitPlayback,
			MotionEffect.VZBlackWhiteInstantEffect,
			MotionEffect.VZPixelatePlayback,
			MotionEffect.VZJitterPlayback,
			MotionEffect.VZPulseInstantEffect,
			MotionEffect.VZColorsFlickerAction,
			MotionEffect.VZMirrorInstantEffect,
			MotionEffect.VZShakePlayback,
			MotionEffect.VZLineArtInstantAction,
			MotionEffect.VZInvertInstantAction
		};


	MotionEffectAdapter(VZTestEditActivity activity)
	{
		super();
		
		this.activity = activity;
	}
	 
	/**
	 * viewType is ignored, since every row is the same kind of TextView.
	 */
	public MotionEffectViewHolder createItemHolder(ViewGroup group, int viewType)
	{
		Context cx = group.getContext();
		TextView view = new TextView(cx);
		
		view.setPadding(20, 20, 20, 20);
		
		view.setGravity(Gravity.CENTER);
		 
		MotionEffectViewHolder holder = new MotionEffectViewHolder(this, view);
		
		return holder;
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
		return createItemHolder(group, viewType);
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		TextView textView = (TextView) holder.itemView;
		
		String label = labels[position];
		
		textView.setText(label);
	}


	@Override
	public int getItemCount()
	{
		return labels.length;
	}



}
