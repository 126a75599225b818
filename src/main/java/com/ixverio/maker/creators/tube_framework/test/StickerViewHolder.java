/*
 * Holds one sticker row. Its constructor gives the TextView a selectable background and registers
 * the holder as the click listener, and onClick sends the AudioItem at the row's layout position
 * to the player's applySticker.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import com.ixverio.maker.creators.tube_framework.model.AudioItem;

class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	final StickerAdapter adapter;
	TextView textView;
	
	public StickerViewHolder(StickerAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;
		
		textView = (TextView) itemView;
		 TypedValue outValue = new TypedValue();

		 // Resolves the attribute through the activity's own theme, so the background follows that
		 // activity's styling.
		 adapter.activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		 
		textView.setBackgroundResource(outValue.resourceId);
		
		textView.setOnClickListener(this);

	}
	 
	@Override
	public void onClick(View aView)
	{
		int position = getLayoutPosition();
		AudioItem sticker = this.adapter.stickers[position];
		
		adapter.activity.player.applySticker(sticker); 
	}
	
	
	
}
