/*
 * Drives the sticker list: each row is a centered TextView showing labels[position], and the view
 * holder built here turns a tap on row i into the AudioItem stickers[i]. The row count is
 * labels.length, so the two arrays are kept as equal-length parallel lists of twelve entries each,
 * with the last one ("No") paired with VZNoSticker.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.ixverio.maker.creators.tube_framework.model.AudioItem;

class StickerAdapter extends RecyclerView.Adapter
{
	final VZTestEditActivity activity;
	
	
	
	/**
	 * Short display names: "Pow" stands beside the boom entry, so the text here need not match the
	 * constant names.
	 */
	String[] labels = {
			"Smile",
			"Heart",
			"Pow",
			"Kiss",
			"LoveU",
			"BeMine",
			"ChrWish",
			"ValHeart",
			"ValWish",
			"ChrTree",
			"ChrGift",
			"No"
			};
	
	AudioItem[] stickers = 
		{
			AudioItem.VZSmileySticker,
			AudioItem.VZHeartSticker,
			AudioItem.VZBoomSticker,
			AudioItem.VZKissSticker,
			AudioItem.VZLoveYouSticker,
			AudioItem.VZBeMineSticker,
			AudioItem.VZChristmasWishSticker,
			AudioItem.VZValentineHeartAnimation,
			AudioItem.VZValentineWishAnimation,
			AudioItem.VZChristmasTreeAnimation,
			AudioItem.VZChristmasGiftsAnimation,
			AudioItem.VZNoSticker
		};



	StickerAdapter(VZTestEditActivity activity)
	{
		super();
		this.activity = activity;
	}
	 
	public StickerViewHolder createItemHolder(ViewGroup group, int viewType)
	{
		Context cx = group.getContext();
		TextView view = new TextView(cx);
		
		view.setPadding(20, 20, 20, 20);
		view.setGravity(Gravity.CENTER);
		 
		StickerViewHolder holder = new StickerViewHolder(this, view);
		
		return holder;
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
		return createItemHolder(group, viewType);
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Every holder from createItemHolder wraps a TextView as its itemView, which makes this
		// cast hold.
		TextView textView = (TextView) holder.itemView;
		
		String label = labels[position];
		
		textView.setText(label);
	}


	@Override
	public int getItemCount() {
		return labels.length;
	}



}
