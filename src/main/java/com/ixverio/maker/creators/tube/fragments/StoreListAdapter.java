/*
 * Binds the fragment's mComboStoreProducts to rows in a RecyclerView. A product that has linked
 * products gets the combo layout and a StoreListHolder, and any other product gets the individual
 * layout and a plain StoreSingleItemHolder. Row images come from ThumbnailManager. A missing image
 * falls back to a solid colour, and each finished thumbnail refreshes the whole list. The adapter
 * reads the fragment's list directly and keeps no copy of it, so the fragment must call
 * notifyDataSetChanged after changing that list.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.timeline.ThumbnailListener;
import com.ixverio.maker.creators.tube.timeline.ThumbnailManager;

class StoreListAdapter extends RecyclerView.Adapter<StoreSingleItemHolder> implements ThumbnailListener {
    private static final int VIEW_TYPE_COMBO = 1;
    private static final int VIEW_TYPE_INDIVIDUAL = 0;
    ThumbnailManager mManager;
    Animation animationFadeOut;
    final DZStoreComboFragment fragment;

    public StoreListAdapter(DZStoreComboFragment fragment) {
        this.fragment = fragment;
        animationFadeOut = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fade_in);
        mManager = new ThumbnailManager(this);
    }

    @Override
    public int getItemCount() {
        // The list is created in the fragment's onCreateView, which runs before this adapter
        // exists, so it is never null here.
        return fragment.mComboStoreProducts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is decided by whether the linked products are null. onBindViewHolder
        // applies the same test, which is why its cast to StoreListHolder matches the holder that
        // was created.
        if (fragment.mComboStoreProducts.get(position).getLinkedProducts() != null) {
            return VIEW_TYPE_COMBO;
        }
        return VIEW_TYPE_INDIVIDUAL;
    }

    @Override
    public void onBindViewHolder(StoreSingleItemHolder viewHolder, int position) {
        // Undoes the GONE that applyFadeInTransition sets, so a recycled holder that last faded
        // out is shown again.
        viewHolder.mHolder.setVisibility(View.VISIBLE);
        // The tag lets the shared click listener find this holder from the clicked root view.
        viewHolder.mRootLayout.setTag(viewHolder);
        StoreProduct product = fragment.mComboStoreProducts.get(position);
        if (fragment.mComboStoreProducts.get(position).getLinkedProducts() != null) {
            StoreListHolder holder = (StoreListHolder) viewHolder;
            // The days-left calendar appears only for a trial pack that has been purchased.
            // Otherwise it is hidden, so recycled rows do not show an old count.
            if (product.isTrialPack() && product.mIsPurchased) {
                holder.mCalander.setVisibility(View.VISIBLE);
                holder.mDaysLeft.setText(product.getDaysLeft() + "");
            } else {
                holder.mCalander.setVisibility(View.GONE);
            }
        }
        viewHolder.mTitle.setText(product.getProductName());
        String description = "";
        if (product.getProductInfo() != null) {
            description = product.getProductInfo();
        }
        viewHolder.mDescription.setText(description);
        // Shows the price for an unpurchased product that has one. A purchased product shows the
        // purchase_text string. An unpurchased product with a null price shows purchase_no_net.
        if (!product.mIsPurchased && product.getPrice() != null) {
            viewHolder.mPrice.setText(product.getPrice());
        } else if (product.mIsPurchased) {
            viewHolder.mPrice.setText(fragment.getResources().getString(R.string.purchase_text));
        } else {
            viewHolder.mPrice.setText(fragment.getResources().getString(R.string.purchase_no_net));

        }
        Bitmap b;
        if (fragment.mComboStoreProducts.get(position).getImageName() != null) {
            // The request may return null, for example before the image is ready. In that case the
            // colour branch below fills the row, and onThumbnailReceived later rebinds the whole
            // list.
            b = mManager.requestThumbnail(AppUtils.getImagePath
                    (fragment.mComboStoreProducts.get(position).getImageName(), fragment.getActivity()));
        } else {
            b = null;
        }
        if (b != null) {
            viewHolder.mImage.setImageBitmap(b);
            viewHolder.mRootLayout.setBackgroundColor(AppUtils.getColor(fragment.getActivity(), R.color.transparent));
        } else {
            String col = fragment.mComboStoreProducts.get(position).getColorCode();
            if (col == null) {
                // Used when the product has neither a usable thumbnail nor a colour code, because
                // Color.parseColor cannot accept null.
                col = "#456789";
            }

            // Clears any bitmap left from a recycled row before it paints the colour.
            viewHolder.mImage.setImageBitmap(null);
            viewHolder.mImage.setBackgroundColor(Color.parseColor(col));
            viewHolder.mRootLayout.setBackgroundColor(Color.parseColor(col));
        }
        // The description is shown only on combo rows and hidden on individual rows.
        if (fragment.mComboStoreProducts.get(position).getLinkedProducts() != null) {
            viewHolder.mDescription.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mDescription.setVisibility(View.GONE);
        }
    }

    @Override
    public StoreSingleItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        StoreSingleItemHolder mListItemHolder=null;
        // select a view based on requested viewtype
        if (viewType == VIEW_TYPE_INDIVIDUAL) {
            View mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_menu_item_individual, viewGroup, false);
            mListItemHolder = new StoreSingleItemHolder(fragment,mView);
        } else {
            View vi = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_list_item, viewGroup, false);
            mListItemHolder = new StoreListHolder(fragment,vi);
        }
        return mListItemHolder;
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String key) {
        // Refreshes every row rather than only the row that matches the key, because the key is
        // not mapped back to a position.
        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(StoreSingleItemHolder holder) {
        // Stops any fade that applyFadeInTransition started on a row that is scrolling off screen.
        holder.mHolder.clearAnimation();
    }
}
