package com.ixverio.maker.creators.tube.fragments;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.DialogUtils;

/**
 * Holds the shared views of a store row and handles taps on them. The root layout's tag points
 * back to this holder, and the tap either buys an individual product or opens the expanded view of
 * a combo product through the fragment.
 */
class StoreSingleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView mTitle;
    public TextView mPrice;
    public View mHolder;
    public ImageView mImage;
    public TextView mDescription;
    public FrameLayout mRootLayout;
    /**
     * Gives the holder access to the fragment's product list and to its purchase and transition
     * methods.
     */
    final DZStoreComboFragment fragment;

    StoreSingleItemHolder(DZStoreComboFragment fragment,View holder) {
        super(holder);
        this.fragment = fragment;
        mTitle = (TextView) holder.findViewById(R.id.store_item_title);
        // Applies the same library typeface to the title, price and description views.
        Typeface typeface = DZDazzleApplication.getLibraryTypeface();
        mPrice = (TextView) holder.findViewById(R.id.store_item_price);
        mHolder = holder.findViewById(R.id.store_item_holder);
        mRootLayout = (FrameLayout) holder.findViewById(R.id.root_layout);
        mImage = (ImageView) holder.findViewById(R.id.store_image);
        mDescription = (TextView) holder.findViewById(R.id.store_item_description);
        mRootLayout.setOnClickListener(this);
        mTitle.setTypeface(typeface);
        mPrice.setTypeface(typeface);
        mDescription.setTypeface(typeface);
    }

    @Override
    public void onClick(View v) {
        // Reads the holder back from the tag that onBindViewHolder set on the root layout.
        StoreSingleItemHolder holder = (StoreSingleItemHolder) v.getTag();

        // A product without linked products is bought directly, but only while the network is
        // available. Otherwise an alert dialog explains that there is no connection.
        if (fragment.mComboStoreProducts.get(holder.getAdapterPosition()).getLinkedProducts() == null) {
            boolean isNetWorkAvail = AppUtils.isNetworkAvailable(fragment.getActivity());
            if (isNetWorkAvail) {
                fragment.purchaseItem(fragment.mComboStoreProducts.get(holder.getAdapterPosition()));
            } else {
                DialogUtils.showAlertDialog(fragment.getActivity(), fragment.getResources().getString(R.string.no_internet_connection),
                        fragment.getResources().getString(R.string.no_internet_connection_des));
            }

        } else {
            // The cast holds because rows with linked products are always created as
            // StoreListHolder.
            fragment.applyFadeInTransition((StoreListHolder) holder);
        }
    }
}
