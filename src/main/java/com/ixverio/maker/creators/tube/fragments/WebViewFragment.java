/*
 * Hosts a WebView that loads a URL given through setUrl, with JavaScript on and caching off. It
 * shows a no-connection dialog when the device is offline, a load fails or a one-shot timer fires.
 * The nested CustomWebClient reports page events back through its INativeInterface callbacks. A
 * finished page stops the timer and, the first time only, hides the loading overlay after a short
 * delay; an error shows the overlay again and asks the fragment for the dialog. Views are set up
 * in onCreateView, so enableActionBar must be called before the view exists, while the URL can be
 * set before (loaded there) or after (loaded at once). It also builds a feedback email with device
 * details and can close its activity with a fade.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.device.DeviceInfo;
import com.ixverio.maker.creators.tube.utils.AppPreferences;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.ConfirmListener;
import com.ixverio.maker.creators.tube.utils.DialogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings ("ALL")
public class WebViewFragment extends Fragment {
    private static final boolean VERBOSE = false;

    private static final String TAG = WebViewFragment.class.getSimpleName();

    // One-shot delay before a page load is treated as failed; 35000 ms is 35 seconds.
    private static final int PAGE_LOAD_TIMEOUT = 35000; // in millis

    WebView mWebView;

    RelativeLayout mActionBar;

    // Read only in onCreateView and onPageLoaded; when false, mActionBar stays null and is never
    // touched.
    boolean mHasActionBar;

    private CustomWebClient mCustomWebClient;

    private Timer mTimeOutMonitor;

    // Set once the no-connection dialog has been tried and never cleared, so each fragment
    // instance shows that dialog at most once.
    private boolean isNoNetworkAlertShown;

    // Kept so reloadWebView can load it later; null means nothing has been asked for yet.
    private String mUrl;

    // Turns WebView page events into calls on INativeInterface and drives the overlay and progress
    // bar passed in at construction.
    static class CustomWebClient extends WebViewClient {

        INativeInterface mNativeInterface;

        RelativeLayout mProgressLayout;

        private static final long PAGE_LOAD_DELAY = 200; // in milliseconds

        /**
         * False until the first page finishes or an error arrives; it decides whether
         * onPageFinished still has to hide the overlay.
         */
        private boolean isVisible;

        private ProgressBar mProgressBar;

        interface INativeInterface {

            void onStopTimeoutMonitor();

            void onNetworkError();

            void onPageLoaded();

            /**
             * Returns true when the URL was consumed, which stops the WebView from loading it.
             */
            boolean onNativeMethodInvoked(String url);

        }

        CustomWebClient(INativeInterface nativeInterface, RelativeLayout mProgressLayout, ProgressBar progressBar) {
            mNativeInterface = nativeInterface;
            this.mProgressLayout = mProgressLayout;
            mProgressBar = progressBar;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {

            // A finished page, good or not, ends the timeout so it can no longer report a failure.
            if (mNativeInterface != null) {
                mNativeInterface.onStopTimeoutMonitor();
            }

            super.onPageFinished(view, url);

            // Only the first finish hides the full overlay, waiting PAGE_LOAD_DELAY (200 ms)
            // first; later finishes just hide the progress bar. After onReceivedError has set
            // isVisible, this branch is skipped, so the overlay it made visible stays shown.
            if (!isVisible) {
                isVisible = true;
                mProgressLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLayout.setVisibility(View.GONE);

                        hideProgressBar();

                        if (mNativeInterface != null) {
                            mNativeInterface.onPageLoaded();
                        }
                    }
                }, PAGE_LOAD_DELAY);

            } else {
                hideProgressBar();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marking the page visible keeps a later onPageFinished from hiding the overlay shown
            // here.
            isVisible = true;
            mProgressLayout.setVisibility(View.VISIBLE);
            if (mNativeInterface != null) {
                mNativeInterface.onNetworkError();
            }
        }

        /**
         * Without an interface nothing is consumed and the WebView loads the URL itself.
         */
        private boolean handleOverrideUrl(String url) {
            boolean consumed = false;
            if (mNativeInterface != null) {
                consumed = mNativeInterface.onNativeMethodInvoked(url);
            }
            return consumed;
        }

        @SuppressWarnings ("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // This overload handles API 23 and lower and the request overload handles higher
            // levels, so each URL is offered to the interface once even though the platform's
            // default request overload passes the URL on to this one.
            if (Build.VERSION.SDK_INT <= 23 && handleOverrideUrl(url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT > 23 && handleOverrideUrl(request.getUrl().toString())) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        void hideProgressBar() {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        void showProgressBar() {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    // Closes the host activity and swaps its exit animation for a fade; overridePendingTransition
    // has to follow finish to apply to that exit.
    @SuppressWarnings ("WeakerAccess")
    final void finishActivity() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // Opens a send intent prefilled for feedback, whose body holds the one-liner, device details,
    // the given category and FAQ id between separator lines. Only an installed send handler whose
    // package name contains the tested text gets the recipient, mail type, subject and body set;
    // with several matches the last one wins.
    public void handleWriteToUs(String requestCategory, String question) {

        Intent intent = new Intent(Intent.ACTION_SEND);

        PackageManager packageManager = getActivity().getPackageManager();

        // Used only to list every activity that can handle a send with any type.
        Intent testIntent = new Intent(Intent.ACTION_SEND);
        testIntent.setType("*/*");

        List infoList = packageManager.queryIntentActivities(testIntent, 0);

        StringBuilder builder = new StringBuilder();
        builder.append(getResources().getString(R.string.feedback_one_liner));
        builder.append("\n\n---------------------------------");
        builder.append(DeviceInfo.getDeviceDetails(getActivity()));
        builder.append("\n\nCategory : ").append(requestCategory);
        builder.append("\nFAQ Id : ").append(question);
        builder.append("\n---------------------------------\n\n\n");

        for (int n = 0; n < infoList.size(); n++) {
            ResolveInfo info = (ResolveInfo) infoList.get(n);
            if (info.activityInfo.packageName.contains("android.gm")) {
                ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                //Here if we found Gmail then set packagename and class name.
                intent.setComponent(name);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppPreferences.getInstance(getActivity()).getFeedbackService()});
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.write_to_us_subject));
                intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            }
        }

        startActivity(intent);
    }

    // Needs both a URL and a created WebView; a call with either missing does nothing, which is
    // why onCreateView calls it again once the view exists.
    private void reloadWebView() {
        if (mUrl != null && mWebView != null) {
            mWebView.loadUrl(mUrl);
            mCustomWebClient.showProgressBar();
        }
    }

    // A cancelled Timer cannot schedule again, so any old one is cancelled and a new Timer runs
    // one TimeoutTask after PAGE_LOAD_TIMEOUT.
    private void setupTimeout() {
        Log.i(TAG, "setupTimeout: ");
        stopTimeoutMonitor();
        mTimeOutMonitor = new Timer();
        mTimeOutMonitor.schedule(new TimeoutTask(), PAGE_LOAD_TIMEOUT);
    }

    @SuppressWarnings ("WeakerAccess")
    final void stopTimeoutMonitor() {
        if (mTimeOutMonitor != null) {
            Log.d(TAG, "stopTimeoutMonitor: ");
            mTimeOutMonitor.cancel();
        }
    }

    // Runs on the Timer's own thread, so hiding the WebView and showing the dialog are posted to
    // the UI thread.
    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.setVisibility(View.INVISIBLE);
                    }
                    showNetworkError();
                }
            });

        }
    }

    /**
     * You can enable the action bar before calling show the fragment.
     */
    public void enableActionBar(boolean enable) {
        mHasActionBar = enable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.webview_fragment, container, false);

        // The action bar and its back button are wired only when enableActionBar(true) came first.
        if (mHasActionBar) {
            mActionBar = (RelativeLayout) view.findViewById(R.id.web_view_action_bar);

            view.findViewById(R.id.back_button_web_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });

            mActionBar.setVisibility(View.VISIBLE);
        }

        mWebView = (WebView) view.findViewById(R.id.web_view);

        RelativeLayout progressLayout = (RelativeLayout) view.findViewById(R.id.webview_progress_layout);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.webview_progress_bar);
        // Page events come back here: a finished page stops the timer, an error shows the dialog,
        // a loaded page hides the action bar, and no URL is ever intercepted.
        mCustomWebClient = new CustomWebClient(new CustomWebClient.INativeInterface() {
            @Override
            public void onStopTimeoutMonitor() {
                stopTimeoutMonitor();
            }

            @Override
            public void onNetworkError() {
                showNetworkError();
            }

            @Override
            public void onPageLoaded() {
                if (mHasActionBar) {
                    mActionBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onNativeMethodInvoked(String url) {
                return false;
            }
        }, progressLayout, progressBar);

        mWebView.setWebViewClient(mCustomWebClient);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // LOAD_NO_CACHE makes each load come from the network; wide viewport with overview mode
        // zooms the page out to fit the screen width.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Offline at creation, no load is tried and only the dialog appears.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            showNetworkError();
        } else {
            reloadWebView();
        }

        return view;
    }

    // Not a Fragment callback, so it runs only when the host passes key events on; true means back
    // stepped through the page history, false leaves back handling to the caller.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    // Cancelling here keeps a pending timeout from showing the dialog after the fragment is
    // stopped.
    @Override
    public void onStop() {
        stopTimeoutMonitor();
        super.onStop();
    }

    // Before onCreateView this only stores the URL; afterwards it loads it immediately.
    public void setUrl(String url) {
        mUrl = url;
        reloadWebView();
    }

    void showNetworkError() {

        if (!isNoNetworkAlertShown) {

            try {
                // The flag is set before showing, so even a failed attempt blocks later ones.
                isNoNetworkAlertShown = true;

                DialogUtils.showAlertDialog(getActivity(),
                        getResources().getString(R.string.no_internet_connection),
                        getResources().getString(R.string.no_internet_connection_des),
                        -1,
                        new ConfirmListener() {
                            // Confirming the dialog closes the whole activity.
                            @Override
                            @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
                            public void onPositiveClicked() {
                                finishActivity();
                            }
                        });
            } catch (WindowManager.BadTokenException | IllegalStateException ex) {
                // BadTokenException comes from a window that is no longer valid and
                // IllegalStateException from a detached fragment; both are only printed.
                ex.printStackTrace();
            }

        }
    }
}
