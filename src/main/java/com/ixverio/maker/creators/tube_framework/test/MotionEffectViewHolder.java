/*
 * Turns a tap on a row of the effect list into a change on the player. The constructor gives the
 * row's TextView the selectable background resolved from the application theme and registers the
 * holder as its click listener. On click, the row's layout position picks the effect from the
 * adapter's filters, which is passed to the activity's player.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import com.ixverio.maker.creators.tube_framework.model.MotionEffect;

class MotionEffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	final MotionEffectAdapter adapter;
	TextView textView;
	
	public MotionEffectViewHolder(MotionEffectAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;
		
		textView = (TextView) itemView;
		 TypedValue outValue = new TypedValue();

		 // With resolveRefs set to true the attribute resolves to a drawable resource id in
		 // outValue.resourceId, which becomes the row's background.
		 adapter.activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		 
		textView.setBackgroundResource(outValue.resourceId);
		
		textView.setOnClickListener(this);

	}
	 
	@Override
	public void onClick(View aView)
	{
		// The layout position indexes adapter.filters, which must hold an effect for every
		// labelled row in the same order.
		int position = getLayoutPosition();
		MotionEffect filter = this.adapter.filters[position];
		
		adapter.activity.player.applyMotionEffect(filter); 
	}
	
	
	
}
