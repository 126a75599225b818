/*
 * Shows one store product opened from the store list and lets the user buy it. onCreate swaps the
 * intent's product for the catalogue entry with the same id. It then fills the image (a decoded
 * file, else a plain colour), the title, the description and the linked products' names, and sets
 * the price button. While resumed, the screen is the store helper's callback: onResume registers
 * it and sets up the helper, and onPause disposes the helper. Each purchase, consume, failure or
 * catalogue fetch redraws the button on the UI thread.
 */
package com.ixverio.maker.creators.tube.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.InApp.store.StoreHelper;
import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.DialogUtils;

import java.util.ArrayList;

/**
 * One combo product opened from the store list: its picture or colour, what it holds, and the buy
 * button. Extras: "EXPAND_PRODUCT" (the product), "Bitmap" (its image name), "Color".
 */
public class DZStoreExpandedActivity extends AppCompatActivity implements StoreHelper.IUIStoreCallback {

    /**
     * The catalogue entry whose id matches the intent's product, or the intent's copy when none
     * matches; purchase and showPrice read its mIsPurchased.
     */
    private StoreProduct mProduct;
    private Button mPriceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_expanded);
        StoreProduct extra = (StoreProduct) getIntent().getSerializableExtra("EXPAND_PRODUCT");
        mProduct = extra;
        // The extra is a copy; the catalogue's own product carries the purchase state.
        for (StoreProduct product : GateKeepClass.getInstance(this).getProductList()) {
            // The loop has no break, so if several catalogue entries share the id, the last one
            // wins.
            if (product.getProductId().equals(extra.getProductId())) {
                mProduct = product;
            }
        }
        findViewById(R.id.root_layout).setTransitionName("TemporaryTest");
        ImageView image = (ImageView) findViewById(R.id.store_image);
        String imageName = getIntent().getStringExtra("Bitmap");
        // With no "Bitmap" extra nothing is decoded; decodeFile returns null for a missing or
        // unreadable file, and both cases fall through to the colour branch.
        Bitmap bitmap = imageName == null ? null : BitmapFactory.decodeFile(AppUtils.getImagePath(imageName, this));
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            String color = getIntent().getStringExtra("Color");
            image.setBackgroundColor(Color.parseColor(color == null ? "#456789" : color));
        }
        ((TextView) findViewById(R.id.store_item_title)).setText(mProduct.getProductName());
        ((TextView) findViewById(R.id.store_item_description)).setText(
                mProduct.getProductInfo() == null ? "" : mProduct.getProductInfo());
        // One linked product name per line; trim drops the final newline, so two products "A" and
        // "B" show "A\nB" and no linked products show an empty text.
        StringBuilder contents = new StringBuilder();
        ArrayList<StoreProduct> linked = mProduct.getLinkedProducts();
        if (linked != null) {
            for (StoreProduct product : linked) {
                contents.append(product.getProductName()).append('\n');
            }
        }
        ((TextView) findViewById(R.id.store_item_contents)).setText(contents.toString().trim());
        mPriceButton = (Button) findViewById(R.id.store_item_price);
        mPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase();
            }
        });
        showPrice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is set before the helper is set up; since onPause disposes the helper,
        // every return to the screen builds it again.
        GateKeepClass.getInstance(this).setHelperCallback(this);
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
    }

    @Override
    protected void onPause() {
        GateKeepClass.getInstance(this).disposeHelper();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gatekeeper takes the results of its own purchase flow; any other result goes to the
        // default handling.
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A second tap after the purchase does nothing; without a network only the no-connection
     * dialog appears.
     */
    private void purchase() {
        if (mProduct.mIsPurchased) {
            return;
        }
        if (AppUtils.isNetworkAvailable(this)) {
            GateKeepClass.getInstance(this).purchaseProduct(mProduct);
        } else {
            DialogUtils.showAlertDialog(this, getString(R.string.no_internet_connection),
                    getString(R.string.no_internet_connection_des));
        }
    }

    /**
     * Three labels: owned shows purchase_text, a known price such as "$1.99" shows that price, and
     * a price not yet fetched shows purchase_no_net.
     */
    private void showPrice() {
        if (mProduct.mIsPurchased) {
            mPriceButton.setText(R.string.purchase_text);
        } else if (mProduct.getPrice() != null) {
            mPriceButton.setText(mProduct.getPrice());
        } else {
            mPriceButton.setText(R.string.purchase_no_net);
        }
    }

    private void refresh() {
        // Store callbacks are not assumed to be on the UI thread; runOnUiThread runs at once when
        // already there and posts otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPrice();
            }
        });
    }

    @Override
    public void onPurchase(StoreProduct product) {
        refresh();
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onConsumed(StoreProduct product) {
        refresh();
    }

    @Override
    public void onFailed(StoreProduct product, int errorcode) {
        refresh();
    }

    @Override
    public void onStoreInfoFetchComplete(boolean successfull) {
        refresh();
    }
}
