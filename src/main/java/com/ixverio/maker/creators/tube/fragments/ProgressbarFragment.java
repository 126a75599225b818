package com.ixverio.maker.creators.tube.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.customui.DeterminateCircularProgressBar;

/**
 * A progress ring with the "message" argument over it and a close button. Progress may be set
 * from any thread; the close button tells the host activity through DZProgressbarCallback.
 */
public class ProgressbarFragment extends Fragment implements View.OnClickListener {
    private DeterminateCircularProgressBar mProgressBar;
    private TextView mProgressText;
    private DZProgressbarCallback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DZProgressbarCallback, or this cast throws.
        mCallback = (DZProgressbarCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_progressbar, container, false);
        mProgressBar = (DeterminateCircularProgressBar) rootView.findViewById(R.id.progressbar_ring);
        mProgressText = (TextView) rootView.findViewById(R.id.progressbar_percent);
        ((TextView) rootView.findViewById(R.id.progressbar_message)).setText(getArguments().getString("message"));
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        mCallback.onFragmentClosed();
    }

    /**
     * Shows progress (0..100) at once, without animating to it. Before the view exists it is
     * dropped.
     */
    public void setProgressDirect(final int progress) {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(progress);
                mProgressText.setText(progress + "%");
            }
        });
    }

    public interface DZProgressbarCallback {
        void onFragmentClosed();
    }
}
