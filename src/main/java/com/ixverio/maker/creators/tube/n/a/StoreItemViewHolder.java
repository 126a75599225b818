/*
 * ViewHolder for one row of the store menu. It binds the image, title, description and price views
 * and turns a row tap into a purchase. It reads the product list, category type and name from the
 * owning StoreMenuFragment. A tap first checks the network, then logs a category-specific
 * analytics event, records the product as the fragment's selectedProduct and starts the purchase
 * through GateKeepClass. The purchase result comes back through the fragment's store callbacks,
 * which use selectedProduct.
 */
package com.ixverio.maker.creators.tube.n.a;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.analytics.AnalyticsTracker;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.DialogUtils;

class StoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final StoreMenuFragment fragment;
    ImageView imageView;
    TextView titleView;
    TextView descriptionView;
    TextView priceView;
    View holderView;

    /**
     * The fragment must be attached when rows are created, because getActivity is dereferenced to
     * load the frame drawable. All three text views share the library typeface.
     */
    StoreItemViewHolder(StoreMenuFragment fragment, View itemView) {

        super(itemView);
        this.fragment = fragment;
        imageView = (ImageView) itemView.findViewById(R.id.store_image);
        titleView = (TextView) itemView.findViewById(R.id.store_item_title);

        ImageView frameView = (ImageView) itemView.findViewById(R.id.frame_image);

        frameView.setImageDrawable(AppUtils.getDrawable(fragment.getActivity(), R.drawable.store_menu_fragment_drawable, fragment.getActivity().getResources()));

        titleView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        descriptionView = (TextView) itemView.findViewById(R.id.store_item_description);
        descriptionView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        priceView = (TextView) itemView.findViewById(R.id.store_item_price);
        priceView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        holderView = itemView.findViewById(R.id.store_item_holder);
        // Only the inner holder view is clickable, not the whole itemView.
        holderView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // getAdapterPosition indexes directly into fragment.products, so the row must still be
        // bound to a valid position in that list.
        StoreProduct product = this.fragment.products.get(getAdapterPosition());

        Log.v(StoreMenuFragment.TAG, "onClick:" + product);

        // With no network, an alert is shown and no analytics event or purchase is started.
        if (!AppUtils.isNetworkAvailable(fragment.getActivity())) {

            DialogUtils.showAlertDialog(fragment.getActivity(),
                    fragment.getResources().getString(R.string.no_internet_connection),
                    fragment.getResources().getString(R.string.no_internet_connection_des));

        } else {

            // The category type decides which argument slot of trackPurchaseClicked gets
            // categoryName: "theme" goes first, "Effect" second, "music" third, and "water_mark"
            // none. Matching is case-sensitive. Any other type skips tracking but still proceeds
            // to the purchase.
            switch (fragment.categoryType) {

                case "theme": {
                    AnalyticsTracker.getInstance(fragment.getContext()).trackPurchaseClicked(fragment.categoryName, null, null, product.getProductName(), product.getPrice());
                    break;
                }


                case "music":
                    AnalyticsTracker.getInstance(fragment.getContext()).trackPurchaseClicked(null, null, fragment.categoryName, product.getProductName(), product.getPrice());
                    break;

                case "Effect":
                    AnalyticsTracker.getInstance(fragment.getContext()).trackPurchaseClicked(null, fragment.categoryName, null, product.getProductName(), product.getPrice());
                    break;

                case "water_mark":
                    AnalyticsTracker.getInstance(fragment.getContext()).trackPurchaseClicked(null, null, null, product.getProductName(), product.getPrice());
                    break;


            }

            // This is stored before the purchase starts so that StoreMenuFragment.onFailed can
            // report which product failed.
            this.fragment.selectedProduct = product;
            GateKeepClass.getInstance(fragment.getActivity()).purchaseProduct(product);
        }


    }
}
