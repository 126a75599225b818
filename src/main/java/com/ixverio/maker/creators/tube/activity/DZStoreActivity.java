/*
 * Shows the combo store fragment and drives GateKeepClass through the activity's lifecycle.
 * onResume shows the spinner, sets up the store helper and fetches product info; onPause disposes
 * the helper; onRestore, called when a restore completes, hides the spinner.
 */
package com.ixverio.maker.creators.tube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.fragments.DZStoreComboFragment;

/**
 * The store screen: lists the combo products and restores purchases. Each time it shows, it asks
 * the billing service for the user's purchases; the list refreshes when the answer comes.
 */
public class DZStoreActivity extends AppCompatActivity implements DZStoreComboFragment.IOnRestorePurchaseComplete {

    private View mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        mProgressBar = findViewById(R.id.progress_bar);
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a first start to avoid a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.store_container, new DZStoreComboFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mProgressBar.setVisibility(View.VISIBLE);
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
    }

    @Override
    protected void onPause() {
        GateKeepClass.getInstance(this).disposeHelper();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flow results go to GateKeepClass first; only results it does not handle reach
        // the superclass.
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRestore() {
        mProgressBar.setVisibility(View.GONE);
    }
}
