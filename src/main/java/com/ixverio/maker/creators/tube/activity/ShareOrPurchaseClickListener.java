/*
 * Handles a tap on the purchase call-to-action, whose tag holds a HashMap describing a locked
 * flavour or filter. Flavour 405 opens a Facebook Open Graph share dialog, or a no-internet alert
 * when the network is down. Every other tag opens the store fragment in mStoreHolder with a
 * purchase id, category name and type, and logs an analytics event. An untagged button does
 * nothing.
 */
package com.ixverio.maker.creators.tube.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.analytics.AnalyticsTracker;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.DialogUtils;

import java.util.HashMap;

class ShareOrPurchaseClickListener implements View.OnClickListener {
    final DZVideoEditingActivity activity;

    ShareOrPurchaseClickListener(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.mPurchaseCTA.getTag() != null) {
            // Precondition: ids in the tag are Integer values, and the name entry read later
            // (FLAVOUR_NAME or FILTER_NAME) must be present, or the casts and toString calls below
            // throw.
            HashMap<String, Object> map = (HashMap) this.activity.mPurchaseCTA.getTag();
            // Flavour 405 is shared on Facebook instead of being purchased
            if (map.containsKey("FLAVOUR_ID") && ((Integer) map.get("FLAVOUR_ID")).intValue() == 405) {
                if (!AppUtils.isNetworkAvailable(this.activity.getBaseContext())) {
                    DialogUtils.showAlertDialog(this.activity, this.activity.getResources().getString(R.string.no_internet_connection), this.activity.getResources().getString(R.string.no_internet_connection_des));
                } else if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // Builds an Open Graph book object with a fixed title, description, image and
                    // URL. The books.reads action wraps it under the book property, which the
                    // content then uses as its preview.
                    ShareOpenGraphObject object = new ShareOpenGraphObject.Builder().putString("og:type", "books.book").putString("og:url", "https://links.example/YOUR_APP_LINK_ID").putString("og:title", "ClipStudio").putString("og:description", "Create & Watch Cool Videos!").putString("og:image", "http://cdn.example/clipstudio-explore/facebookimage_promotion.jpg").putString("books:isbn", "books:isbn").build();
                    ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType("books.reads").putObject("book", object).build();
                    ShareDialog.show(this.activity, new ShareOpenGraphContent.Builder().setPreviewPropertyName("book").setContentUrl(Uri.parse("https://share.example/YOUR_APP_LINK_ID")).setAction(action).build());
                }
            } else {
                FragmentTransaction mFragmentTransaction;
                int iapId = 0;
                Bundle args_store = new Bundle();
                // A flavour tag buys the flavour itself, except flavour 400, whose purchase id
                // comes from FILTER_VIDEO_EFFECT. For example, flavour 400 with effect 12 gives
                // iapId 12, while flavour 7 gives 7.
                if (map.containsKey("FLAVOUR_ID")) {
                    if (((Integer) map.get("FLAVOUR_ID")).intValue() == 400) {
                        iapId = ((Integer) map.get("FILTER_VIDEO_EFFECT")).intValue();
                    } else {
                        iapId = ((Integer) map.get("FLAVOUR_ID")).intValue();
                    }
                    args_store.putString("CATEGORY_NAME", map.get("FLAVOUR_NAME").toString());
                    args_store.putString("CATEGORY_TYPE", "theme");
                    AnalyticsTracker.getInstance(this.activity).trackEvent(map.get("FLAVOUR_NAME").toString(), null, null);
                } else {
                    args_store.putString("CATEGORY_NAME", map.get("FILTER_NAME").toString());
                    args_store.putString("CATEGORY_TYPE", "Effect");
                    iapId = ((Integer) map.get("FILTER_ID")).intValue();
                    AnalyticsTracker.getInstance(this.activity).trackEvent(null, map.get("FILTER_NAME").toString(), null);
                }
                // The holder is made visible before the transaction swaps the store fragment into
                // it, and the activity is registered to receive the store's purchase callbacks.
                this.activity.mStoreHolder.setVisibility(0);
                args_store.putInt("PURCHASE_ID", iapId);
                this.activity.mStoreMenuFragment.setArguments(args_store);
                this.activity.mStoreMenuFragment.setPurchaseCallback(this.activity);
                mFragmentTransaction = this.activity.getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(this.activity.mStoreHolder.getId(), this.activity.mStoreMenuFragment);
                mFragmentTransaction.commit();
            }
        }
    }
}
