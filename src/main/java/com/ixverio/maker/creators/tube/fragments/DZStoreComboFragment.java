/*
 * Shows a list of store products whose type equals "combined" and handles their purchase and
 * restore events. The fragment builds its product list once in onCreateView and hands itself to
 * StoreListAdapter, whose holders call back into purchaseItem or applyFadeInTransition when a row
 * is tapped. In onResume it registers itself with GateKeepClass to receive store callbacks, and
 * every purchase, consume or fetch result triggers a list refresh. A combo row first fades out and
 * then opens DZStoreExpandedActivity with a shared-element transition.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.InApp.store.StoreHelper;
import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.analytics.AnalyticsTracker;
import com.ixverio.maker.creators.tube.activity.DZStoreExpandedActivity;

import java.util.ArrayList;

public  class DZStoreComboFragment extends Fragment implements StoreHelper.IUIStoreCallback {

    private static final String TAG = DZStoreComboFragment.class.getSimpleName();
    private static final boolean VERBOSE = true;
    /**
     * Package-private so that StoreListAdapter and the holders can reach the fragment's list
     * directly through their fragment reference.
     */
    StoreListAdapter mAdapter;
    ArrayList<StoreProduct> mComboStoreProducts;
    /**
     * Holds the hosting context cast in onAttach and is used to report a finished store info
     * fetch.
     */
    private IOnRestorePurchaseComplete mOnRestoreCompleteCallback;
    /**
     * Records the product of the most recent purchaseItem call, so that a failure callback can
     * report which product failed.
     */
    private StoreProduct mActiveProduct;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_list, container, false);
        RecyclerView mListView = (RecyclerView) rootView.findViewById(R.id.store_list);
        // The product list can be null, and in that case the filter below is skipped and the list
        // stays empty.
        ArrayList<StoreProduct> storeProducts = GateKeepClass.getInstance(getActivity()).getProductList();
        mComboStoreProducts = new ArrayList<>();
        if (storeProducts != null) {
            for (StoreProduct product : storeProducts) {
                // The null check on the type comes first, so products that have no type are left
                // out instead of failing the comparison.
                if (product.getProductType() != null && product.getProductType().equals("combined")) {
                    mComboStoreProducts.add(product);
                }
            }
        }

        mAdapter = new StoreListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // The cast fails with ClassCastException when the host does not implement
        // IOnRestorePurchaseComplete, so every hosting activity has to implement it.
        mOnRestoreCompleteCallback = (IOnRestorePurchaseComplete) context;
        super.onAttach(context);
    }

    @Override
    public void onConsumed(StoreProduct item) {
        refreshAdapter();
    }

    @Override
    public void onError(StoreProduct item) {

    }

    @Override
    public void onFailed(StoreProduct item, int code) {
        // Only code -1005 is handled. It logs the failure against mActiveProduct and clears it,
        // which relies on purchaseItem having set that field beforehand.
        if (code == -1005) {
            AnalyticsTracker.getInstance(getActivity()).trackPurchaseFailed(null, null, null,
                    mActiveProduct.getProductName(), mActiveProduct.getPrice());
            mActiveProduct = null;
        }
    }

    @Override
    public void onPurchase(StoreProduct item) {
        refreshAdapter();
    }

    @Override
    public void onResume() {
        if (VERBOSE) {
            Log.w(TAG, "onResume: ");
        }
        // Registers itself again on every resume, because startExpandActivity disposes the store
        // helper before another screen opens.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        refreshAdapter();
        super.onResume();
    }

    @Override
    public void onStart() {
        if (VERBOSE) {
            Log.e(TAG, "on start is called");
        }
        super.onStart();
    }

    @Override
    public void onStoreInfoFetchComplete(boolean hasError) {
        // The refresh runs only when a restore callback is present. The hasError flag is not read,
        // so failed fetches take the same path.
        if (mOnRestoreCompleteCallback != null) {
            mOnRestoreCompleteCallback.onRestore();
            refreshAdapter();
        }
    }

    /**
     * Plays R.anim.fade_out on the row's inner holder view. Only after that animation ends does it
     * hide the view and launch the expanded activity, so the launch waits for the animation to
     * finish.
     */
    final void applyFadeInTransition(final StoreListHolder holder) {
        Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The row stays GONE after this. StoreListAdapter.onBindViewHolder sets it back to
                // VISIBLE when the row is bound again.
                holder.mHolder.setVisibility(View.GONE);
                startExpandActivity(holder);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.mHolder.startAnimation(mAnimation);
    }

    /**
     * Saves the product before it starts the purchase so that onFailed can name it later.
     */
    final void purchaseItem(StoreProduct product) {
        mActiveProduct = product;
        GateKeepClass.getInstance(getActivity()).purchaseProduct(product);
    }

    /**
     * Store callbacks may arrive on another thread, so the notify is posted to the UI thread. If
     * the fragment is detached, getActivity returns null and nothing is done.
     */
    private void refreshAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Looks up the product at the holder's current adapter position, disposes the store helper,
     * and passes the product's image name, colour code and the product itself as extras.
     */
    final void startExpandActivity(StoreListHolder holder) {
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        Intent expand = new Intent(getContext(), DZStoreExpandedActivity.class);
        expand.putExtra("Bitmap", mComboStoreProducts.get(holder.getAdapterPosition()).getImageName());
        expand.putExtra("Color", mComboStoreProducts.get(holder.getAdapterPosition()).getColorCode());
        expand.putExtra("EXPAND_PRODUCT", mComboStoreProducts.get(holder.getAdapterPosition()));

        // Scene transitions exist only from API 21 onward. On older devices the activity starts
        // without the shared-element animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.mRootLayout.setTransitionName("TemporaryTest");
            String transitionName = "TemporaryTest";
            Pair<View, String> pair = Pair.create((View) holder.mRootLayout, transitionName);
            ActivityOptionsCompat activityOptionsCompat =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair);
            startActivity(expand, activityOptionsCompat.toBundle());
        } else {
            startActivity(expand);
        }
    }

    public interface IOnRestorePurchaseComplete {
        void onRestore();
    }
}
