/*
 * Adapter for the music list that stacks a no-music row, a header, the given tracks and then genre
 * cards two per row. allItems gets two null entries at positions 0 and 1 for the no-music row and
 * the header. Genre rows follow after all list items, so getItemCount adds genreRowCount to the
 * list size. getItemViewType maps positions to the three holder kinds and bindHolder fills them.
 * Track selection lives in TrackHolder.onClick, while bindHolder restores a pending selection that
 * matches activePath once; genre images are decoded on first bind and cached per genre index.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.fragments.DZMusicListFragment;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;

import java.util.ArrayList;

public class MusicTrackAdapter extends MusicRecyclerAdapter
{
    private static final String TAG=MusicTrackAdapter.class.getSimpleName();

    /**
     * Receiver for genre taps; it stays null until setCallback runs.
     */
    DZMusicListFragment.DZMusicListCallback callback2;

    String[] genreNames;
    private int[] genreImageIds;
    /**
     * Lazily filled cache of rounded genre images, one slot per genre name, so each bitmap is
     * decoded at most once per adapter.
     */
    private Drawable[] genreDrawables;

    public MusicTrackAdapter(Context context, ArrayList<ClipInfo> infos, AudioPlayerCallback callback)
    {


        // Copying keeps the two inserted null rows out of the caller's list.
        allItems=new ArrayList<>(infos);

        // Index 0 is the no-music row and index 1 the header; real tracks start at index 2, which
        // is why hasPrevious compares with 2.
        allItems.add(0, null);
        allItems.add(1, null);

        this.context=context;
        this.callback=callback;
        elevation=context.getResources().getDimension(R.dimen.music_elevation);

        genreNames= EffectParams.getGenreNames();
        genreImageIds= EffectParams.getGenreImageIds();
        genreDrawables=new Drawable[genreNames.length];

        // filteredItems is the same list object, so the null rows are part of it too.
        filteredItems=allItems;

        activePath=callback.getActivePath();
        findActiveItem();
    }

    private int genreRowCount()
    {
        // Two genres share a row, rounded up: 5 names give ceil(2.5) = 3 rows, the last with one
        // card.
        return (int) Math.ceil(genreNames.length/2.0d);
    }

    public AdapterViewHolder createHolderForType(ViewGroup parent, int viewType)
    {
        AdapterViewHolder holder=null;
        // View types follow getItemViewType: 0 is the header, 1 a track or the no-music row,
        // anything else a genre row.
        if(viewType==0)
        {
            //header
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_viztunes_header_item, parent, false);
            holder=new HeaderHolder(this,view);
        }
        else if(viewType==1)
        {
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dz_phone_music_single_layout, parent, false);
            holder=new TrackHolder(this,view);
        }
        else
        {
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_viztunes_genre_card_item, parent, false);

            holder=new GenreCardHolder(this,view);
        }
        return holder;
    }

    /**
     * Both placeholder hooks do nothing here; this list has no placeholder rows.
     */
    @Override
    public void removePlaceholder() {
    }

    public void bindHolder(AdapterViewHolder holder, int position)
    {
        if(holder instanceof TrackHolder)
        {
            TrackHolder trackHolder=(TrackHolder) holder;

            RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) trackHolder.card.getLayoutParams();

            // Position 0 with a null first entry is the no-music row: a shorter card with no
            // duration or description, shown in the selected colour only while no track is active.
            if(allItems.size()>0 && allItems.get(0)==null && position==0)
            {
                trackHolder.title.setText(R.string.no_music_text);
                trackHolder.animBar.setVisibility(View.GONE);
                cardParams.height=context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);
                if(activeItem!=null)
                {
                    trackHolder.card.setCardBackgroundColor(AppUtils.getColor(context,R.color.music_deselect));
                }
                else
                {
                    trackHolder.card.setCardBackgroundColor(AppUtils.getColor(context,R.color.music_select));
                }

                trackHolder.card.setTag(null);

                trackHolder.description.setVisibility(View.GONE);
                trackHolder.duration.setVisibility(View.GONE);
                trackHolder.ellipse.setVisibility(View.GONE);
            }
            else
            {
                trackHolder.description.setVisibility(View.VISIBLE);
                trackHolder.duration.setVisibility(View.VISIBLE);
                trackHolder.ellipse.setVisibility(View.VISIBLE);

                cardParams.height=context.getResources().getDimensionPixelSize(R.dimen.music_item_height);

                ClipInfo info= filteredItems.get(position);
                trackHolder.title.setText(info.getTitle());
                trackHolder.description.setText(info.getLabel());

                trackHolder.card.setTag(info);
                trackHolder.duration.setText(AppUtils.formatDuration(info.getDuration()));

                // A track matching activePath with pendingPlay set is selected on its first bind.
                // Clearing pendingPlay makes this happen once, and the posted header runnable lets
                // row 0 repaint as deselected after this bind.
                if(activePath.equals(info.getSource()) && pendingPlay)
                {
                            activeItem=info;
                            trackHolder.title.post(new HeaderRefreshRunnable(this));
                            info.setSelected(true);// select and let update the UI
                            callback.onAudioSelected(info);
                            pendingPlay=false;

                            // The player is asked to pause right after the restored track is
                            // selected.
                            callback.pausePlayer();


                }

                if(info.isSelected())
                {
                    trackHolder. card.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_select));

                    trackHolder.card.setCardElevation(elevation);
                    trackHolder. animBar.setVisibility(View.VISIBLE);
                    // If the bar has no background yet, the else branch sets music_bar_anim and
                    // reads it again.
                    trackHolder.barAnimation = (AnimationDrawable) trackHolder.animBar.getBackground();


                    if(trackHolder.barAnimation!=null)
                    {
                        // Frames run only while the player reports playing.
                        if(!callback.isPlaying())
                        {
                            trackHolder.barAnimation.stop();
                        }
                        else
                        {
                            trackHolder.barAnimation.start();
                        }

                    }
                    else
                    {

                        trackHolder.animBar.setBackgroundResource(R.drawable.music_bar_anim);
                        trackHolder.barAnimation = (AnimationDrawable) trackHolder.animBar.getBackground();

                        if(!callback.isPlaying())
                        {
                            trackHolder.barAnimation.stop();
                        }
                        else
                        {
                            trackHolder.barAnimation.start();
                        }

                    }


                }
                else
                {
                    trackHolder.animBar.setVisibility(View.GONE);
                    trackHolder.card.setCardElevation(0);
                    trackHolder.card.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));
                    // A recycled holder may still reference an animation from an earlier selected
                    // row, so it is stopped and dropped.
                    if(trackHolder.barAnimation!=null)
                    {
                        trackHolder.barAnimation.stop();
                        trackHolder.barAnimation=null;
                    }

                }
            }


            // Setting the params back applies the height chosen above for either row kind.
            trackHolder.card.setLayoutParams(cardParams);

        }
        else if(holder instanceof HeaderHolder)
        {
            ((HeaderHolder) holder).title.setText(R.string.music_viztunes_popular_tracks);
        }
        else if(holder instanceof GenreCardHolder)
        {
            GenreCardHolder cardHolder=(GenreCardHolder) holder;

            // Genre rows begin at position allItems.size(), and each covers two names: with 5 list
            // items, position 6 gives startIndex 2 and 3.
            int startIndex=2*(position-allItems.size());
            cardHolder.firstTitle.setText(genreNames[startIndex]);
            cardHolder.firstHolder.setOnClickListener(cardHolder);
            Drawable dr=genreDrawables[startIndex];
            if(dr==null)
            {
                // First bind for this genre: decode, round the corners with the card radius and
                // cache the result in genreDrawables.
                Bitmap img=BitmapFactory.decodeResource(context.getResources(), genreImageIds[startIndex]);

                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), img);
                float CORNER_RADIUS=AppUtils.getDimension(context,R.dimen.music_viztunes_genre_card_radius);
                roundedBitmapDrawable.setCornerRadius(CORNER_RADIUS);
                dr=roundedBitmapDrawable;

                genreDrawables[startIndex]=dr;

            }

            cardHolder.firstBackground.setBackground(dr);

            // The tag is the genre index that GenreCardHolder.onClick reads.
            cardHolder.firstTitle.setTag(startIndex);

            startIndex+=1;

            // An odd genre count leaves the last row with one card: with 5 names, startIndex 5
            // hides the second holder, and INVISIBLE keeps its space.
            if(startIndex<genreNames.length)
            {
                cardHolder.secondTitle.setTag(startIndex);
                cardHolder.secondTitle.setText(genreNames[startIndex]);
                Drawable secondDr=genreDrawables[startIndex];
                if(secondDr==null)
                {
                    Bitmap img=BitmapFactory.decodeResource(context.getResources(),
                            genreImageIds[startIndex]);

                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), img);
                    float CORNER_RADIUS=AppUtils.getDimension(context,R.dimen.music_viztunes_genre_card_radius);
                    roundedBitmapDrawable.setCornerRadius(CORNER_RADIUS);
                    secondDr=roundedBitmapDrawable;

                    genreDrawables[startIndex]=secondDr;

                }

                cardHolder.secondBackground.setBackground(secondDr);
                cardHolder.secondHolder.setVisibility(View.VISIBLE);
                cardHolder.secondHolder.setOnClickListener(cardHolder);

            }
            else
            {
                cardHolder.secondHolder.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void addPlaceholder() {
    }

    @Override
    public boolean hasTracks()
    {
        // Reports true whatever the list holds.
        return true;
    }

    public void setCallback(DZMusicListFragment.DZMusicListCallback callback) {
        this.callback2 = callback;
    }

    @Override
    public int getItemCount() {
        // List rows plus genre rows: 3 tracks and 5 genres give 5 + 3 = 8 items.
        return  filteredItems.size()+genreRowCount();

    }

    @Override
    public int getItemViewType(int position)
    {
        if(position==0)
        {
            // Position 0 uses the track layout to show the no-music row.
            return 1;//music
        }
        if(position==1)
        {
            return 0;//header
        }
        else if(position>1 && position<allItems.size())
        {
            return 1;//music
        }
        return 2;//genre
    }

    @Override
    public boolean hasNext()
    {
        // The last filtered index has no next track.
        return  getActiveIndex()!=filteredItems.size()-1;
    }

    @Override
    public boolean hasPrevious()
    {
        // Index 2 is the first real track, since 0 and 1 are the no-music and header rows.
        return 2!=getActiveIndex();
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
}
