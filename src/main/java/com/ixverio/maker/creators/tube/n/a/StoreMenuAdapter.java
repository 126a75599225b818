/*
 * Populates the store menu RecyclerView from the owning StoreMenuFragment's product list. Each row
 * is either an individual product or a combo, depending on whether the product has linked
 * products. bindItem sets per-row margins and height from the fragment's pixel sizes, fills in
 * text and price state, and shows either a thumbnail or a solid colour. Thumbnails load through a
 * ThumbnailManager; when one arrives, the whole list is rebound.
 */
package com.ixverio.maker.creators.tube.n.a;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.timeline.ThumbnailListener;
import com.ixverio.maker.creators.tube.timeline.ThumbnailManager;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.util.Locale;

class StoreMenuAdapter extends RecyclerView.Adapter implements ThumbnailListener {

    /**
     * This adapter is the loader's listener, so finished thumbnails come back through
     * onThumbnailReceived.
     */
    private ThumbnailManager loader = new ThumbnailManager(this);
    final StoreMenuFragment fragment;

    public StoreMenuAdapter(StoreMenuFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * View type 0 uses the individual layout; type 1, a product with linked products, uses the
     * list-item layout. Both share StoreItemViewHolder, so both layouts must contain the same view
     * ids.
     */
    @Override
    public StoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_menu_item_individual, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false);
        }

        return new StoreItemViewHolder(fragment, view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((StoreItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return fragment.products.size();
    }

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String path) {
        // Rebinding every row makes bindItem request each thumbnail again so the new bitmap can be
        // shown.
        notifyDataSetChanged();
    }

    /**
     * Margin example with itemMargin 16 and halfMargin 8: row 0 gets 16 top and 8 bottom, middle
     * rows get 8 and 8, and the last row gets 8 and 16. A one-item list takes the position-0
     * branch, so 16 and 8. The height includes both margins, e.g. 16 + individualHeight 200 + 8 =
     * 224.
     */
    public void bindItem(StoreItemViewHolder holder, int position) {

        StoreProduct product = fragment.products.get(position);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        int topMargin = fragment.halfMargin;
        int bottomMargin = fragment.halfMargin;

        if (position == 0) {
            topMargin = fragment.itemMargin;
            bottomMargin = fragment.halfMargin;
        } else if (position == fragment.products.size() - 1) {
            topMargin = fragment.halfMargin;
            bottomMargin = fragment.itemMargin;
        }

        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;

        if (getItemViewType(position) == 0) {
            params.height = topMargin + fragment.individualHeight + bottomMargin;
        } else {
            params.height = topMargin + fragment.comboHeight + bottomMargin;
        }

        holder.itemView.setLayoutParams(params);
        holder.titleView.setText(product.getProductName());

        // Falls back to a fixed placeholder when the product has no info text.
        String tmpDesc;
        if (product.getProductInfo() != null) {
            tmpDesc = product.getProductInfo();
        } else {
            tmpDesc = "Category Placeholder";
        }
        holder.descriptionView.setText(tmpDesc);

        // Unpurchased with a known price shows the price with a leading space. Purchased shows
        // purchase_text. Unpurchased with a null price shows purchase_no_net.
        if (!fragment.products.get(position).mIsPurchased && fragment.products.get(position).getPrice() != null) {

            holder.priceView.setText(String.format(Locale.getDefault(), " " + product.getPrice()));

        } else if (fragment.products.get(position).mIsPurchased) {

            String tmPurchaseText = fragment.getResources().getString(R.string.purchase_text);
            holder.priceView.setText(tmPurchaseText);
        } else {

            String tmPurchaseText = fragment.getResources().getString(R.string.purchase_no_net);
            holder.priceView.setText(tmPurchaseText);

        }

        String imageName = product.getImageName();

        Bitmap bitmap = null;

        // With no image name, no thumbnail is requested and the colour fallback below is used.
        if (imageName != null) {
            bitmap = loader.requestThumbnail(AppUtils.getImagePath(imageName, fragment.getActivity()));
        }

        // A bitmap is shown only if the loader has one ready now; otherwise the row shows a colour
        // until onThumbnailReceived triggers a rebind.
        if (bitmap != null) {

            holder.imageView.setImageBitmap(bitmap);
            holder.holderView.setBackgroundColor(fragment.getResources().getColor(R.color.transparent));
        } else {

            String colorCode = this.fragment.products.get(position).getColorCode();

            // Default colour when the product has none. Color.parseColor throws
            // IllegalArgumentException for a malformed code.
            if (colorCode == null)
                colorCode = "#456789";

            // Clearing the bitmap stops a recycled holder from still showing the previous
            // product's image.
            holder.imageView.setImageBitmap(null);
            holder.imageView.setBackgroundColor(Color.parseColor(colorCode));
            holder.holderView.setBackgroundColor(Color.parseColor(colorCode));

        }

    }

    @Override
    public int getItemViewType(int position) {

        // Any non-null linked-products value makes the row a combo (type 1), even an empty one.
        if (fragment.products.get(position).getLinkedProducts() != null)
            return 1;
        else
            return 0;
    }

}
