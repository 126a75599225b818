/*
 * Shows one message and an allow button. The button's listener may be given before or after the
 * view exists: setOnClickListener stores it and applies it to the button if there is one, and
 * onCreateView applies the stored one. release detaches the listener and drops both references.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

/**
 * Panel shown when a permission was refused. The CAMERA_MODE argument picks the camera message
 * over the storage one; the button runs the host's listener, which asks again.
 */
public class DZPermissionDenyFragment extends Fragment {

    private View.OnClickListener mClickListener;
    private View mAllowButton;

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
        if (mAllowButton != null)
            mAllowButton.setOnClickListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_deny, container, false);
        // Missing arguments, or no CAMERA_MODE key, give the storage message.
        boolean cameraMode = getArguments() != null && getArguments().getBoolean("CAMERA_MODE", false);
        TextView message = (TextView) view.findViewById(R.id.permission_deny_text);
        message.setTypeface(DZDazzleApplication.getAppTypeface());
        message.setText(cameraMode ? R.string.permission_deny_camera : R.string.permission_deny_storage);
        mAllowButton = view.findViewById(R.id.permission_deny_button);
        mAllowButton.setOnClickListener(mClickListener);
        return view;
    }

    /**
     * After release the button has no listener until setOnClickListener is called or the view is
     * created again.
     */
    public void release() {
        if (mAllowButton != null)
            mAllowButton.setOnClickListener(null);
        mAllowButton = null;
        mClickListener = null;
    }
}
