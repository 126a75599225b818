/*
 * Changes the activity's speedLevel on each click, then calls updateSpeedLabel so the label
 * follows; from 0 a click gives 1, and at 1 it stays 1.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.view.View;

class CycleClickListener implements View.OnClickListener
{
	final VZTestEditActivity activity;
	
	CycleClickListener(VZTestEditActivity aActivity)
	{
		activity = aActivity;
	}
	
	@Override
	public void onClick(View view)
	{
		// Advances the level, capped at 1
		activity.speedLevel = activity.speedLevel + 1;
		
		if (activity.speedLevel > 1) activity.speedLevel = 1;
		
		activity.updateSpeedLabel();
	}

}
