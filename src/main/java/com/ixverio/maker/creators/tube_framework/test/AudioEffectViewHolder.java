/*
 * Wraps one TextView row and gives it the theme's touch-feedback background. On tap it looks up
 * the effect at the row's layout position and hands it to the activity's player.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import com.ixverio.maker.creators.tube_framework.model.AudioEffect;

class AudioEffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	final AudioEffectAdapter adapter;
	TextView textView;
	
	public AudioEffectViewHolder(AudioEffectAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;
		
		textView = (TextView) itemView;
		 TypedValue outValue = new TypedValue();

		 // The true argument makes resolveAttribute follow references, so resourceId ends up
		 // holding a drawable id that setBackgroundResource can use.
		 adapter.activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		 
		textView.setBackgroundResource(outValue.resourceId);
		
		textView.setOnClickListener(this);

	}
	 
	@Override
	public void onClick(View aView)
	{
		int position = getLayoutPosition();
		AudioEffect audioEffect = this.adapter.audioEffects[position];
		
		adapter.activity.player.applyAudioEffect(audioEffect); 
	}
	
	
	
}
