/*
 * Shows video entries as square thumbnail cards in a RecyclerView grid and tracks which of them
 * the user has selected. Selection is held in two places that toggleSelection keeps in step: this
 * adapter's selectedMap and selectedPositions, and the application-wide selected-video list and
 * library count in DZDazzleApplication, whose order sets the number drawn on each card. A
 * thumbnail is requested from a ThumbnailManager on every bind, and onThumbnailReceived redraws
 * the matching row. Listeners built on each bind pass taps and long presses to the
 * VideoSelectionListener.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkKeys;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.timeline.ThumbnailListener;
import com.ixverio.maker.creators.tube.timeline.ThumbnailManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class GalleryAdapter extends RecyclerView.Adapter implements ThumbnailListener{

    /**
     * Backing list owned by the caller. Each map needs video_path, video_id as an Integer, and
     * video_duration as a millisecond count in string form or absent.
     */
    ArrayList<HashMap<String, Object>> items;
    private ThumbnailManager thumbnailLoader;
    private Context context;
    boolean[] selectedFlags;
    VideoSelectionListener selectionListener;
    private boolean enabled;

    /**
     * Static, so all instances share it; it is true when the coach-mark overlay preference is
     * false or missing.
     */
    static boolean firstItemOnly;

    private SharedPreferences preferences;
    Typeface appTypeface, libraryTypeface;
    /**
     * Positions currently selected; its size is getSelectedCount and its entries decide how
     * bindItem draws each card.
     */
    private SparseBooleanArray selectedMap;
    /**
     * Cleared once any thumbnail arrives as null and not set back to true after construction; from
     * then on, every card without a bitmap shows the no-thumbnail layout.
     */
    boolean hasThumbnails;
    public static String screenName;
    final String clickLabel = "click";
    String longClickLabel = "LongClick";

    private RecyclerView recyclerView;
    /**
     * Selected positions in the order they were picked; toggleSelection uses it to find which
     * cards must be renumbered after a deselection.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<>();
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * The view last bound at position 0, returned by getFirstItemView.
     */
    View firstItemView;
    int pendingPosition = 0;

    public GalleryAdapter(Context context,int viewType,ArrayList<HashMap<String, Object>> items , VideoSelectionListener callback,String screenName){
        this.items = items;
        this.context = context;
        enabled = true;
        hasThumbnails = true;
        appTypeface = DZDazzleApplication.getAppTypeface();
        libraryTypeface = DZDazzleApplication.getLibraryTypeface();

        thumbnailLoader = new ThumbnailManager(this);
        this.selectionListener = callback;
        selectedFlags = new boolean[items.size()];
        selectedMap = new SparseBooleanArray();
        // screenName is static, so this assignment changes it for every instance.
        // GalleryItemClickListener compares it with "main_screen".
        this.screenName = screenName;
        preferences = AppUtils.getPreferences(this.context);
        //check that coach mark is enabled or not
        firstItemOnly = !(preferences.getBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false));
    }

    /**
     * Leaves items, context and the thumbnail loader null, so getItemCount returns 0 for this
     * instance.
     */
    public GalleryAdapter(Context context){
        enabled = true;
        hasThumbnails = true;
    }

    /**
     * Whole hours in a count of seconds; for example, 3725 gives 1.
     */
    private int getHours(int timeInSec){
        return timeInSec/3600;
    }

    /**
     * Whole minutes in a count of seconds. formatDuration passes it seconds below 3600 once the
     * hours are taken out; for example, 125 gives 2.
     */
    private int getMinutes(int filecurrentMinutes){
        int currentMinutes = filecurrentMinutes/60;
        return (currentMinutes > 60) ?  (currentMinutes % 60) : currentMinutes;
    }

    /**
     * Turns a millisecond string into mm:ss, or hh:mm:ss from one hour up. For "3725000": 3725 s
     * gives "01:", leaving 125 s, which is 2 minutes and 5 seconds, so the result is "01:02:05";
     * "65000" gives "01:05". Integer.parseInt throws NumberFormatException on a non-numeric
     * string.
     */
    String formatDuration(String duration){

        int currentSeconds = Integer.parseInt(duration)/1000;
        int currentHours = getHours(currentSeconds);
        String formattedDuration = "";
        DecimalFormat df = new DecimalFormat("00");
        if(currentHours!=0) {
            currentSeconds= currentSeconds - (currentHours*3600);
            formattedDuration = df.format(currentHours)+":";
        }
        int currentMinutes = getMinutes(currentSeconds);
        formattedDuration = formattedDuration + df.format(currentMinutes)+":";
        formattedDuration = formattedDuration + df.format(currentSeconds - (currentMinutes*60));
        return formattedDuration;
    }

    /**
     * Makes each card a square cell with 10-pixel gaps around the columns: width is (screenWidth -
     * (columns + 1) * 10) / columns. For example, 1080 and 3 columns give (1080 - 40) / 3 = 346.
     */
    private void applyGridSize(FrameLayout cardBase) {
        int screenWidth = AppUtils.screenWidth;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardBase.getLayoutParams();
        int coloumncount = context.getResources().getInteger(R.integer.gallery_grid_num_of_column);
        layoutParams.width = (screenWidth-((coloumncount+1)*10))/coloumncount;
        layoutParams.height = layoutParams.width;
        if (cardBase != null) cardBase.setLayoutParams(layoutParams);
    }

    /**
     * Inflates gallery_card without attaching it, because RecyclerView adds the item view itself.
     */
    public GalleryViewHolder createHolder(ViewGroup view, int val) {
        GalleryViewHolder holder = null;
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.gallery_card,view, false);
        holder = new GalleryViewHolder(this,itemView);

        return holder;
    }

    /**
     * Resets everything a recycled card may still show from an earlier item (tags, size, duration,
     * image, no-thumbnail state and selection marks), then installs new listeners that capture
     * this position.
     */
    public void bindItem(final GalleryViewHolder holder, final int position) {

        final int itemPosition = position;
        //add tag to views
        holder.itemView.setTag(position);
            // Remembers the card bound at position 0 for getFirstItemView.
            if((int)(holder.itemView.getTag()) == 0)
                firstItemView = holder.itemView;
        // GalleryItemClickListener reads the position from this tag. Recycled views change
        // position, so the tag must be set on every bind.
        holder.thumbnailImg.setTag(position);

        applyGridSize(holder.cardBase);

        holder.duration.setTypeface(appTypeface);
        holder.selectCount.setTypeface(appTypeface);

        // A missing duration shows as 00:00, because "0000" parses to 0.
        if(items.get(itemPosition).get("video_duration")==null)
            holder.duration.setText(formatDuration("0000"));
        else{
            holder.duration.setText(formatDuration(items.get(itemPosition).get("video_duration").toString()));
        }
        // Clears the previous image first, so a recycled card doesn't keep another video's picture
        // when no bitmap comes back.
        holder.noThumbnailLayout.setVisibility(View.INVISIBLE);
        holder.thumbnailImg.setImageBitmap(null);
        // A null result leaves the image empty; the no-thumbnail layout appears only after some
        // thumbnail has arrived as null.
        holder.thumbnail = thumbnailLoader.requestThumbnailWithSize(items.get(itemPosition).get("video_path").toString(),(int)items.get(itemPosition).get("video_id"));
        if(holder.thumbnail!=null)
            holder.thumbnailImg.setImageBitmap(holder.thumbnail);
        else{
            holder.thumbnailImg.setImageBitmap(null);
            if(!hasThumbnails){
                holder.noThumbnailText.setTypeface(libraryTypeface);
                holder.noThumbnailLayout.setVisibility(View.VISIBLE);
            }
        }

        if(enabled){
        }
        // The number drawn on a selected card is its 1-based index in the application-wide
        // selected list; for example, the third video picked shows 3.
        if(selectedMap.get(itemPosition,false)){
            //VISIBLE
            holder.thumbnailBorder.setVisibility(View.VISIBLE);
            holder.selectedOverlay.setVisibility(View.VISIBLE);
            holder.selectionTick.setVisibility(View.VISIBLE);
            if(DZDazzleApplication.getSelectedVideos().contains(items.get(itemPosition).get("video_path").toString())) {
                holder.selectCount.setVisibility(View.VISIBLE);
                int numberToPlaceatIndex = DZDazzleApplication.getSelectedVideos().indexOf(items.get(itemPosition).get("video_path").toString());
                holder.selectCount.setText(String.valueOf(numberToPlaceatIndex+1));
            }
        }else{
            //GONE
            holder.selectCount.setText("");
            holder.selectCount.setVisibility(View.INVISIBLE);
            holder.thumbnailBorder.setVisibility(View.GONE);
            holder.selectedOverlay.setVisibility(View.GONE);
            holder.selectionTick.setVisibility(View.GONE);
        }

        // Rebuilt on each bind so the captured holder and position belong to the current item.
        holder.thumbnailImg.setOnClickListener(new GalleryItemClickListener(this,holder,itemPosition));
        holder.thumbnailImg.setOnLongClickListener(new GalleryItemLongClickListener(this,holder,itemPosition));
        holder.itemView.setOnClickListener(new GalleryForwardClickListener(this,holder));

    }

    @Override
    public int getItemCount() {
        return (items !=null)? items.size(): 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GalleryViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Empties only this adapter's selection and redraws every card; the application-wide selected
     * list and the library count are left as they are.
     */
    public void clearSelection(){
        selectedMap.clear();
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Flips one position between selected and unselected, updating selectedMap, selectedPositions,
     * the application selected list and the library count together. It then notifies the listener
     * and redraws the card.
     */
    public void toggleSelection(int position,String videoPath){

        if(selectedMap.get(position,false)){
            selectedMap.delete(position);
            if(DZDazzleApplication.getSelectedVideos().contains(videoPath))
                DZDazzleApplication.removeSelectedVideo(videoPath);
            if(selectedPositions.contains(position)) {
                int indexofSelectedPostion = selectedPositions.indexOf(position);
                selectedPositions.remove(indexofSelectedPostion);
                Log.d("selectionNumbers","index and SelectedPostion: "+indexofSelectedPostion+":"+position+":"+selectedPositions.size());
                // Cards picked after the removed one each move down one number, so each is
                // redrawn. With [4, 7, 9] picked, deselecting 7 removes index 1 and redraws 9,
                // whose number goes from 3 to 2.
                for (int index = indexofSelectedPostion;index<selectedPositions.size();index++) {
                    notifyItemChanged(selectedPositions.get(index));
                }
            }
            DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount()-1);
        }
        else {
            selectedMap.put(position,true);
            DZDazzleApplication.addSelectedVideo(videoPath);
            selectedPositions.add(position);
            Log.d("selectionNumbers","SelectedPostion: "+position + selectedPositions.size());
            DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount()+1);
        }
        selectionListener.onSelectingDeselectingVideo();
        notifyItemChanged(position);
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public int getSelectedCount(){
        return  selectedMap.size();
    }

    /**
     * Redraws only the first item whose video_path equals the given path, and does nothing once
     * release has set items to null. A null bitmap also switches on the no-thumbnail layout for
     * later binds.
     */
    @Override
    public synchronized void onThumbnailReceived(Bitmap thumbnail,String videoPath) {
        if(thumbnail==null)
            hasThumbnails = false;

        if(items!=null) {
            for (int index = 0; index < items.size(); index++) {
                if (items.get(index).get("video_path").toString().equals(videoPath)) {
                    notifyItemChanged(index);
                    break;
                }
            }
        }
    }

    /**
     * Writes the static field, so the value applies to every instance.
     */
    public void setFirstItemOnly(boolean firstItemOnly){
        this.firstItemOnly = firstItemOnly;
    }

    /**
     * Drops references to the context, listener, views, loader and data, after which getItemCount
     * returns 0. screenName is static, so clearing it affects every instance.
     */
    public void release(){
        items = null;
        context = null;
        screenName = null;
        recyclerView = null;
        selectionListener = null;
        firstItemView = null;
        thumbnailLoader = null;
        appTypeface = null;
    }

    public View getFirstItemView(){
        return firstItemView;
    }


}
