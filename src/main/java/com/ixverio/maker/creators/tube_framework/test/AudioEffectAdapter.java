/*
 * Feeds a RecyclerView with one plain, centered TextView per audio effect, showing the entry of
 * labels at the row's index. The view holder built here maps a tap on that row back to
 * audioEffects and reaches the player through the shared activity.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.ixverio.maker.creators.tube_framework.model.AudioEffect;

class AudioEffectAdapter extends RecyclerView.Adapter
{
	final VZTestEditActivity activity;

	/**
	 * Parallel to audioEffects: entry i here names audioEffects[i]. This array's length sets the
	 * item count, so both arrays must keep the same order and size.
	 */
	String[] labels = 
		{
			"Baby",
			"Scary",
			"Echo",
			"Chip",
			"No"
		};
	
	AudioEffect[] audioEffects = 
		{
			AudioEffect.VZBabyAudioEffect,
			AudioEffect.VZScaryAudioEffect,
			AudioEffect.VZEchoAudioEffect,
			AudioEffect.VZChipmunkAudioEffect,
			AudioEffect.VZNoAudioEffect
		};

	AudioEffectAdapter(VZTestEditActivity activity)
	{
		super();
		
		this.activity = activity;
	}
	 
	public AudioEffectViewHolder createItemHolder(ViewGroup group, int viewType)
	{
		Context cx = group.getContext();
		TextView view = new TextView(cx);
		
		// These padding values are raw pixels, not density-independent units.
		view.setPadding(20, 20, 20, 20);
		
		view.setGravity(Gravity.CENTER);
		 
		AudioEffectViewHolder holder = new AudioEffectViewHolder(this, view);
		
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
