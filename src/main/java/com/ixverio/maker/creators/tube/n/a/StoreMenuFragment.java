/*
 * Fragment that shows in-app store products for one purchase id and relays purchase results to an
 * optional outer IUIStoreCallback. onCreateView reads its arguments and pixel sizes. It then
 * registers itself with GateKeepClass and asks it to fetch product info. onStoreInfoFetchComplete
 * loads the product list and builds the adapter whatever the outcome. Row taps in
 * StoreItemViewHolder start purchases and set selectedProduct, which onFailed uses for analytics.
 * onDestroyView disposes the store helper.
 */
package com.ixverio.maker.creators.tube.n.a;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.InApp.store.GateKeeper;
import com.ixverio.maker.creators.tube.InApp.store.StoreHelper;
import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.analytics.AnalyticsTracker;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

import java.util.ArrayList;

public class StoreMenuFragment extends Fragment implements StoreHelper.IUIStoreCallback {

    static final String TAG = StoreMenuFragment.class.getSimpleName();

    /**
     * Starts empty and is replaced wholesale in loadProducts; the adapter and view holders read it
     * directly.
     */
    ArrayList<StoreProduct> products = new ArrayList<>();

    /**
     * Pixel sizes filled in by onCreateView and read by StoreMenuAdapter.bindItem.
     */
    int individualHeight;
    int comboHeight;
    int itemMargin;
    int halfMargin;
    /**
     * Taken from the CATEGORY_TYPE and CATEGORY_NAME arguments; they select the analytics slot in
     * StoreItemViewHolder and onFailed.
     */
    String categoryType;
    String categoryName;

    RecyclerView recyclerView;
    /**
     * Set by StoreItemViewHolder just before a purchase starts; cleared after a tracked failure.
     */
    StoreProduct selectedProduct;
    private int purchaseId;
    private StoreMenuAdapter adapter;
    /**
     * Optional outer receiver to which purchase and consume events are forwarded after the list is
     * refreshed.
     */
    private StoreHelper.IUIStoreCallback callback;
    private ProgressBar progressBar;

    public StoreMenuFragment() {
    }


    /**
     * Registers this fragment as the helper callback again and replaces products with those for
     * purchaseId. It creates a new layout manager and adapter on every call, so recyclerView must
     * already be set.
     */
    private void loadProducts() {
        final GateKeeper gateKeeper = GateKeepClass.getInstance(getActivity());
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);

        products = gateKeeper.getProductsForIdentifier(purchaseId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StoreMenuAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * getArguments must be non-null here, as in onCreateView.
     */
    private void readArguments() {

        categoryType = getArguments().getString("CATEGORY_TYPE");
        Log.e(TAG, "validateArguments: " + categoryType);

        categoryName = getArguments().getString("CATEGORY_NAME");
        Log.e(TAG, "validateArguments: " + categoryName);

    }

    /**
     * The callback is registered before setup and fetch so that onStoreInfoFetchComplete reaches
     * this fragment.
     */
    private void setUpStore() {

        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();


    }

    /**
     * Requires an attached fragment; getActivity is not null-checked here, unlike in
     * CancelClickListener.
     */
    public void dismissFragment() {

        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    public void setPurchaseCallback(StoreHelper.IUIStoreCallback callback) {
        this.callback = callback;
    }

    /**
     * The list is refreshed first, then the outer callback, if any, is told.
     */
    @Override
    public void onConsumed(StoreProduct product) {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (callback != null)
            callback.onConsumed(product);

    }

    /**
     * The order matters: purchaseId, the arguments and recyclerView are set before setUpStore,
     * because fetch completion calls loadProducts, which uses them. getDimension returns pixels,
     * so with a 15px margin, itemMargin is 15 and halfMargin is 7 (truncated).
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_store_menu, container, false);
        final float density = getResources().getDimension(R.dimen.store_menu_item_margin);
        individualHeight = (int) getResources().getDimension(R.dimen.store_menu_item_individual_height);
        comboHeight = (int) getResources().getDimension(R.dimen.store_menu_item_combo_height);
        itemMargin = (int) density;
        halfMargin = (int) (density / 2);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        purchaseId = getArguments().getInt("PURCHASE_ID");
        Log.v(TAG, "onCreateView:" + purchaseId);
        readArguments();
        recyclerView = (RecyclerView) view.findViewById(R.id.store_menu_list);
        setUpStore();

        Button cancelButton = (Button) view.findViewById(R.id.store_menu_cancel);
        cancelButton.setTypeface(DZDazzleApplication.getLibraryTypeface());

        final CancelClickListener cancelClickListener = new CancelClickListener(this);
        cancelButton.setOnClickListener(cancelClickListener);
        // A tap on the root view outside the rows also dismisses the fragment; row taps are
        // handled by their holders.
        view.setOnClickListener(cancelClickListener);
        return view;
    }


    @Override
    public void onDestroyView() {
        // Releases the store helper that setUpStore created, before the view is torn down.
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        super.onDestroyView();
    }

    /**
     * Errors reported here are ignored.
     */
    @Override
    public void onError(StoreProduct product) {

    }

    @Override
    public void onFailed(StoreProduct product, int errorCode) {

        Log.e(TAG, "product purchase failed");


        // Only errorCode -1005 produces failure analytics; any other code is just logged.
        // selectedProduct must be non-null in this branch.
        if (errorCode == -1005) {


            // Uses the same slot mapping as StoreItemViewHolder.onClick: "theme" first, "Effect"
            // second, "music" third, "water_mark" none.
            switch (categoryType) {

                case "music":
                    AnalyticsTracker.getInstance(getContext()).trackPurchaseFailed(null, null, categoryName, selectedProduct.getProductName(), selectedProduct.getPrice());
                    break;

                case "Effect":
                    AnalyticsTracker.getInstance(getContext()).trackPurchaseFailed(null, categoryName, null, selectedProduct.getProductName(), selectedProduct.getPrice());
                    break;

                case "water_mark":
                    AnalyticsTracker.getInstance(getContext()).trackPurchaseFailed(null, null, null, selectedProduct.getProductName(), selectedProduct.getPrice());

                    break;

                case "theme":
                    AnalyticsTracker.getInstance(getContext()).trackPurchaseFailed(categoryName, null, null, selectedProduct.getProductName(), selectedProduct.getPrice());

                    break;

            }
            // Cleared after reporting so the next purchase sets it again.
            selectedProduct = null;

        }


    }

    /**
     * The rebind lets purchased rows switch to the purchase_text label; the outer callback is
     * notified afterwards.
     */
    @Override
    public void onPurchase(StoreProduct product) {

        Log.e(TAG, "on product purchase complete " );

        Log.e(TAG, "on product purchase complete " );
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (callback != null)
            callback.onPurchase(product);
    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {

        Log.w(TAG, "onStoreInfoFetchComplete: " + success);

        // Both outcomes load the products, so the list still appears after a failed fetch. Rows
        // whose price is null then show the purchase_no_net text.
        if (success) {
            loadProducts();
        } else {

            loadProducts();
        }
        // The progress bar is hidden after either outcome.
        progressBar.setVisibility(View.GONE);
    }
}
