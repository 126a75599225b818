/*
 * Adapter for store tracks that can be bought, downloaded and previewed, with one
 * MusicGenreViewHolder per clip. Each bind checks ownership through GateKeepClass and download
 * state through DownloadJobFactory. Clips still needing a download show a purchase or download
 * icon, or their progress; downloaded ones show selection and the bar animation, and open the
 * purchase dialog when the selected clip is not owned. DownloadQueue reports start, progress,
 * updates and finish through the QueueListener methods, which rebind the row holding that clip
 * index. Navigation and selection overrides keep the purchase dialog shown for an unowned active
 * clip and hidden otherwise.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.download.CloudConfig;
import com.ixverio.maker.creators.tube.download.DownloadJobFactory;
import com.ixverio.maker.creators.tube.download.DownloadQueue;
import com.ixverio.maker.creators.tube.download.QueueListener;
import com.ixverio.maker.creators.tube.n.PurchaseDialogListener;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class StorePurchaseAdapter extends MusicRecyclerAdapter implements QueueListener
{
    private static final String TAG=StorePurchaseAdapter.class.getSimpleName();
    /**
     * Host that shows or hides the purchase dialog for the active clip.
     */
    PurchaseDialogListener purchaseDialogHost;


    DownloadJobFactory downloadController;
    DownloadQueue progressTracker;
    /**
     * Clip index to download progress; the same map is given to progressTracker and read in
     * bindHolder.
     */
    private HashMap<Integer,Integer>downloadProgress;

    public StorePurchaseAdapter(Context context, PurchaseDialogListener host, ArrayList<ClipInfo> infos, AudioPlayerCallback callback)
    {
        this.context=context;
        this.callback=callback;

        purchaseDialogHost=host;

        // Unlike MusicTrackAdapter, the caller's list is used directly and has no fixed rows.
        allItems=infos;
        filteredItems=allItems;

        activePath=callback.getActivePath();


        downloadController =new DownloadJobFactory();
        progressTracker=new DownloadQueue(this);
        downloadProgress=new HashMap<>();
        progressTracker.setProgressMap(downloadProgress);
        // findActiveItem runs last because its override uses purchaseDialogHost, which is set
        // above.
        findActiveItem();
    }


    boolean isOwned(ClipInfo clip)
    {
        // Any exception from the ownership lookup is logged and the clip counts as not owned.
        boolean owned = false;

        // check if owned
        try
        {
            owned = GateKeepClass.getInstance(context).isViztuneOwned(clip.getIndex());

        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            Log.e("Store","Handle this!");
        }

        return owned;
    }

    private int indexOfId(int index)
    {
        // Linear search from clip index to adapter position, returning -1 when no filtered item
        // has that index.
        for(int i=0;i<filteredItems.size();i++)
        {
            ClipInfo clipInfo=filteredItems.get(i);
            if(clipInfo.getIndex()==index)
            {
                return i;
            }
        }

        return -1;
    }

    public MusicGenreViewHolder createHolderForType(ViewGroup parent, int viewType)
    {
        // Only one row layout exists, so viewType is ignored.
        View view=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.music_viztunes_genre_item,parent,false);

        return new MusicGenreViewHolder(this,view);
    }

    @Override
    public void removePlaceholder() {

    }

    @Override
    public void addPlaceholder() {
    }

    public void bindHolder(AdapterViewHolder holder, int position)
    {
        // Every row here is a MusicGenreViewHolder, since createHolderForType makes no other kind.
        MusicGenreViewHolder cardHolder=(MusicGenreViewHolder) holder;
        ClipInfo info= filteredItems.get(position);

        cardHolder.titleView.setText(info.getTitle());

        cardHolder.cardView.setTag(info);
        cardHolder.durationView.setText(AppUtils.formatDuration(info.getDuration()));

         // Ownership is looked up once per bind and reused by both branches.
         boolean owned=isOwned(info);

        // A clip that has a thumbnail path and is not yet downloaded shows its store state; a clip
        // without a thumbnail path is handled as playable, like a downloaded one.
        if(!downloadController.isDownloaded(info) && info.getThumbnailPath()!=null)
        {
            // show download button
            cardHolder.animView.setVisibility(View.GONE);
            // card styling
            cardHolder.cardView.setCardElevation(0);
            cardHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context,R.color.music_deselect));

            // A recycled holder may carry an animation from a selected row, so it is stopped and
            // dropped.
            if(cardHolder.animationDrawable!=null)
            {
                cardHolder.animationDrawable.stop();
                cardHolder.animationDrawable=null;
            }

            if(progressTracker.isActive(info.getIndex()))
            {
                // show progress
                cardHolder.statusView.setVisibility(View.GONE);

               int progress= downloadProgress.get(info.getIndex());

                // Zero or negative progress shows the spinner; positive values fill the
                // determinate bar, so 40 sets it to 40.
                if(progress<=0)
                {
                    cardHolder.progressBar.setVisibility(View.VISIBLE);
                    cardHolder.determinateProgress.setVisibility(View.GONE);
                }
                else
                {
                    cardHolder.progressBar.setVisibility(View.GONE);
                    cardHolder.determinateProgress.setProgress(progress);
                    cardHolder.determinateProgress.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Idle clips show a download icon when owned and a purchase icon when not.
                if(owned)
                {
                    cardHolder.statusView.setImageResource(R.drawable.icon_download_music);
                }
                else
                {
                    cardHolder.statusView.setImageResource(R.drawable.icon_purchase_music);
                }
                cardHolder.statusView.setVisibility(View.VISIBLE);
                cardHolder.determinateProgress.setVisibility(View.GONE);
                cardHolder.progressBar.setVisibility(View.GONE);
            }
        }
        else
        {
            // play animation when selected, hide button
            if(!owned)
            {
                // Downloaded but unowned clips still show the purchase icon.
                cardHolder.statusView.setImageResource(R.drawable.icon_purchase_music);
                cardHolder.statusView.setVisibility(View.VISIBLE);
            }
            else
            {
                cardHolder.statusView.setVisibility(View.GONE);
            }


            cardHolder.determinateProgress.setVisibility(View.GONE);
            cardHolder.progressBar.setVisibility(View.GONE);

            // Same one-time restore as in MusicTrackAdapter: the clip matching activePath is
            // selected on first bind, the callback is told, pendingPlay is cleared and the player
            // is asked to pause.
            if(activePath.equals(info.getSource()) && pendingPlay)
            {
                activeItem=info;
                info.setSelected(true);// select and let update the UI
                callback.onAudioSelected(info);
                pendingPlay=false;
                callback.pausePlayer();
            }

 // Binding the selected row also drives the purchase dialog: it is shown with title and index when
 // unowned and hidden when owned.
 if(info.isSelected()) {
                if(!owned)
                {
                    purchaseDialogHost.showPurchaseDialog(info.getTitle(),info.getIndex());
                }
                else
                {
                    purchaseDialogHost.hidePurchaseDialog();
                }

                cardHolder.animView.setBackgroundResource(R.drawable.music_bar_anim);

                cardHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_select));
                cardHolder.cardView.setCardElevation(elevation);

                if(owned)
                {
                    cardHolder.animView.setVisibility(View.VISIBLE);
                    // The drawable is cached on the holder; starting or stopping it is left to
                    // BarAnimationRunnable, posted so it runs after this bind.
                    cardHolder.animationDrawable = (AnimationDrawable) cardHolder.animView.getBackground();

                    cardHolder.animView.post(new BarAnimationRunnable(this,cardHolder));

                    cardHolder.animView.invalidate();//hack invalidate animation drawable

                    cardHolder.animView.postInvalidate();

                    cardHolder.animView.requestLayout();// redraw
                }
                else
                {
                    cardHolder.animView.setVisibility(View.GONE);
                }
            }
            else
            {
                // Clearing the background resource drops the animation from unselected rows.
                cardHolder.animView.setBackgroundResource(0);
                cardHolder.animView.setVisibility(View.GONE);
                cardHolder.cardView.setCardElevation(0);
                cardHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));

                if(cardHolder.animationDrawable!=null)
                {
                    cardHolder.animationDrawable.stop();
                    cardHolder.animationDrawable=null;
                }

            }

        }

    }

    /**
     * Each queue event maps the clip index to its adapter position and rebinds that row.
     */
    @Override
    public void onItemStarted(int itemId)
    {
        notifyItemChanged(indexOfId(itemId));

    }

    @Override
    public void onItemProgress(int progress, int itemId)
    {
        // Any progress value other than -4 shows the download-failure toast before the row is
        // rebound.
        if(progress!=-4)
        {
            Toast.makeText(context,context.getString(R.string.download_failure),Toast.LENGTH_SHORT).show();
        }
        notifyItemChanged(indexOfId(itemId));
    }

    @Override
    public void onItemUpdated(int itemId)
    {
        notifyItemChanged(indexOfId(itemId));

    }

    @Override
    public void onItemFinished(int itemId)
    {
        notifyItemChanged(indexOfId(itemId));

        // After a finish the player controls are refreshed, since hasNext and hasPrevious depend
        // on download state.
        callback.updateMusicControls();

    }

    @Override
    void findActiveItem()
    {
        super.findActiveItem();

        // When activePosition is not negative, the purchase dialog follows the ownership of the
        // clip at that position in allItems.
        if(activePosition>-1)
        {
            ClipInfo clip = allItems.get(activePosition);

            if (!isOwned(clip))
            {
                purchaseDialogHost.showPurchaseDialog(clip.getTitle(),clip.getIndex());

            }
            else
            {
                purchaseDialogHost.hidePurchaseDialog();
            }
        }

    }

    @Override
    public boolean hasTracks() {
        return true;
    }

    @Override
    public void clearSelection()
    {
        super.clearSelection();
        // With the selection cleared, the purchase dialog is hidden too.
        purchaseDialogHost.hidePurchaseDialog();
    }

    @Override
    public int getItemCount()
    {
        return filteredItems.size();
    }

    @Override
    public void playNext()
    {
        super.playNext();

        // The base class moves activeItem; the dialog then follows the new item's ownership and is
        // hidden when there is no item.
        ClipInfo info=activeItem;

        if(info!=null) {

            if (!isOwned(info))
            {
                purchaseDialogHost.showPurchaseDialog(info.getTitle(),info.getIndex());

            }
            else
            {
                purchaseDialogHost.hidePurchaseDialog();
            }
        }
        else
        {
            purchaseDialogHost.hidePurchaseDialog();
        }

    }

    @Override
    public void playPrevious()
    {
        super.playPrevious();

        // Mirrors playNext for the item the base class moved to.
        ClipInfo info=activeItem;

        if(info!=null) {

            if (!isOwned(info))
            {
                purchaseDialogHost.showPurchaseDialog(info.getTitle(),info.getIndex());

            }
            else
            {
                purchaseDialogHost.hidePurchaseDialog();
            }
        }
        else
        {
            purchaseDialogHost.hidePurchaseDialog();
        }
    }

    @Override
    public boolean hasNext()
    {
        // A next clip exists unless the active one is last, and it counts only when downloaded or
        // without a thumbnail path; with active index 3 of 5 items, item 4 is checked.
        boolean result= getActiveIndex()!=filteredItems.size()-1;

        if(result)
        {
            // check next song
            ClipInfo nextInfo=filteredItems.get(getActiveIndex()+1);

            result=downloadController.isDownloaded(nextInfo);

            if(nextInfo.getThumbnailPath()==null)
            {
                result=true;
            }

        }

        return result;
    }

    @Override
    public boolean hasPrevious()
    {
        // Same rule as hasNext for the clip before the active one; index 0 has none.
        boolean result=0!=getActiveIndex();

        if(result)
        {
            // check previous song
            ClipInfo nextInfo=filteredItems.get(getActiveIndex()-1);

            result=downloadController.isDownloaded(nextInfo);

            if(nextInfo.getThumbnailPath()==null)
            {
                result=true;
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position)
    {
        bindHolder((AdapterViewHolder) holder, position);
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolderForType(parent, viewType);
    }


    /**
     * Cancels queued downloads through progressTracker, then calls CloudConfig.prepareKeys.
     */
    public void releaseDownloads()
    {
        progressTracker.cancelAll();
        CloudConfig.prepareKeys();
    }

}
