/*
 * Row holder for the filter list that gives its TextView the theme's pressed-state background. On
 * tap it takes the Filter at the row's layout position from the adapter's filters array and
 * applies it through the activity's player.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import com.ixverio.maker.creators.tube_framework.model.Filter;

class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	final FilterAdapter adapter;
	TextView textView;
	
	public FilterViewHolder(FilterAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;
		
		textView = (TextView) itemView;
		 TypedValue outValue = new TypedValue();

		 adapter.activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		 
		textView.setBackgroundResource(outValue.resourceId);
		
		textView.setOnClickListener(this);

	}
	 
	@Override
	public void onClick(View aView)
	{
		// The layout position indexes filters directly, so that array must follow the order of the
		// labels the adapter shows.
		int position = getLayoutPosition();
		Filter filter = this.adapter.filters[position];
		
		adapter.activity.player.applyFilter(filter);
	}

}
