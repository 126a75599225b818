/*
 * Supplies a paged RecyclerView with video and audio filter tiles. The tiles come from one
 * flavour's filter id lists, and each list is padded with null slots so it fills whole pages of
 * columnCount items. The constructor and applyFlavour build both lists from the full filter
 * catalogue. setMode swaps which list is shown, and any change of mode, rotation or view width
 * rebuilds the per-item widths and then the per-page spacings that share out the leftover width.
 * bindItem reads those arrays and the page index to set margins, then applies ownership, download
 * state, dimming and selection tint. Selection is held both in the adapter's positions and in the
 * application's active video and audio filters, and updateSelection keeps the two in step and
 * reports changes to the listener.
 */
package com.ixverio.maker.creators.tube.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.adapters.FilterModeListener;
import com.ixverio.maker.creators.tube.render.EditorSettings;
import com.ixverio.maker.creators.tube.fragments.DZPlayerFragment;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.assets.AssetProvider;
import com.ixverio.maker.creators.tube_framework.assets.AudioClipLoaderFactory;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.model.AudioClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * The overridden setters (setViewWidth, setMode, setPageIndex, setRotation's sibling callbacks)
 * and getters (getItemWidth, getPageSpacing) come from the implemented interfaces. Each setter
 * does its work only when the value actually changes.
 */
public class FilterListAdapter extends RecyclerView.Adapter implements FilterLayoutListener, EditorSettings {

    final static String logTag = FilterListAdapter.class.getSimpleName();
    /**
     * Static, so every instance shares it and the most recent constructor decides it: 7 on large
     * screens, 4 otherwise. Both lists are padded to a multiple of it, and all page math divides
     * by it.
     */
    public static int columnCount;
    private Paint textPaint;
    boolean dimmed;
    FilterModeListener listener;
    Context context;
    /**
     * Adapter position of the selected tile in the video list, and on the next line in the audio
     * list; -1 means none. bindItem compares the one matching the current mode with the bound
     * position.
     */
    int selectedVideoPosition = -1;
    int selectedAudioPosition = -1;
    /**
     * While this is not -1, updateSelection treats the bind as a tap and toggles or changes the
     * active filter instead of only redrawing it. updateSelection clears it back to -1 when it
     * handles the tap.
     */
    int pendingVideoSelection = -1;
    AssetProvider audioClipLoader;
    int emptyIndexX = -1;
    int emptyIndexY = -1;
    /**
     * When true, the next pickRandomColor call advances the application's color position once and
     * clears the flag. applyFlavour sets it.
     */
    boolean randomColorPending;
    private int marginNormalHalf;
    private int marginEndHalf;
    private int marginEnd;
    /**
     * Tint for the selected tile and its label. It starts as the resource color and is replaced
     * only by pickRandomColor, which acts only when the listener is a DZPlayerFragment.
     */
    private int selectedColor;
    private float rotation = 0f;
    private int marginFirstStart;
    private int marginNormalHalfLand;
    private int marginEndHalfLand;
    private int marginEndLand;
    private int marginFirstStartLand;
    private int itemExtent;
    private int landscapeItemExtent;
    /**
     * The same list object as videoFilters or audioFilters, not a copy, so changes to either list
     * show through. Entries may be null: those are padding slots rendered as blank tiles.
     */
    private ArrayList<HashMap<String, Object>> currentFilters;
    private ArrayList<HashMap<String, Object>> videoFilters = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> audioFilters = new ArrayList<>();
    /**
     * Parallel to currentFilters, with one width per position; rebuilt by recomputeItemWidths.
     */
    private int[] itemWidths;
    private float imageSize;
    /**
     * One spacing per page of columnCount items. Stays null until a positive view width is set,
     * and several layout paths apply page spacing only when it is non-null.
     */
    private int[] pageSpacings;
    private int normalTextColor = Color.WHITE;
    /**
     * 0 shows video filters and 1 audio filters; applyFlavour sets -1 so the next setMode counts
     * as a change.
     */
    private int mode = 0;
    private int viewWidth = -1;
    /**
     * Page the list is scrolled to. updateItemMargins uses it to give the tiles on both sides of
     * that page's boundaries the half end margin.
     */
    private int pageIndex = 0;
    /**
     * Set true once padding is added to the matching list; recomputePageSpacings reads the flag
     * for the current mode on the last page.
     */
    private boolean videoPadded = false;
    private boolean audioPadded = false;
    private int marginStart;
    private boolean editMode = false;
    private ArrayList<HashMap<String, Object>> allFilters;
    Drawable rippleDrawable = null;
    CodeConverter resourceResolver = new CodeConverter();
    private float imageSizeLand;
    /**
     * A single value for the whole adapter, not one per filter. Every tile the listener reports as
     * downloading shows this same progress.
     */
    private int downloadProgress = -1;
    /**
     * Filled by the constructor with the theme's selectable background attribute.
     */
    TypedValue resolvedValue = new TypedValue();

    /**
     * Multiplied onto the image of a tile whose filter is downloading.
     */
    private int downloadOverlayColor;
    Typeface typeface;

    /**
     * Replaces any view-level color filter with a multiply by downloadOverlayColor. The drawable
     * is set back so the view redraws with the new filter.
     */
    private void applyDownloadOverlay(ImageView image) {
        image.clearColorFilter();
        Drawable drawable = image.getDrawable();
        image.setColorFilter(new PorterDuffColorFilter(downloadOverlayColor, PorterDuff.Mode.MULTIPLY));
        image.setImageDrawable(drawable);
    }

    /**
     * Asks the store gatekeeper whether the audio filter is owned. Any exception from the lookup
     * is logged and yields false, so bindItem then treats the filter as premium.
     */
    final boolean isAudioOwned(int filterId) {
        boolean isObtained = false;

        GateKeepClass gateKeepClass;
        try {
            gateKeepClass = GateKeepClass.getInstance(context);

            isObtained = gateKeepClass.isAudioIAOwned(filterId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store", "Handle this!");
        }
        return isObtained;
    }

    /**
     * Video counterpart of isAudioOwned, with the same false result on any exception.
     */
    final boolean isVideoOwned(int filterId) {
        boolean isObtained = false;

        GateKeepClass gateKeepClass;
        try {
            gateKeepClass = GateKeepClass.getInstance(context);

            isObtained = gateKeepClass.isVideoIAOwned(filterId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store", "Handle this!");
        }
        return isObtained;
    }

    /**
     * Inflates the tile layout without attaching it, leaving the RecyclerView to add it. The
     * holder receives this adapter.
     */
    public FilterItemHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_ia_layout, parent, false);
        return new FilterItemHolder(this, view);
    }

    public ArrayList<HashMap<String, Object>> getCurrentFilters() {
        return currentFilters;
    }

    /**
     * A new angle changes both the item widths, since landscape tiles use a fixed extent, and the
     * page spacings. They are rebuilt in this order because the spacings are summed from the
     * widths.
     */
    public void setRotation(float rotation) {
        if (this.rotation != rotation) {
            this.rotation = rotation;
            recomputeItemWidths();
            recomputePageSpacings();
        }
    }

    @Override
    public void onStateChanged(int state) {

    }


    /**
     * Stores the progress adapter-wide and rebinds only the tile holding filterId.
     * findFilterPosition gives -1 when the id is not in the current list.
     */
    public void setDownloadProgress(int progress, int filterId) {
        this.downloadProgress = progress;
        int position = findFilterPosition(filterId);
        notifyItemChanged(position);
    }

    /**
     * Precondition: position lies within the current list, since itemWidths is sized to it.
     */
    @Override
    public int getItemWidth(int position) {
        return itemWidths[position];
    }

    /**
     * Only the spacings depend on the view width; the item widths are left as they are.
     */
    @Override
    public void setViewWidth(int viewWidth) {
        if (this.viewWidth != viewWidth) {
            this.viewWidth = viewWidth;
            recomputePageSpacings();
        }
    }

    /**
     * pageSpacings is null until setViewWidth has received a positive width, so callers need that
     * call first.
     */
    @Override
    public int getPageSpacing(int pageIndex) {
        return pageSpacings[pageIndex];
    }

    public void setListener(FilterModeListener listener) {
        this.listener = listener;
    }

    /**
     * Binds one tile in a fixed order: margins and content, then brightening, then selection tint,
     * then the download overlay, and last the premium dim. Later steps override the alpha and
     * color filter set by earlier ones. Any exception, such as a missing map key unboxed to int,
     * is logged and leaves the tile partly bound.
     */
    public void bindItem(FilterItemHolder item, int position) {

        try {
            // true when the purchase or download button has to be shown
            boolean setDimmed = false;
            // A null entry is a padding slot and goes to bindEmptySlot.
            HashMap<String, Object> hashItem = currentFilters.get(position);
            boolean premium = false;
            if (hashItem != null) {
                item.container.setTag(hashItem);
                item.container.setClickable(true);
                int filterId = (int) hashItem.get("FILTER_ID");
                int filterType = (int) hashItem.get("FILTER_TYPE");


                //Premium Check
                if (filterType == 0) {
                    premium = !isAudioOwned(filterId);
                } else if (filterType == 1) {
                    premium = !isVideoOwned(filterId);
                }
                setDimmed = premium;

                if (premium) {
                    item.downloadButton.setBackgroundResource(R.drawable.icon_purchase_ia);
                } else {
                    item.downloadButton.setBackgroundResource(R.drawable.icon_download_ia);
                    // For an owned filter whose resource is fetched on demand, the button is
                    // needed only while the loader reports the clip as unavailable.
                    if (hashItem.containsKey("RESOURCE_IS_ON_DEMAND")) {
                        //noinspection ConstantConditions
                        if ((Boolean) hashItem.get("RESOURCE_IS_ON_DEMAND")) {
                            AudioClip audioClip = resourceResolver.audioClipFromCode((Integer) hashItem.get("FILTER_ID"));
                            setDimmed = !audioClipLoader.isAvailable(audioClip);
                        }
                    }
                }


                // Margins depend on position, rotation, the page index and pageSpacings.
                updateItemMargins(item, position, hashItem);
                item.itemView.setRotation(rotation);
                item.label.setText(hashItem.get("FILTER_NAME").toString());
                item.image.setImageDrawable(AppUtils.getDrawable(context, (int) hashItem.get("IMAGE"), context.getResources()));

                // A tile needing the purchase or download button keeps it INVISIBLE, which still
                // reserves its space, and a runnable is posted to the container to run later on
                // the UI thread rather than during the bind. Otherwise the button is GONE.
                if (setDimmed) {
                    item.downloadButton.setVisibility(View.INVISIBLE);
                    item.container.post(new ItemRevealRunnable(this, item));
                } else {
                    item.downloadButton.setVisibility(View.GONE);
                }
                // Full alpha unless the tile is premium and the adapter-wide dimmed flag is on;
                // that case is dimmed at the end instead.
                if (!premium || !dimmed) {
                    brightenViews(item.image, item.label, item.downloadButton);
                    item.setDimmed(true);
                }

                // Only the selected position of the list now shown goes through updateSelection.
                // Every other tile gets the neutral tint and the normal label color.
                if ((mode == 0 && selectedVideoPosition == position) ||
                        (mode == 1 && selectedAudioPosition == position)) {
                    updateSelection(item, hashItem, filterId, filterType, position);
                } else {
                    resetFilterColor(item.image);
                    item.label.setTextColor(normalTextColor);
                }
                item.image.invalidate();


                // While a download runs, the image gets the overlay. A progress of zero or below
                // shows the indeterminate indicator, and a positive value shows the progress bar
                // at that value. Example: downloadProgress 0 shows the indicator, and 35 shows the
                // bar at 35.
                boolean completed = !listener.isDownloading(filterId);
                if (completed) {
                    item.downloadingIndicator.setVisibility(View.GONE);
                    item.downloadProgressBar.setVisibility(View.GONE);
                } else {
                    applyDownloadOverlay(item.image);
                    if (downloadProgress <= 0) {
                        item.downloadingIndicator.setVisibility(View.VISIBLE);
                        item.downloadProgressBar.setVisibility(View.GONE);
                    } else {
                        item.downloadingIndicator.setVisibility(View.GONE);
                        item.downloadProgressBar.setProgress(downloadProgress);
                        item.downloadProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                // Applied last so the 0.4 alpha wins over anything set above.
                if (premium && dimmed) {
                    dimViews(item.image, item.label, item.downloadButton);
                    item.setDimmed(false);
                }
            } else {
                bindEmptySlot(item, position);
            }
        } catch (Exception e) {
            Log.w(logTag, "Todo, Handle This!");
            e.printStackTrace();
        }
    }

    /**
     * Works out a left and right gap for the tile. In portrait the gap goes on the image or the
     * label; in landscape it is folded into the container width. The base rule works in groups of
     * four: a position where (position + 1) % 4 == 0 gets the half end margin on both sides, the
     * first of each group gets no left gap, and the rest get the half normal gap. When page
     * spacings exist, they replace that rule.
     */
    private void updateItemMargins(FilterItemHolder item, int position, HashMap<String, Object> hashItem) {
        RecyclerView.LayoutParams itemLp;
        RelativeLayout.LayoutParams rlLp;
        RelativeLayout.LayoutParams iLp;

        int leftMargin;
        int rightMargin;
        if ((position + 1) % 4 == 0) {
            if (rotation == 90 || rotation == 270) {
                leftMargin = marginEndHalfLand;
                rightMargin = marginEndHalfLand;
            } else {
                leftMargin = marginEndHalf;
                rightMargin = marginEndHalf;
            }
        } else {
            if (position != 0 && position % 4 != 0)
                if (rotation == 90 || rotation == 270) {
                    leftMargin = marginNormalHalfLand;
                } else {
                    leftMargin = marginNormalHalf;
                }
            else
                leftMargin = 0;

            if (rotation == 90 || rotation == 270) {
                rightMargin = marginNormalHalfLand;
            } else {
                rightMargin = marginNormalHalf;
            }
        }

        // With page spacings known, the tiles next to the current page's boundaries get the half
        // end margin on both sides. Every other tile gets its page's spacing on the right and
        // nothing on the left. Example with columnCount 4 and pageIndex 1: divider is 3 and the
        // next page starts at 8, so positions 3 and 8 get end margins while position 5 gets
        // pageSpacings[1] on the right.
        if (pageSpacings != null) {
            // On page 0 the range includes position columnCount, the first tile of page 1, and
            // that tile gets the end margins. Positions 0 to columnCount - 1 use pageSpacings[0].
            if (pageIndex == 0 && position <= columnCount) {
                rightMargin = pageSpacings[0];
                if (position == columnCount) {

                    if (rotation == 90 || rotation == 270) {
                        leftMargin = marginEndHalfLand;
                        rightMargin = marginEndHalfLand;
                    } else {
                        leftMargin = marginEndHalf;
                        rightMargin = marginEndHalf;
                    }
                } else {
                    leftMargin = 0;
                }
            } else {
                int divider = pageIndex * columnCount;
                divider--;
                if (position == (pageIndex + 1) * columnCount
                        || position == divider) {

                    if (rotation == 90 || rotation == 270) {
                        leftMargin = marginEndHalfLand;
                        rightMargin = marginEndHalfLand;
                    } else {
                        leftMargin = marginEndHalf;
                        rightMargin = marginEndHalf;
                    }
                } else {
                    // This local pageIndex is the page the position belongs to, and it shadows the
                    // field here.
                    int pageIndex = position / columnCount;
                    rightMargin = pageSpacings[pageIndex];
                    leftMargin = 0;
                }
            }
        }

        itemLp = (RecyclerView.LayoutParams) item.container.getLayoutParams();
        rlLp = (RelativeLayout.LayoutParams) item.label.getLayoutParams();
        iLp = (RelativeLayout.LayoutParams) item.image.getLayoutParams();

        // At rotation 0 the container gets fresh wrap-content width params, so earlier container
        // margins are dropped before being set below.
        if (rotation == 0) {
            itemLp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int width = itemWidths[position];
            // If the tile width equals the image size, the label is no wider than the image, so
            // the gap goes on the image. Otherwise the wider label carries it.
            if (width == (int) imageSize) {
                rlLp.leftMargin = 0;

                rlLp.rightMargin = 0;
                rlLp.topMargin = 0;
                rlLp.bottomMargin = 0;
                iLp.leftMargin =
                        leftMargin;
                iLp.rightMargin =
                        rightMargin;
                iLp.topMargin = 0;
                iLp.bottomMargin = 0;
            } else {
                rlLp.leftMargin =
                        leftMargin;
                rlLp.rightMargin =
                        rightMargin;
                rlLp.topMargin = 0;
                rlLp.bottomMargin = 0;
                iLp.leftMargin = 0;
                iLp.rightMargin = 0;
                iLp.topMargin = 0;
                iLp.bottomMargin = 0;
            }


            // The first tile gets the start inset only once page spacings exist. The last position
            // gets the same inset on its right as the list's trailing end.
            if (position == 0 && pageSpacings != null) {
                if (rotation == 90 || rotation == 270) {
                    itemLp.leftMargin = marginFirstStartLand;
                } else {
                    itemLp.leftMargin = marginFirstStart;
                }
                itemLp.rightMargin = 0;
            } else {
                if (position == itemWidths.length - 1) {
                    itemLp.leftMargin = 0;
                    if (rotation == 90 || rotation == 270) {
                        itemLp.rightMargin = marginFirstStartLand;
                    } else {
                        itemLp.rightMargin = marginFirstStart;
                    }
                } else {
                    itemLp.leftMargin = 0;
                    itemLp.rightMargin = 0;
                }
            }

        } else if (rotation == 90) {
            iLp.leftMargin = 0;
            iLp.rightMargin = 0;
            iLp.topMargin = 0;
            iLp.bottomMargin = 0;
            rlLp.leftMargin = 0;
            rlLp.rightMargin = 0;
            rlLp.topMargin = 0;
            rlLp.bottomMargin = 0;
            if (position == 0 && pageSpacings != null) {
                itemLp.leftMargin = marginFirstStartLand;
                itemLp.rightMargin = 0;
            } else {
                if (position == itemWidths.length - 1) {
                    itemLp.leftMargin = 0;
                    itemLp.rightMargin = marginFirstStartLand;
                } else {
                    itemLp.leftMargin = 0;
                    itemLp.rightMargin = 0;
                }
            }
            itemLp.width = landscapeItemExtent + leftMargin + rightMargin;
        } else if (rotation == 270) {
            iLp.leftMargin = 0;
            iLp.rightMargin = 0;
            iLp.topMargin = 0;
            iLp.bottomMargin = 0;
            rlLp.leftMargin = 0;
            rlLp.rightMargin = 0;
            rlLp.topMargin = 0;
            rlLp.bottomMargin = 0;
            if (position == 0 && pageSpacings != null) {
                itemLp.leftMargin = marginFirstStartLand;
                itemLp.rightMargin = 0;
            } else {
                if (position == itemWidths.length - 1) {
                    itemLp.leftMargin = 0;
                    itemLp.rightMargin = marginFirstStartLand;
                } else {
                    itemLp.leftMargin = 0;
                    itemLp.rightMargin = 0;
                }
            }
            itemLp.width = landscapeItemExtent + leftMargin + rightMargin;
        }

        // Setting the params back is what requests a new layout. For angles other than 0, 90 and
        // 270 they are read and set back unchanged.
        item.container.setLayoutParams(itemLp);
        item.label.setLayoutParams(rlLp);
        item.image.setLayoutParams(iLp);
    }

    /**
     * Decides the selected tile's look and, when a tap is pending, the selection itself. Type 1 is
     * treated as video and any other type as audio, and the active filter of that kind is read
     * from the application.
     */
    private void updateSelection(FilterItemHolder item, HashMap<String, Object> hashItem, int filterId, int filterType, int position) {
        Log.e(logTag, "selectedIA: ");
        HashMap<String, Object> activeFilter;
        boolean isAudio;


        if (filterType == 1) {
            isAudio = false;
            activeFilter = DZDazzleApplication.getActiveVideoFilter();
        } else {
            activeFilter = DZDazzleApplication.getActiveAudioFilter();
            isAudio = true;
        }

        // The pending tap is consumed here, so a later rebind of the same tile only redraws it.
        if (pendingVideoSelection != -1) {
            pendingVideoSelection = -1;

            if (activeFilter != null) {
                int selectedItemId = (int) activeFilter.get("FILTER_ID");
                int activeFilterType = (int) activeFilter.get("FILTER_TYPE");
                // Filter ids 6 and 8 show selection by swapping to the IMAGE_PRESSED drawable with
                // a neutral tint, rather than by tinting the normal image.
                boolean oldTwitterOrStock = filterId == 6 || filterId == 8;

                // Tapping the active filter again turns it off. The plain drawable and colors come
                // back, the application's active filter and this adapter's position of that kind
                // are cleared, and the listener is told to remove that type.
                if (activeFilterType == filterType && selectedItemId == filterId) {
                    if (oldTwitterOrStock) {
                        item.image.setImageDrawable(AppUtils.getDrawable(context, (int) hashItem.get("IMAGE"), context.getResources()));
                        resetFilterColor(item.image);
                    } else {
                        resetFilterColor(item.image);
                    }

                    item.label.setTextColor(normalTextColor);

                    if (filterType == 1) {
                        DZDazzleApplication.setActiveVideoFilter(null);
                        selectedVideoPosition = -1;
                    } else {
                        DZDazzleApplication.setActiveAudioFilter(null);
                        selectedAudioPosition = -1;
                    }
                    listener.onRemoveFilter(filterType);
                } else {
                    if (oldTwitterOrStock) {
                        pickRandomColor(isAudio);
                        item.image.setImageDrawable(AppUtils.getDrawable(context, (int) hashItem.get("IMAGE_PRESSED"), context.getResources()));
                        resetFilterColor(item.image);
                    } else {
                        setFilterSelected(item.image, isAudio);
                    }
                    item.label.setTextColor(selectedColor);
                    if (filterType == 1) {
                        DZDazzleApplication.setActiveVideoFilter(hashItem);
                        DZDazzleApplication.setActiveAudioFilter(null);
                        selectedAudioPosition = -1;
                    } else {
                        DZDazzleApplication.setActiveVideoFilter(null);
                        DZDazzleApplication.setActiveAudioFilter(hashItem);
                        selectedVideoPosition = -1;
                    }
                    listener.onSelectingFilter(hashItem);
                }
            } else {
                boolean oldTwitterOrStock = filterId == 6 || filterId == 8;

                if (oldTwitterOrStock) {
                    pickRandomColor(isAudio);
                    item.image.setImageDrawable(AppUtils.getDrawable(context, (int) hashItem.get("IMAGE_PRESSED"), context.getResources()));
                    resetFilterColor(item.image);
                } else {
                    setFilterSelected(item.image, isAudio);
                }
                item.label.setTextColor(selectedColor);

                if (filterType == 1) {
                    DZDazzleApplication.setActiveVideoFilter(hashItem);
                    DZDazzleApplication.setActiveAudioFilter(null);
                    selectedAudioPosition = -1;
                } else {
                    DZDazzleApplication.setActiveVideoFilter(null);
                    DZDazzleApplication.setActiveAudioFilter(hashItem);
                    selectedVideoPosition = -1;
                }

                listener.onSelectingFilter(hashItem);
            }
        } else {
            if (activeFilter != null) {
                if (((int) activeFilter.get("FILTER_ID")) == filterId) {
                    boolean oldTwitterOrStock = filterId == 6 || filterId == 8;

                    if (oldTwitterOrStock) {
                        pickRandomColor(isAudio);
                        item.image.setImageDrawable(AppUtils.getDrawable(context, (int) hashItem.get("IMAGE_PRESSED"), context.getResources()));
                        resetFilterColor(item.image);
                    } else {
                        setFilterSelected(item.image, isAudio);
                    }
                    item.label.setTextColor(selectedColor);
                } else {
                    resetFilterColor(item.image);
                    item.label.setTextColor(normalTextColor);
                }
            }
        }
    }

    /**
     * Multiplying by normalTextColor, which is opaque white, leaves the drawable's colors as
     * drawn. The filter goes on the drawable itself, not on the ImageView, and the image must
     * already hold a drawable.
     */
    private void resetFilterColor(ImageView image) {
        Drawable drawable;
        drawable = image.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(normalTextColor,
                PorterDuff.Mode.MULTIPLY));
        image.setImageDrawable(drawable);

    }

    /**
     * Picks the color first so selectedColor is current, then multiplies it over the image at view
     * level. The caller colors the label.
     */
    private void setFilterSelected(ImageView image, boolean isAudio) {
        Drawable drawable;
        Log.e(logTag, "setFilterSelected: ");
        pickRandomColor(isAudio);

        drawable = image.getDrawable();
        image.setColorFilter(new PorterDuffColorFilter(selectedColor,
                PorterDuff.Mode.MULTIPLY));
        image.setImageDrawable(drawable);

    }

    /**
     * Full alpha on the image, label and button; the reverse of dimViews.
     */
    private void brightenViews(ImageView image, TextView label, View downloadButton) {
        image.setAlpha(1f);
        label.setAlpha(1f);
        downloadButton.setAlpha(1f);
    }

    /**
     * Sets 0.4 alpha on the image, label and button together.
     */
    private void dimViews(ImageView image, TextView label, View downloadButton) {
        image.setAlpha(0.4f);
        label.setAlpha(0.4f);
        downloadButton.setAlpha(0.4f);

    }

    /**
     * Turns a padding slot into a blank, non-clickable gap. The last position still gets the
     * trailing inset so the list ends with the same margin. The image keeps its page's spacing on
     * the right so the slot takes up room like a real tile. pageSpacings must be set; otherwise
     * the access throws and bindItem's catch logs it.
     */
    private void bindEmptySlot(FilterItemHolder item, int position) {

        if (position == itemWidths.length - 1) {
            RecyclerView.LayoutParams itemLp = (RecyclerView.LayoutParams) item.container.getLayoutParams();
            itemLp.leftMargin = 0;
            if (rotation == 90 || rotation == 270) {
                itemLp.rightMargin = marginFirstStartLand;
            } else {
                itemLp.rightMargin = marginFirstStart;
            }

            item.container.setLayoutParams(itemLp);
        }

        // Example: with columnCount 4, position 9 is on page 2.
        int pageIndex = position / columnCount;

        RelativeLayout.LayoutParams iLp = (RelativeLayout.LayoutParams) item.image.getLayoutParams();
        iLp.leftMargin = 0;
        iLp.rightMargin = pageSpacings[pageIndex];
        iLp.topMargin = 0;
        iLp.bottomMargin = 0;
        item.image.setLayoutParams(iLp);

        item.container.setClickable(false);
        item.image.setImageDrawable(null);
        item.label.setText("");
        item.downloadButton.setVisibility(View.GONE);

    }

    /**
     * Counts padding slots too, so after construction or applyFlavour the count is a multiple of
     * columnCount.
     */
    @Override
    public int getItemCount() {
        return currentFilters.size();
    }

    /**
     * Acts only when the listener is a DZPlayerFragment; otherwise selectedColor is left as it
     * was. When randomColorPending is set, the application's color position for that kind advances
     * once and the flag is cleared, so repeated calls after one applyFlavour reuse the same color.
     * The color is the application's current audio or video random color, passed through
     * EffectParams.toColorString and Color.parseColor.
     */
    private void pickRandomColor(boolean isAudio) {

        if (listener instanceof DZPlayerFragment) {
            Log.e(logTag, "getColor: ");
            int color;
            if (isAudio) {
                if (randomColorPending) {
                    DZDazzleApplication.incrementAudioRandomColorPosition();
                    randomColorPending = false;
                } else {
                    Log.e(logTag, "getColor: not a click ");
                }
                color = Color.parseColor(EffectParams.toColorString(DZDazzleApplication.getRandomAudioColor()));
            } else {
                if (randomColorPending) {
                    Log.e(logTag, "getColor: video");
                    DZDazzleApplication.incrementRandomColorPosition();
                    randomColorPending = false;
                } else {
                    Log.e(logTag, "getColor: not click");
                }
                color = Color.parseColor(EffectParams.toColorString(DZDazzleApplication.getRandomColor()));
            }
            Log.e(logTag, "getColor: " + color);
            selectedColor = color;
        }
    }

    /**
     * Returns the dimension in pixels, already scaled for the display.
     */
    private float dimensionPx(int dimensionId) {
        return context.getResources().getDimension(dimensionId);
    }

    /**
     * Builds the starting lists from the flavour whose FLAVOUR_ID is 0, using its edit or live id
     * arrays depending on editMode. Widths are computed here, but spacings stay unset until
     * setViewWidth supplies a positive width.
     */
    public FilterListAdapter(Context context, ArrayList<HashMap<String, Object>> filters, boolean editMode) {

        this.context = context;
        final ArrayList<HashMap<String, Object>> flavours = EffectParams.getFlavours();

        if (AppUtils.isLargeScreen(this.context))
            columnCount = 7;
        else
            columnCount = 4;

        HashMap<String, Object> item = null;
        // If several flavours have id 0, the last one wins. The lookups below require at least
        // one.
        for (HashMap<String, Object> flavour : flavours) {
            int flavourId = (int) flavour.get("FLAVOUR_ID");

            if (flavourId == 0) {
                item = flavour;

            }
        }

        int[] activeVideoFilters;
        int[] activeAudioFilters;
        typeface = DZDazzleApplication.getAppTypeface();

        this.allFilters = filters;
        this.editMode = editMode;

        if (editMode) {
            activeVideoFilters = (int[]) item.get("EDIT_FLAVOUR_VIDEO_FX");
        } else {
            activeVideoFilters = (int[]) item.get("LIVE_FLAVOUR_VIDEO_FX");
        }

        if (editMode) {
            activeAudioFilters = (int[]) item.get("EDIT_FLAVOUR_AUDIO_FX");
        } else {
            activeAudioFilters = (int[]) item.get("LIVE_FLAVOUR_AUDIO_FX");
        }

        // For each id in the flavour's order, the first catalogue entry with that FILTER_ID is
        // taken. Ids with no match are skipped, so list order follows the flavour array.
        if (activeVideoFilters != null) {

            for (int videoFx : activeVideoFilters) {
                for (HashMap<String, Object> filter : this.allFilters) {
                    if ((int) filter.get("FILTER_ID") == videoFx) {
                        videoFilters.add(filter);
                        break;
                    }
                }
            }
        }
        if (activeAudioFilters != null) {

            for (int audioFx : activeAudioFilters) {
                for (HashMap<String, Object> filter : this.allFilters) {
                    if ((int) filter.get("FILTER_ID") == audioFx) {
                        audioFilters.add(filter);
                        break;
                    }
                }
            }
        }


        // Pads with nulls up to the next multiple of columnCount. Example: 9 video filters with
        // columnCount 4 leave remainder 1, so 3 nulls are added for 12 slots over 3 pages.
        if (videoFilters.size() % columnCount != 0) {
            for (int i = columnCount - (videoFilters.size() % columnCount); i > 0; i--) {
                videoPadded = true;
                videoFilters.add(null);
            }
        }

        if (audioFilters.size() % columnCount != 0) {
            for (int i = columnCount - (audioFilters.size() % columnCount); i > 0; i--) {
                audioPadded = true;
                audioFilters.add(null);
            }
        }

        final float textSize = dimensionPx(R.dimen.ia_item_text_size);
        imageSize = dimensionPx(R.dimen.ia_item_image_size);
        imageSizeLand = dimensionPx(R.dimen.ia_item_image_size_land);
        // Video is shown first, matching mode 0.
        currentFilters = videoFilters;
        textPaint = new Paint();

        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);

        // Runs at rotation 0, so only textPaint and imageSize are needed; the landscape extent is
        // computed further down. The spacing pass does nothing yet because viewWidth is -1, apart
        // from notifying.
        recomputeItemWidths();
        recomputePageSpacings();

        marginNormalHalf = (int) dimensionPx(R.dimen.ia_item_margin_normal_half); //Space between 2 items
        marginEndHalf = (int) dimensionPx(R.dimen.ia_item_margin_end_half); //Offset SpaceBetween 2 pages
        marginEnd = (int) dimensionPx(R.dimen.ia_item_margin_end);
        marginFirstStart = (int) dimensionPx(R.dimen.ia_item_margin_first_start);
        float margTextTop = dimensionPx(R.dimen.ia_text_margin_top); //SpaceFrom Label to Image
        // Portrait tile extent is the image size plus the label gap plus the text size.
        itemExtent = (int) (imageSize + margTextTop + textSize);
        marginNormalHalfLand = (int) dimensionPx(R.dimen.ia_item_margin_normal_half_land);
        marginEndHalfLand = (int) dimensionPx(R.dimen.ia_item_margin_end_half_land);
        marginEndLand = (int) dimensionPx(R.dimen.ia_item_margin_end_land);
        marginFirstStartLand = (int) dimensionPx(R.dimen.ia_item_margin_first_start_land);
        marginStart = (int) dimensionPx(R.dimen.ia_item_margin_start);
        margTextTop = dimensionPx(R.dimen.ia_text_margin_top_land);
        // Landscape extent is the landscape image size plus the landscape label gap plus the text
        // size. Landscape tiles use it as their width.
        landscapeItemExtent = (int) ((imageSizeLand + margTextTop) + textSize);
        selectedColor = AppUtils.getColor(this.context, R.color.ia_selected_color);
        // The ripple drawable is loaded only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rippleDrawable = AppUtils.getDrawable(this.context, R.drawable.ia_ripple_anim, this.context.getResources());
        }


        // bindItem asks this loader whether an on-demand clip is available.
        audioClipLoader = AudioClipLoaderFactory.getInstance();
        audioClipLoader.setBaseUrl("https://media.example/On_Demand/AudioClips/");

        // The borderless background attribute exists from API 21; older versions fall back to the
        // bordered one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.context.getTheme()
                    .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
                            resolvedValue, true);
        } else {
            this.context.getTheme()
                    .resolveAttribute(android.R.attr.selectableItemBackground,
                            resolvedValue, true);
        }

        downloadOverlayColor = AppUtils.getColor(this.context, R.color.effects_image_download_overlay);
    }

    /**
     * Rebuilds one width per entry of the list now shown. Landscape tiles all take
     * landscapeItemExtent, portrait tiles take the wider of the measured label and the image size,
     * and padding slots take the image size for the angle. Example: a label measuring 130 px
     * beside a 96 px image gives 130, and an 80 px label gives 96.
     */
    private void recomputeItemWidths() {
        itemWidths = new int[currentFilters.size()];
        int index = 0;
        for (HashMap<String, Object> item : currentFilters) {

            if (item != null) {

                if (rotation == 90 || rotation == 270) {
                    itemWidths[index] = landscapeItemExtent;
                } else {
                    float fontWidth = textPaint.measureText(item.get("FILTER_NAME").toString());
                    fontWidth = fontWidth > imageSize ? fontWidth : imageSize;
                    itemWidths[index] = (int) fontWidth;
                }
                index++;
            } else {
                if (rotation == 90 || rotation == 270) {
                    itemWidths[index++] = (int) imageSizeLand;
                } else {
                    itemWidths[index++] = (int) imageSize;
                }
            }
        }
    }

    /**
     * For each page, takes the view width, removes the tile widths and that page's edge and
     * boundary margins, and divides the rest by columnCount to give the gap after each tile.
     * Nothing is computed until viewWidth is positive, yet the data set is notified either way so
     * tiles rebind. requiredPages is exact only because both lists are padded to whole pages.
     */
    private void recomputePageSpacings() {
        if (viewWidth > 0) {
            int requiredPages = itemWidths.length / columnCount;
            pageSpacings = new int[requiredPages];
            for (int pageIndex1 = 0; pageIndex1 < requiredPages; pageIndex1++) {
                int pageItemWidth = 0;
                // Page 0 removes the start inset and half of the next page's first tile, or a
                // second start inset when there is only one page. Example in portrait: view 1000,
                // four tiles of 100, next tile 100, start inset 20 and half end margin 10 give
                // (1000 - 20 - 50 - 400 - 10) / 4 = 130. Landscape also removes marginStart.
                if (pageIndex1 == 0) {
                    int marginToAdd = 0;
                    for (int k = 0; k < columnCount; k++) {
                        pageItemWidth = pageItemWidth + itemWidths[k];
                    }
                    if (itemWidths.length > columnCount) {
                        marginToAdd = itemWidths[columnCount] / 2;
                    } else {
                        if (rotation == 90 || rotation == 270) {
                            marginToAdd = marginFirstStartLand;
                        } else {
                            marginToAdd = marginFirstStart;
                        }
                    }
                    if (rotation == 90 || rotation == 270) {
                        pageSpacings[pageIndex1] = (viewWidth
                                - marginFirstStartLand - marginToAdd - pageItemWidth - marginEndHalfLand - marginStart) / columnCount;
                    } else {
                        pageSpacings[pageIndex1] = (viewWidth
                                - marginFirstStart - marginToAdd - pageItemWidth - marginEndHalf) / columnCount;
                    }
                } else if (pageIndex1 == requiredPages - 1) {
                    int marginToAdd = 0;
                    int toDivide = 0;
                    if (mode == 0 && videoPadded || mode == 1 && audioPadded) {
                        for (int k = pageIndex1 * columnCount; k < (pageIndex1 * columnCount) + columnCount; k++) {
                            pageItemWidth += itemWidths[k];
                        }

                        if (rotation == 90 || rotation == 270) {
                            marginToAdd = pageItemWidth + marginFirstStartLand + ((itemWidths[(pageIndex1 * columnCount) - 1] / 2) + marginEndHalfLand);
                        } else {
                            marginToAdd = pageItemWidth + marginFirstStart + ((itemWidths[(pageIndex1 * columnCount) - 1] / 2) + marginEndHalf);
                        }

                    } else {
                        if (rotation == 90 || rotation == 270) {
                            marginToAdd = ((itemWidths[(pageIndex1 * columnCount) - 1] / 2) + marginEndHalfLand);
                        } else {
                            marginToAdd = ((itemWidths[(pageIndex1 * columnCount) - 1] / 2) + marginEndHalf);
                        }

                        int nextIndex = pageIndex1 + 1;
                        if (itemWidths.length > nextIndex * columnCount) {
                            if (rotation == 90 || rotation == 270) {
                                marginToAdd = marginToAdd + (itemWidths[nextIndex * columnCount] / 2) + marginEndHalfLand;
                            } else {
                                marginToAdd = marginToAdd + (itemWidths[nextIndex * columnCount] / 2) + marginEndHalf;
                            }
                        }

                        for (int k = pageIndex1 * columnCount; k < (pageIndex1 * columnCount) + columnCount; k++) {
                            pageItemWidth += itemWidths[k];
                        }
                        toDivide = marginToAdd + pageItemWidth;

                        if (rotation == 90 || rotation == 270) {
                            marginToAdd = marginFirstStartLand + toDivide;
                        } else {
                            marginToAdd = marginFirstStart + toDivide;
                        }
                    }

                    pageSpacings[pageIndex1] = (viewWidth - marginToAdd) / columnCount;
                } else {
                    int marginToAdd;
                    if (rotation == 90 || rotation == 270) {
                        marginToAdd = ((itemWidths[(pageIndex1 * columnCount) - 1] / 2) + marginEndHalfLand);
                    } else {
                        marginToAdd = ((itemWidths[(pageIndex1 * columnCount) - 1] / 2) + marginEndHalf);
                    }
                    int nextIndex = pageIndex1 + 1;
                    if (itemWidths.length > nextIndex * columnCount) {
                        if (rotation == 90 || rotation == 270) {
                            marginToAdd = marginToAdd + (itemWidths[nextIndex * columnCount] / 2) + marginEndHalfLand;
                        } else {
                            marginToAdd = marginToAdd + (itemWidths[nextIndex * columnCount] / 2) + marginEndHalf;
                        }
                    }


                    for (int k = pageIndex1 * columnCount; k < (pageIndex1 * columnCount) + columnCount; k++) {
                        pageItemWidth += itemWidths[k];
                    }
                    pageSpacings[pageIndex1] = (viewWidth - marginToAdd - pageItemWidth) / columnCount;

                }

            }
        }

        notifyDataSetChanged();
    }

    /**
     * Switching tells the listener, points currentFilters at the other list, returns to page 0,
     * and rebuilds widths and then spacings. A mode other than 0 or 1 is stored but keeps the
     * current list.
     */
    @Override
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            int index;
            switch (mode) {
                case 0:
                    listener.updateOnModeChanged(0);
                    currentFilters = videoFilters;
                    break;
                case 1:
                    listener.updateOnModeChanged(1);
                    currentFilters = audioFilters;
                    break;
            }
            index = 0;
            pageIndex = index;
            recomputeItemWidths();
            recomputePageSpacings();
        }
    }

    /**
     * Linear scan of the list shown, skipping padding slots. Returns the index of the first match,
     * or logs and returns -1 when the id is absent.
     */
    private int findFilterPosition(int filterId) {

        ListIterator<HashMap<String, Object>> listIterator = getCurrentFilters().listIterator();
        int index = 0;
        while (listIterator.hasNext()) {
            HashMap<String, Object> filter = listIterator.next();
            if (filter != null) {
                int listItemFilterId = (int) filter.get("FILTER_ID");
                if (listItemFilterId == filterId) {
                    break;
                }
            }
            index++;
        }

        if (index >= getCurrentFilters().size()) {
            Log.w(logTag, "Position Out of Bounds:" + index);
            index = -1;
        }

        return index;

    }

    /**
     * Clears both active filters. Each old position is notified before being reset to -1, so that
     * tile rebinds without the selected look.
     */
    public void deselectAll() {
        Log.e(logTag, "deselectFiltersSelection: ");
        DZDazzleApplication.setActiveVideoFilter(null);
        notifyItemChanged(selectedVideoPosition);
        selectedVideoPosition = -1;

        DZDazzleApplication.setActiveAudioFilter(null);
        notifyItemChanged(selectedAudioPosition);
        selectedAudioPosition = -1;
    }

    /**
     * Afterwards the adapter holds no Context. Binding and ownership checks need one, so this
     * belongs at the end of the adapter's use.
     */
    public void release() {
        context = null;
    }

    /**
     * Reports the -1 set by applyFlavour as 0 until the next mode change.
     */
    public int getMode() {
        return mode == -1 ? 0 : mode;
    }

    /**
     * The page index decides which tiles get boundary margins, so every tile rebinds.
     */
    @Override
    public void setPageIndex(int pageIndex) {
        if (this.pageIndex != pageIndex) {
            this.pageIndex = pageIndex;
            notifyDataSetChanged();
        }
    }

    /**
     * Resets everything for a new flavour. It clears both lists, the page, the selections, the
     * application's active filters and the listener's filters of both types. It then rebuilds the
     * lists as the constructor does, recording where the flavour's default filter lands. Finally
     * the default filter is made active and the listener is asked to switch to the matching mode.
     */
    public void applyFlavour(HashMap<String, Object> flavour) {

        videoFilters.clear();
        audioFilters.clear();
        pageIndex = 0;

        pendingVideoSelection = selectedVideoPosition = selectedAudioPosition = -1;
        DZDazzleApplication.setActiveVideoFilter(null);
        DZDazzleApplication.setActiveAudioFilter(null);

        listener.onRemoveFilter(0);
        listener.onRemoveFilter(1);

        // The flavour names its default by id, and the catalogue parameters for that id supply the
        // id and type used from here on.
        int defaultFilterId = (int) flavour.get("default_filter_id");
        HashMap<String, Object> defaultFilter = EffectParams.getParams(defaultFilterId);

        // Makes the first pickRandomColor below advance the color position once.
        randomColorPending = true;

        defaultFilterId = (int) defaultFilter.get("FILTER_ID");
        int defaultFilterType = (int) defaultFilter.get("FILTER_TYPE");


        int[] activeVideoFilters;
        if (editMode) {
            activeVideoFilters = (int[]) flavour.get("EDIT_FLAVOUR_VIDEO_FX");
        } else {
            activeVideoFilters = (int[]) flavour.get("LIVE_FLAVOUR_VIDEO_FX");
        }

        int[] activeAudioFilters;
        if (editMode) {
            activeAudioFilters = (int[]) flavour.get("EDIT_FLAVOUR_AUDIO_FX");
        } else {
            activeAudioFilters = (int[]) flavour.get("LIVE_FLAVOUR_AUDIO_FX");
        }


        int position = 0;

        if (activeVideoFilters != null) {
            for (int videoFx : activeVideoFilters) {
                for (HashMap<String, Object> filter : this.allFilters) {
                    if ((int) filter.get("FILTER_ID") == videoFx) {
                        // position counts the tiles added so far, so it is the default filter's
                        // index in the new list.
                        if ((int) filter.get("FILTER_ID") == defaultFilterId) {
                            selectedVideoPosition = position;
                            pickRandomColor(false);
                            notifyItemChanged(selectedVideoPosition);
                        }

                        videoFilters.add(filter);
                        position++;
                        break;
                    }
                }
            }
        }

        // Counting restarts for the audio list.
        position = 0;
        if (activeAudioFilters != null) {

            for (int audioFx : activeAudioFilters) {
                for (HashMap<String, Object> filter : this.allFilters) {
                    if ((int) filter.get("FILTER_ID") == audioFx) {
                        if ((int) filter.get("FILTER_ID") == defaultFilterId) {
                            pickRandomColor(true);
                            selectedAudioPosition = position;
                            notifyItemChanged(selectedAudioPosition);
                        }
                        audioFilters.add(filter);
                        position++;
                        break;
                    }
                }
            }
        }


        // Pads both lists to whole pages, exactly as the constructor does.
        if (videoFilters.size() % columnCount != 0) {
            for (int i = columnCount - (videoFilters.size() % columnCount); i > 0; i--) {
                videoPadded = true;
                videoFilters.add(null);
            }
        }

        if (audioFilters.size() % columnCount != 0) {
            for (int i = columnCount - (audioFilters.size() % columnCount); i > 0; i--) {
                audioPadded = true;
                audioFilters.add(null);
            }
        }

        // Makes the next setMode call for 0 or 1 register as a change, so it swaps to the rebuilt
        // list and recomputes widths and spacings.
        mode = -1;

        // A video default leads to mode 0. An audio default leads to mode 1, except id 100, which
        // still leads to mode 0.
        if (defaultFilterType == 1) {
            DZDazzleApplication.setActiveVideoFilter(defaultFilter);
            listener.changeMode(0);
        } else if (defaultFilterType == 0) {
            DZDazzleApplication.setActiveAudioFilter(defaultFilter);
            if (defaultFilterId == 100) {
                listener.changeMode(0);
            } else {
                listener.changeMode(1);
            }
        }
    }

    /**
     * Adapter-wide flag read by bindItem: premium tiles are dimmed only while it is true. All
     * tiles rebind.
     */
    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        notifyDataSetChanged();
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Every holder comes from createHolder, so the cast holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FilterItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Built on the thread that constructs the adapter, so posted runnables run later on that
     * thread's message loop, not inside the callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Defers the video end action through the handler; the audio callback below does the same.
     */
    @Override
    public void onEndOfVideoInstantAction() {
        handler.post(new VideoEndRunnable(this));
    }

    @Override
    public void onEndOfAudioInstantAction() {
        handler.post(new AudioEndRunnable(this));
    }

    /**
     * Text actions need no work in this adapter.
     */
    @Override
    public void onEndOfTextInstantAction() {

    }
}
