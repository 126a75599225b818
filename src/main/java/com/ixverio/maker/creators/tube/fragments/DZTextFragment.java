/*
 * Keeps a PlacedTextView over the GL preview, fed by the EditText and moved by touches on the
 * preview, and turns it into a PNG clip each time the effect button goes down. The clip is held in
 * mTextData and handed to the DZPlayerCallback: selectTextFilter opens a text segment on press,
 * closeOpenTextEffect ends it on release, and deleteTextLastOpenSegment drops it on cancel.
 * setPlayerCallback must come before onCreateView, which reaches the preview through the callback.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.globaldelight.multimedia.model.MediaClip;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.customui.text.PlacedTextView;
import com.ixverio.maker.creators.tube.customui.text.TextPointHost;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The TEXT-mode panel of the editor: the text typed here stands over the preview where the user
 * touches it, and while its effect button is held it goes onto the movie from the play position,
 * as a picture in the text directory that the renderer's overlay draws.
 */
public class DZTextFragment extends Fragment implements DZTextModeHelper, TextPointHost, TextWatcher,
        View.OnClickListener, View.OnTouchListener {

    /**
     * The renderer's text overlay; 200 is none.
     */
    static final int TEXT_EFFECT_ID = 201;

    DZPlayerCallback mCallback;
    EditText mTextInput;
    View mTextEffect;
    PlacedTextView mTextView;
    private MediaClip mTextData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_mode, container, false);
        mTextView = new PlacedTextView(getActivity(), this);
        mTextView.setTextColor(getResources().getColor(R.color.color_white));
        ((ViewGroup) mCallback.getGLSurfaceView().getParent()).addView(mTextView);
        mTextInput = (EditText) view.findViewById(R.id.text_input);
        mTextInput.addTextChangedListener(this);
        mTextEffect = view.findViewById(R.id.text_effect);
        mTextEffect.setOnTouchListener(this);
        view.findViewById(R.id.text_remove_last).setOnClickListener(this);
        view.findViewById(R.id.text_remove_all).setOnClickListener(this);
        view.findViewById(R.id.text_done).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        ((ViewGroup) mTextView.getParent()).removeView(mTextView);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mCallback != null) {
            mCallback.onFragmentCreated();
        }
    }

    /**
     * The text as a picture the size of the preview, saved in the text directory.
     */
    private MediaClip createTextClip() {
        View preview = mCallback.getGLSurfaceView();
        // Each dimension is at least 1, so a preview that has not been laid out still yields a 1x1
        // bitmap rather than an invalid size.
        Bitmap bitmap = mTextView.toBitmap(Math.max(1, preview.getWidth()), Math.max(1, preview.getHeight()));
        // A random name makes each hold produce a distinct file, so earlier segments keep their
        // own pictures.
        String name = UUID.randomUUID() + ".png";
        File directory = new File(FilePaths.getTextDirectory());
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(directory, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write gives null, which onTouch treats as nothing to add.
            return null;
        }
        // The clip holds only the file name, not the directory.
        return new MediaClip(name, 0);
    }

    /**
     * Held, the text goes onto the movie while it plays; let go, it ends there. A cancelled hold
     * takes it off again.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every press renders a new picture from the text as it stands now.
                setTextData(createTextClip());
                // If the picture could not be saved, nothing starts, and the later UP or CANCEL is
                // skipped as well.
                if (mTextData == null) {
                    break;
                }
                setTextActivated(true);
                mCallback.selectTextFilter(TEXT_EFFECT_ID, mTextData);
                break;
            case MotionEvent.ACTION_UP:
                if (mTextData == null) {
                    break;
                }
                mCallback.closeOpenTextEffect(mTextData);
                setTextActivated(false);
                // Clearing the input empties the placed text through afterTextChanged and tells
                // the host no text is selected. mTextData stays set.
                mTextInput.setText("");
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTextData == null) {
                    break;
                }
                // The input is kept after a cancel, so the same text can be tried again.
                mCallback.deleteTextLastOpenSegment();
                setTextActivated(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_remove_last:
                mCallback.removeLastText();
                break;
            case R.id.text_remove_all:
                mCallback.removeAllText();
                break;
            default:
                // Any other click, the done button, ends text mode.
                mCallback.finishCurrentMode();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mTextView.setText(s.toString());
        // Empty text reports false, so the host can hide the effect button.
        mCallback.updateTextSelected(s.length() > 0);
    }

    @Override
    public MediaClip getTextData() {
        return mTextData;
    }

    @Override
    public void setTextData(MediaClip clip) {
        mTextData = clip;
    }

    @Override
    public void updateSeek(boolean prepareForEdit, MediaClip textData) {
        setTextData(textData);
        displayButtonHolder(prepareForEdit);
    }

    @Override
    public void selectedText(boolean selectedText) {
        displayButtonHolder(selectedText);
    }

    /**
     * While the text is on the movie the player draws it, so the placed one hides.
     */
    @Override
    public void setTextActivated(final boolean activated) {
        // Posted so the visibility change runs on the view's thread whichever thread calls this.
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                mTextView.setVisibility(activated ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /**
     * The effect button shows only while there is a text to add.
     */
    @Override
    public void displayButtonHolder(boolean selectedText) {
        mTextEffect.setVisibility(selectedText ? View.VISIBLE : View.GONE);
    }

    @Override
    public void deletedText() {
        setTextData(null);
        mCallback.refreshFrame();
    }

    @Override
    public void onBackPressed() {
        mCallback.finishCurrentMode();
    }

    @Override
    public void onEffectConflict() {
        setTextActivated(false);
    }

    @Override
    public void onEosReached() {
        setTextActivated(false);
    }

    @Override
    public void onPermissionsGranted() {
    }

    @Override
    public void onSizeUpdated(int width, int height) {
        // The text is reset to a quarter of the width and half the height: a 1080x1920 preview
        // places it at (270, 960).
        mTextView.moveTo(width / 4f, height / 2f);
    }

    /**
     * A touch on the preview places the text there.
     */
    @Override
    public boolean onTouchPreview(MotionEvent motionEvent) {
        // Runs for every action, down, move and up, so the text follows the finger.
        mTextView.moveTo(motionEvent.getX(), motionEvent.getY());
        return true;
    }

    @Override
    public void release() {
    }

    @Override
    public void setPausing(boolean pausing) {
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void showCloseDialog() {
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return new ArrayList<>();
    }
}
