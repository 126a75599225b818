/*
 * Runnable that invalidates one CameraSurfaceView when run, so a redraw can travel as a posted
 * message.
 */
package com.ixverio.maker.creators.tube_framework.videocreation;

class InvalidateRunnable implements Runnable
{

	final CameraSurfaceView view;
	
	InvalidateRunnable(CameraSurfaceView aView)
	{
		view = aView;
	}
	
	@Override
	public void run() 
	{
		view.invalidate();
	}

}
