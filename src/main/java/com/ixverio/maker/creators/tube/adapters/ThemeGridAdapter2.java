/*
 * Fills a grid of theme and filter cells, each sized to a third of the screen width and a seventh
 * of the preview height. getView inflates a cell or reuses one, binds a GridViewHolder, and then
 * picks the cell's badge, its progress indicator and its highlight. Those choices come from
 * ownership, download state and the selection held in the shared cache. The adapter also forwards
 * visible-range changes to rangeListener and preview-size changes to previewListener, and each is
 * skipped when its listener is null.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.customui.DeterminateCircularProgressBar;
import com.ixverio.maker.creators.tube.m.FilterSelectionListener;
import com.ixverio.maker.creators.tube.opengl.LivePreviewScrollableView;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube_framework.model.Theme;

import java.util.HashMap;
import java.util.List;

public class ThemeGridAdapter2 extends MediaListAdapter {

	private static final String TAG = ThemeGridAdapter2.class.getSimpleName();
	/**
	 * Stays -1 until bindItemView sizes the first cell, so getItemHeight returns -1 before any
	 * cell exists.
	 */
	private int itemHeight = -1;
	/**
	 * These initializers read the inherited context, and they run only after super(...) returns,
	 * so the superclass constructor must already have set that field.
	 */
	private float itemMargin = context.getResources()
			.getDimension(R.dimen.live_preview_theme_margin);
	private float horizontalSpacing = context.getResources()
			.getDimension(R.dimen.live_preview_theme_spacing_horizontal);
	private float verticalSpacing = context.getResources()
			.getDimension(R.dimen.live_preview_theme_spacing_vertical);
	private float textSize = context.getResources()
			.getDimension(R.dimen.live_preview_text_size);
	private float innerStrokeWidth = context.getResources()
			.getDimension(R.dimen.recording_download_progress_inner_width);
	private float outerStrokeWidth = context.getResources()
			.getDimension(R.dimen.recording_download_progress_outer_width);
	private int totalHeight = context.getResources().getDimensionPixelSize(
			R.dimen.live_preview_total_height);
	/**
	 * Holds the last value from GridViewHolder.updateDownloadProgress. There is one value for the
	 * whole adapter, which is why getView shows it only for the active download.
	 */
	int downloadProgress = 0;
	/**
	 * While this is null, onPreviewSizeChanged does nothing.
	 */
	PreviewSizeListener previewListener;

	/** Told the camera's preview size. */
	interface PreviewSizeListener {
		void onPreviewSizeChanged(int width, int height);
	}

	public ThemeGridAdapter2(Context context,
			List<HashMap<String, Object>> urlItems,
			FilterSelectionListener listener) {
		super(context, urlItems, listener, 7, 3, false);
	}

	/**
	 * A null drawable, such as a cleared secondary image, is skipped. res is a color resource id,
	 * resolved through context.
	 */
	private void tintDrawable(Drawable drawable, int res) {
		if (drawable == null)
			return;
		DrawableCompat.setTint(drawable, ContextCompat.getColor(context, res));
	}

	/** The live previews drawn behind the cells. */
	public void setLivePreviewView(LivePreviewScrollableView view) {
		setListener(view);
	}

	public void clearVisibleItems() {
		// Passing -1 for both ends tells rangeListener that no rows are visible.
		if (rangeListener != null)
			rangeListener.onItemRangeChanged(-1, -1);
	}

	/** The pixel rows of the grid in sight. */
	public void updateVisibleRange(int top, int bottom) {
		if (rangeListener != null)
			rangeListener.onItemRangeChanged(top, bottom);
	}

	public void onPreviewSizeChanged(int width, int height) {
		if (previewListener != null)
			previewListener.onPreviewSizeChanged(width, height);
	}

	@Override
	protected void bindItemView(View view) {
		@SuppressWarnings("static-access")
		android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) view
				.getLayoutParams();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(displayMetrics);
		// Two outer margins plus two gaps between three columns.
		int totalWidth = (int) (displayMetrics.widthPixels - (itemMargin * 2.0F) - (horizontalSpacing * 2));

		/* Subtract the vertical spacing between rows */
		int totalAdaptedHeight = totalHeight;
		if (AppUtils.isTablet(context)) {
			totalAdaptedHeight = totalHeight
					- (int) (6 * verticalSpacing);
		} else {
			totalAdaptedHeight = totalHeight
					- (int) (6 * verticalSpacing);
		}

		layoutParams.width = totalWidth / 3;
		layoutParams.height = totalAdaptedHeight / 7;

		view.setLayoutParams(layoutParams);
		itemHeight = layoutParams.height;
	}

	/**
	 * Replaces the shared selection without touching any SELECTED flag. getView highlights cells
	 * by comparing ids with this item.
	 */
	public void setSelectedItem(HashMap<String, Object> itemToSet) {
		cache = itemToSet;
		notifyDataSetChanged();
	}

	public int getItemHeight() {
		return itemHeight;
	}

	@Override
	@SuppressWarnings("static-access")
	public View getView(int position, View convertView, final ViewGroup parent) {

		final GridViewHolder holder;
		// A new cell is inflated, wired and styled once; a recycled view keeps its holder, styling
		// and size from that first pass.
		if (convertView == null) {
			// The cast requires the adapter to be built with an Activity context.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.single_theme_grid, null);

			holder = new GridViewHolder(ThemeGridAdapter2.this);
			holder.titleText = (TextView) convertView.findViewById(R.id.grid_text);
			holder.secondaryImage = (ImageView) convertView
					.findViewById(R.id.overlay_image);
			holder.primaryImage = (ImageView) convertView.findViewById(R.id.grid_image);
			holder.container = (FrameLayout) convertView.findViewById(R.id.parent);
			holder.overlayImage = (ImageView) convertView.findViewById(R.id.grid_tick);
			holder.placeholder = convertView
					.findViewById(R.id.live_preview_progress_overlay);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.live_preview_progress_indeterminate);
			holder.progressCircle = (DeterminateCircularProgressBar) convertView
					.findViewById(R.id.live_preview_progress_determinate);
			holder.rootView = convertView
					.findViewById(R.id.live_preview_download_status);


			Typeface typeFace=DZDazzleApplication.getAppTypeface();
			holder.titleText.setTypeface(typeFace);
			holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			holder.titleText
					.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

			holder.progressCircle.setProgressColor(AppUtils.getColor(context,R.color.app_accent_pink));
			holder.progressCircle.setInnerStrokeWidth(innerStrokeWidth);
			holder.progressCircle.setOuterStrokeWidth(outerStrokeWidth);

			// Sizing happens only when a cell is created; every later bind reuses it.
			bindItemView(convertView.findViewById(R.id.parent));
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		final HashMap<String, Object> urlItem = items.get(position);
		// Holders are recycled across positions, so data and position are reassigned on every
		// bind.
		holder.data = urlItem;

		if (urlItem.containsKey("overlay_image")) {
			// Flavour 404 gets a fixed icon in place of its overlay_image. Without an
			// overlay_image key, the image is cleared.
			if(urlItem.containsKey("FLAVOUR_ID") &&
					(int) urlItem.get("FLAVOUR_ID")==404){
				holder.secondaryImage.setImageResource(R.drawable.audioicon_themes_normal_record);
			}else{
				// The overlay_image value must be an Integer drawable resource id.
				holder.secondaryImage.setImageResource((int)urlItem.get(
						"overlay_image"));
			}

		} else {
			holder.secondaryImage.setImageDrawable(null);
		}

		holder.position = position;
		int flavourID;
		boolean needsDownload = false;
		boolean isOwned = false;
		// For a theme, the cell needs a badge when it is an on-demand theme that is not
		// downloaded, or when it is not owned.
		if (urlItem.containsKey("FLAVOUR_ID")) {
			flavourID = (int) urlItem.get("FLAVOUR_ID");
			if (urlItem.containsKey("RESOURCE_IS_ON_DEMAND")
					&& ((boolean) urlItem
							.get("RESOURCE_IS_ON_DEMAND")) == true) {
				Theme flavour = loader
						.themeFromCode(flavourID);

				if (!imageFetcher.isThemeDownloaded(flavour)) {
					needsDownload = true;
				}

			}

			// Ownership of 405 comes from a stored preference flag that defaults to false; every
			// other theme is checked through GateKeepClass.
			if(405==flavourID){
				SharedPreferences prefs = AppUtils.getPreferences(context.getApplicationContext());
				isOwned = prefs.getBoolean("hiphopstatus", false);
			}else{
				isOwned = GateKeepClass.getInstance(context)
						.isThemeOwned(flavourID);
			}



			if (!isOwned)
				needsDownload = true;

		} else {
			// An item without FLAVOUR_ID must carry an int FILTER_VIDEO_EFFECT, or the unboxing
			// throws.
			int filterID = (int) urlItem.get("FILTER_VIDEO_EFFECT");
			isOwned = GateKeepClass.getInstance(context)
					.isFilterOwned(filterID);

			// For filters, flavourID holds the filter id, so the download checks below use that
			// id.
			flavourID = filterID;

			if (!isOwned)
				needsDownload = true;

		}

		// A cell that is not owned shows a purchase icon, with its own icon for 405. One that is
		// owned but not downloaded shows the download icon, and any other cell hides the badge.
		if (needsDownload) {
			if (!isOwned) {

				if(urlItem.containsKey("FLAVOUR_ID")&&(int) urlItem.get("FLAVOUR_ID")==
						405 ){
					holder.rootView.setBackgroundResource(R.drawable.icon_facebook_purchase);
				}else{
					holder.rootView.setBackgroundResource(R.drawable.icon_purchase_record_theme);
				}
			} else {
				holder.rootView.setBackgroundResource(R.drawable.icon_download_record_theme);
			}
			holder.rootView.setVisibility(View.VISIBLE);
		} else {
			holder.rootView.setVisibility(View.GONE);
		}

		if (listener.isDownloading(flavourID)) {
			holder.placeholder.setVisibility(View.VISIBLE);
			// Because downloadProgress is shared, only the active download shows the determinate
			// circle; every other cell that is downloading shows the indeterminate bar.
			if (downloadProgress > 0
					&& listener.isActiveDownload(flavourID)) {
				holder.progressBar.setVisibility(View.GONE);
				holder.progressCircle.setProgress(downloadProgress);
				holder.progressCircle.setVisibility(View.VISIBLE);
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressCircle.setVisibility(View.GONE);
			}
		} else {
			holder.placeholder.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressCircle.setVisibility(View.GONE);
		}

		// A cell is highlighted only when it is the same kind as the selection and its id matches.
		// Example: if cache holds FLAVOUR_ID 3, theme 3 is highlighted, other themes are plain,
		// and every filter falls to the final else. With nothing selected, theme 0 is highlighted.
		boolean hasSelectedFlavour = (cache != null && cache
				.containsKey("FLAVOUR_ID"));
		boolean hasSelectedFilter = (cache != null && !cache
				.containsKey("FLAVOUR_ID"));
		boolean hasCurrentFlavour = urlItem.containsKey("FLAVOUR_ID");
		boolean hasCurrentFilter = !urlItem.containsKey("FLAVOUR_ID");
		if ((hasSelectedFlavour && hasCurrentFlavour)
				|| (hasSelectedFilter && hasCurrentFilter)) {
			// two themes/filters
			if ((hasCurrentFlavour && ((int) urlItem
					.get("FLAVOUR_ID") == (int) cache
					.get("FLAVOUR_ID")))
					|| (hasCurrentFilter && ((int) urlItem
							.get("FILTER_VIDEO_EFFECT") == (int) cache
							.get("FILTER_VIDEO_EFFECT")))) {

				holder.container
						.setBackgroundResource(R.drawable.app_accent_border);
				holder.titleText.setTextColor(AppUtils.getColor(context,
						R.color.app_accent_pink));
				// The tint runs after the secondary image was set above, so it colours the
				// drawable bound for this item.
				tintDrawable(holder.secondaryImage.getDrawable(),
						R.color.app_accent_pink);
				holder.overlayImage.setVisibility(View.VISIBLE);
			} else {
				holder.titleText.setTextColor(AppUtils.getColor(context,
						R.color.color_white));
				holder.container.setBackground(null);
				;
				holder.overlayImage.setVisibility(View.GONE);
				tintDrawable(holder.secondaryImage.getDrawable(),
						R.color.color_white);
			}
		} else if (!hasSelectedFilter && !hasSelectedFlavour
				&& hasCurrentFlavour
				&& (int) urlItem.get("FLAVOUR_ID") == 0) {
			// nothing selected: highlight the default theme
			holder.container
					.setBackgroundResource(R.drawable.app_accent_border);
			holder.titleText.setTextColor(AppUtils.getColor(context,
					R.color.app_accent_pink));
			tintDrawable(holder.secondaryImage.getDrawable(),
					R.color.app_accent_pink);
			holder.overlayImage.setVisibility(View.VISIBLE);
		} else {
			holder.container.setBackground(null);
			holder.overlayImage.setVisibility(View.GONE);
			holder.titleText.setTextColor(AppUtils.getColor(context, R.color.color_white));
			tintDrawable(holder.secondaryImage.getDrawable(),
					R.color.color_white);
		}

		// The holder is set again on every bind, so a tap acts on the item this cell currently
		// shows.
		convertView.setOnClickListener(holder);
		// Every item, filters included, needs FLAVOUR_NAME, since toString is called on it
		// directly.
		holder.titleText.setText(urlItem.get("FLAVOUR_NAME")
				.toString());
		holder.overlayImage.setVisibility(View.INVISIBLE);
		rotateViews(holder.titleText, holder.overlayImage,
                holder.secondaryImage,holder.rootView);
		return convertView;
	}

}
