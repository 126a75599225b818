package com.ixverio.maker.creators.tube.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.fragments.WebViewFragment;
import com.ixverio.maker.creators.tube.utils.AppUtils;

/**
 * A web page of the app's servers (the URL extra: FAQ, about, the community page) in a
 * WebViewFragment with its own action bar. With key_feedback it starts the fragment's feedback
 * mail instead, and closes.
 */
public class CommunityActivity extends AppCompatActivity {

    private WebViewFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        boolean restored = mWebViewFragment != null;
        if (!restored) {
            mWebViewFragment = new WebViewFragment();
        }
        mWebViewFragment.enableActionBar(true);
        mWebViewFragment.setUrl(AppUtils.serverUrl(getIntent().getStringExtra("URL")));
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mWebViewFragment).commitNow();
        }
        if (getIntent().getBooleanExtra("key_feedback", false)) {
            mWebViewFragment.handleWriteToUs(getString(R.string.feedback), "-");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mWebViewFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
