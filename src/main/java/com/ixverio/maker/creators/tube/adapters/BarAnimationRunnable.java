/*
 * Runnable posted to a store row's bar view that keeps its frame animation in step with the
 * player. It starts the animation while callback.isPlaying() is true; otherwise it rewinds to the
 * first frame and stops. It then forces a redraw of the view.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.drawable.AnimationDrawable;

class BarAnimationRunnable implements Runnable
{
    final StorePurchaseAdapter owner;
    final MusicGenreViewHolder holder;

    BarAnimationRunnable(StorePurchaseAdapter adapter, MusicGenreViewHolder genreViewHolder)
    {
        owner = adapter;
        holder = genreViewHolder;
    }

    @Override
    public void run()
    {
        if(holder.animationDrawable!=null)
        {
            if(!owner.callback.isPlaying())
            {
                // Selecting frame 0 before stopping leaves the bars at rest instead of frozen
                // mid-cycle.
                holder.animationDrawable.selectDrawable(0);
                holder.animationDrawable.stop();
            }
            else
            {
                holder.animationDrawable.start();
            }
        }
        else {
            // With no cached drawable, it is read from the background that bindHolder set to the
            // bar animation resource.
            holder.animationDrawable = (AnimationDrawable) holder.animView.getBackground();
            if(!owner.callback.isPlaying())
            {
                holder.animationDrawable.selectDrawable(0);
                holder.animationDrawable.stop();
            }
            else
            {
                holder.animationDrawable.start();
            }
        }

        holder.animView.invalidate();//hack invalidate animation drawable

        holder.animView.postInvalidate();

        holder.animView.requestLayout();// redraw
    }
}
