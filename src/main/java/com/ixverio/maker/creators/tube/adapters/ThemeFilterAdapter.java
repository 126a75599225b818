/*
 * Feeds a RecyclerView with theme and filter entries, each a HashMap: theme entries carry
 * "FLAVOUR_ID", filter entries carry "FILTER_VIDEO_EFFECT" instead, and that value is the row's
 * dataIndex for ownership, download and lookup. Selection lives both in a "SELECTED" flag inside
 * the maps and in selectedFlavour and selectedPosition, which ThemeFilterViewHolder updates on
 * tap. Download state comes from the FilterSelectionListener, and one shared downloadProgress
 * value is drawn only on the row whose download is active. Binding picks the purchase or download
 * badge, the progress views, the images and the selected tint for each row.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.m.FilterSelectionListener;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.model.Theme;
import com.ixverio.maker.creators.tube_framework.assets.AssetProvider;
import com.ixverio.maker.creators.tube_framework.assets.AudioClipLoaderFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the list of themes and filters
 */
public class ThemeFilterAdapter extends RecyclerView.Adapter {
    private static final String TAG = ThemeFilterAdapter.class.getSimpleName();
    /**
     * Maps a theme id to a Theme so the asset provider can check or download it.
     */
    CodeConverter themeStore = new CodeConverter();
    /**
     * The map currently flagged SELECTED; the holder clears its flag before flagging a newly
     * tapped one.
     */
    HashMap<String, Object> selectedFlavour;
    /**
     * Last value from setDownloadProgress; it is -1 until the first report, and any value not
     * above 0 shows the indeterminate spinner.
     */
    private int downloadProgress = -1;
    int selectedPosition = -1;
    AssetProvider resourceLoader;
    FilterSelectionListener downloadManager;
    Context context;
    private int unselectedColor;
    private int selectedColor;
    /**
     * Initialized before the constructor body as a copy of the flavour list, so the removals below
     * change only this adapter's list.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>(EffectParams.getFlavours());
    private PorterDuffColorFilter selectedFilter;
    private PorterDuffColorFilter unselectedFilter;

    public ThemeFilterAdapter(FragmentActivity activity, FilterSelectionListener listener) {
        // Filter entries follow the themes, and the last entry of the combined list is dropped.
        items.addAll(EffectParams.getFilterInfo());
        items.remove(items.size() - 1);
        // move the flavour with id 0 to the front
        for (HashMap<String, Object> item : items) {
            if (item.containsKey("FLAVOUR_ID")) {
                if (((Integer) item.get("FLAVOUR_ID")).intValue() == 0) {
                    items.remove(item);
                    items.add(0, item);
                    break;
                }
            }
        }

        downloadManager = listener;
        context = activity;


        unselectedColor = AppUtils.getColor(context, R.color.theme_filter_post_background_unselected);
        selectedColor = AppUtils.getColor(context, R.color.app_accent_pink);
        selectedFilter = new PorterDuffColorFilter(ContextCompat.getColor
                (context, R.color
                        .app_accent_pink), PorterDuff.Mode
                .MULTIPLY);
        unselectedFilter = new PorterDuffColorFilter(ContextCompat.getColor
                (context, R.color
                        .color_white), PorterDuff.Mode
                .MULTIPLY);
        // Runs before resourceLoader is set; selectActive uses only the items and the active
        // flavour.
        selectActive();

        resourceLoader = AudioClipLoaderFactory.getProvider();
        resourceLoader.setBaseUrl("https://assets.example/On_Demand/Themes/");

    }


    /**
     * Used on the thumbnail for dataIndex 0 and on the music icon of themes to show the selected
     * or unselected tint.
     */
    private void tintView(ImageView v, PorterDuffColorFilter filter) {
        Drawable drawable = v.getDrawable();
        v.setColorFilter(filter);
        v.setImageDrawable(drawable);
    }

    /**
     * Counts entries until one matches: themes by FLAVOUR_ID, filters by FILTER_VIDEO_EFFECT, so
     * the first entry whose id equals flavour wins. With no match the result equals items.size(),
     * one past the last row; a match at the fourth entry returns 3.
     */
    public int positionOfFlavour(int flavour) {
        int count = 0;
        for (HashMap<String, Object> item : items) {
            boolean theme = item.containsKey("FLAVOUR_ID");
            boolean effect = !item.containsKey("FLAVOUR_ID");
            if (theme && (Integer) item.get("FLAVOUR_ID") == flavour) {
                break;
            }
            if (effect && (Integer) item.get("FILTER_VIDEO_EFFECT") == flavour) {
                break;
            }
            count++;
        }
        return count;
    }

    public ThemeFilterViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_filter_single_layout_post_edit, viewGroup, false);
        return new ThemeFilterViewHolder(this, view);
    }

    public void selectActive() {
        // Reads the app's active flavour; its FLAVOUR_ID must be set, as it is unboxed.
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        //flavourID 400 is for Effect, so filters are matched by their video effect
        boolean isEffect = ((Integer) flavour.get("FLAVOUR_ID")).intValue() == 400;
        // With isEffect, filter entries are compared by effect and theme entries still by
        // FLAVOUR_ID; otherwise only themes can match. The first match takes the flag, and with no
        // match the old selection is kept.
        for (int i = 0; i < items.size(); i++) {
            HashMap<String, Object> item = items.get(i);
            if (isEffect && !item.containsKey("FLAVOUR_ID")) {
                if (((Integer) item.get("FILTER_VIDEO_EFFECT")).intValue() ==
                        ((Integer) flavour.get("FILTER_VIDEO_EFFECT")).intValue()) {
                    clearSelected();

                    item.put("SELECTED", true);
                    selectedFlavour = item;
                    selectedPosition = i;
                    break;
                }
            } else if (item.containsKey("FLAVOUR_ID")
                    && ((Integer) item.get("FLAVOUR_ID")).intValue() == ((Integer) flavour.get
                    ("FLAVOUR_ID")).intValue()) {
                clearSelected();
                item.put("SELECTED", true);
                selectedFlavour = item;
                selectedPosition = i;
                break;
            }
        }
        // Rebinds every row, even when nothing matched.
        notifyDataSetChanged();
    }

    /**
     * Only maps that already hold a SELECTED key are reset; others stay without one, which binding
     * reads as unselected.
     */
    private void clearSelected() {
        for (HashMap<String, Object> other : items) {
            if (other.containsKey("SELECTED")) {
                other.put("SELECTED", false);
            }
        }
    }

    /**
     * dataIndex is a flavour or effect id, mapped to a row by positionOfFlavour. A repeated equal
     * value skips the redraw: reporting 40 twice redraws once.
     */
    public void setDownloadProgress(int progress, int dataIndex) {
        if (downloadProgress != progress) {
            downloadProgress = progress;
            notifyItemChanged(positionOfFlavour(dataIndex));
        }
    }

    public void bindItemViewHolder(final ThemeFilterViewHolder holder, int position) {
        RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) holder.itemView
                .getLayoutParams());
        // The first row gets its own start margin from resources and the rest get 7 dp, set on
        // each bind because holders are recycled.
        if (position == 0) {
            int marginStart = this.context.getResources().getDimensionPixelSize(R.dimen
                    .player_theme_filter_first_margin_start);
            params.leftMargin = marginStart;
        } else {
            params.leftMargin = ((int) AppUtils.dpToPx(7.0f));
        }
        holder.itemView.setLayoutParams(params);
        HashMap<String, Object> item = items.get(position);
        // The holder's onClick reads this map back from the thumbnail tag.
        holder.thumbnail.setTag(item);
        boolean owned;
        boolean showStatus;
        int dataIndex;
        if (item.containsKey("FLAVOUR_ID")) {
            dataIndex = (Integer) item.get("FLAVOUR_ID");
            // An on-demand theme shows a status badge while the resource loader reports its asset
            // as not available.
            if (item.containsKey("RESOURCE_IS_ON_DEMAND") && ((Boolean) item.get("RESOURCE_IS_ON_DEMAND")).booleanValue()) {
                Theme theme = themeStore.themeFromCode(dataIndex);
                showStatus = !resourceLoader.isAvailable(theme);
            } else {
                showStatus = false;
            }
            // Theme 405 is owned through a saved preference flag instead of the store check, and
            // gets its own purchase badge below.
            if (405 == dataIndex) {
                owned = AppUtils.getPreferences(context.getApplicationContext()).getBoolean("hiphopstatus", false);
            } else {
                owned = GateKeepClass.getInstance(context).isThemeOwned(dataIndex);
            }
            // An unowned theme always shows the badge, whether or not its asset is present.
            if (!owned) {
                showStatus = true;
            }
        } else {
            dataIndex = (Integer) item.get("FILTER_VIDEO_EFFECT");
            owned = GateKeepClass.getInstance(context).isFilterOwned(dataIndex);
            // Filters show the badge only when not owned.
            showStatus = !owned;
        }
        if (showStatus) {
            Log.d("hiphop", "onBindViewHolder: " + owned + " " + dataIndex);
            // Unowned rows get a purchase badge; owned rows reach here only as on-demand themes
            // still to download, so they get the download badge.
            if (!owned) {
                if (item.containsKey("FLAVOUR_ID") && ((Integer) item.get("FLAVOUR_ID")).intValue() == 405) {
                    holder.downloadStatus.setBackgroundResource(R.drawable.icon_facebook_purchase);
                } else {
                    holder.downloadStatus.setBackgroundResource(R.drawable.icon_purchase_record_theme);
                }
            } else {
                holder.downloadStatus.setBackgroundResource(R.drawable.icon_download_record_theme);
            }
            holder.downloadStatus.setVisibility(View.VISIBLE);
        } else {
            holder.downloadStatus.setVisibility(View.GONE);
        }

        if (downloadManager.isDownloading(dataIndex)) {
            holder.overlay.setVisibility(View.VISIBLE);
            // Determinate progress shows only after a positive value is reported and only on the
            // active download; other downloading rows keep the spinner.
            if (downloadProgress > 0 && downloadManager.isActiveDownload(dataIndex)) {
                //making the indeterminate invisible and determinate visible and updating the progress
                holder.indeterminateProgress.setVisibility(View.GONE);
                holder.determinateProgress.setProgress(downloadProgress);
                holder.determinateProgress.setVisibility(View.VISIBLE);
            } else {
                //making the determinate invisible and indeterminate visible
                holder.indeterminateProgress.setVisibility(View.VISIBLE);
                holder.determinateProgress.setVisibility(View.GONE);
            }
        } else {
            //hiding all progress views
            holder.overlay.setVisibility(View.GONE);
            holder.indeterminateProgress.setVisibility(View.GONE);
            holder.determinateProgress.setVisibility(View.GONE);
        }

        holder.thumbnail.setOnClickListener(holder);

        if (item.containsKey("normal_image")) {
            // dataIndex 0 (theme 0, or a filter with effect 0) draws its image over a background
            // color; other rows use normal_image as the background and clear the foreground image.
            if (dataIndex == 0) {
                holder.thumbnail.setBackgroundColor(AppUtils.getColor(this.context, ((Integer) item
                        .get("background_color")).intValue()));
                holder.thumbnail.setImageResource(((Integer) item.get("normal_image")).intValue());
                holder.musicIcon.setVisibility(View.GONE);
            } else {
                holder.thumbnail.setBackgroundResource(((Integer) item.get("normal_image")).intValue());
                holder.thumbnail.setImageResource(0);
                if (item.containsKey("FLAVOUR_ID")) {
                    // Theme 404 gets the audio icon, other themes get the music icon, and filters
                    // get none.
                    if (item.containsKey("FLAVOUR_ID") && ((Integer) item.get("FLAVOUR_ID")).intValue() == 404) {
                        holder.musicIcon.setImageResource(R.drawable
                                .audioicon_themes_normal_edit);
                    } else {
                        holder.musicIcon.setImageResource(R.drawable
                                .musicicon_themes_normal_edit);
                    }
                    holder.musicIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.musicIcon.setVisibility(View.GONE);
                }
            }
        } else {
            holder.thumbnail.setBackgroundResource(0);
            holder.thumbnail.setImageResource(0);
            holder.musicIcon.setVisibility(View.GONE);
        }
        // Selected rows get the accent title background and a pink tint on the thumbnail
        // (dataIndex 0) or on the theme's music icon.
        if (item.containsKey("SELECTED") && ((Boolean) item.get("SELECTED"))
                .booleanValue()) {
            holder.titleView.setBackgroundColor(this.selectedColor);

            if (dataIndex == 0) {
                tintView(holder.thumbnail, selectedFilter);
            } else if (item.containsKey("FLAVOUR_ID")) {
                tintView(holder.musicIcon, selectedFilter);
            }
        } else {
            if (dataIndex == 0) {
                tintView(holder.thumbnail, unselectedFilter);
            } else if (item.containsKey("FLAVOUR_ID")) {
                tintView(holder.musicIcon, unselectedFilter);
            }
            // The frame background is cleared only on the unselected path.
            holder.frame.setBackground(null);
            holder.titleView.setBackgroundColor(unselectedColor);
        }
        // FLAVOUR_NAME must be present in every entry, since toString is called on it.
        holder.titleView.setText(item.get("FLAVOUR_NAME").toString());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ArrayList<HashMap<String, Object>> getItems() {
        // Returns the live list, so callers see and change the same maps.
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((ThemeFilterViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
