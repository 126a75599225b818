/*
 * A public recorder built on CameraFragment that keeps its configuration in the string-keyed
 * settings map it shares with CameraEventForwarder. onCreate fills in defaults for the camera,
 * preset and torch. onCreateView collects the type-0 filters and applies the stored preset as the
 * preview size. Starting, pausing and stopping the preview toggle the camera through the parent
 * class. Setters that depend on state throw TubeException(0) when the camera is in the wrong
 * state, and TubeException(1) for a null or unknown preset. setTheme applies the flavour that
 * matches a theme and, for some themes, an extra speed or audio filter.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.model.AspectMode;
import com.ixverio.maker.creators.tube_framework.model.AudioClip;
import com.ixverio.maker.creators.tube_framework.model.AudioEffect;
import com.ixverio.maker.creators.tube_framework.model.AudioItem;
import com.ixverio.maker.creators.tube_framework.model.CameraFacing;
import com.ixverio.maker.creators.tube_framework.model.Effect;
import com.ixverio.maker.creators.tube_framework.model.MotionEffect;
import com.ixverio.maker.creators.tube_framework.model.RecordingPreset;
import com.ixverio.maker.creators.tube_framework.model.Theme;
import com.ixverio.maker.creators.tube_framework.model.TorchMode;
import com.ixverio.maker.creators.tube_framework.error.TubeException;
import com.ixverio.maker.creators.tube_framework.api.RecorderCallbacks;
import com.ixverio.maker.creators.tube_framework.api.RecorderConfig;
import com.ixverio.maker.creators.tube_framework.listeners.ChangeHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordingFragment extends CameraFragment implements RecorderConfig {
    /**
     * Created in onCreate and cleared in onDestroy. setTheme needs it in between.
     */
    private CodeConverter presetMapper;
    private ChangeHandler compatibilityChecker;
    /**
     * Keys used here: RECORDING_PRESET, RECORDING_CAMERA, RECORDING_TORCH and
     * RECORDING_DEFAULT_CAMERA. The map is package-visible so that CameraEventForwarder can write
     * the preset.
     */
    HashMap<String, Object> settings = new HashMap<>();
    private boolean wantsPreview = false;
    /**
     * Holds the FILTER_TYPE 0 maps. onCreateView appends to this list without clearing it.
     * setTheme takes the first entry whose FILTER_ID matches.
     */
    private ArrayList<HashMap<String, Object>> filters = new ArrayList<>();
    private boolean cameraReady = false;

    /**
     * Starts rendering, and if the camera then reports that it is active, sends the stored
     * preset's size. If the camera is not yet active, no size is sent here.
     */
    private void restartCamera() {
        prepareCamera();
        if (isCameraActive()) {
            applyPresetSize();
        }
    }

    /**
     * The stored preset becomes a width and height for checkResolution, and the result is ignored.
     * For example, 1280X720 sends (1280, 720). A null preset throws TubeException(1).
     */
    private void applyPresetSize() {
        int[] size = computeResolution((RecordingPreset)
                settings.get("RECORDING_PRESET")
        );
        checkResolution(size[0], size[1]);

    }

    // Extra effect that goes with a theme, or null if the theme has none.
    private Object mapThemeToEffect(Theme theme) {
        Object result = null;
        switch (theme) {
            case VZChaplinTheme:
                result = Effect.VZFastForward;
                break;
            case VZHauntedTheme:
                result = Effect.VZSlowMotion;
                break;
            case VZFunnyTalkTheme:
                result = AudioEffect.VZChipmunkAudioEffect;
                break;
        }

        return result;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    public RecordingPreset getRecordingPreset() {
        return (RecordingPreset) settings.get("RECORDING_PRESET");
    }

    /**
     * Restarts the camera only when it is not already active. Otherwise it logs a warning and
     * changes nothing.
     */
    public void startPreview() {
        wantsPreview = true;
        if (!isCameraActive()) {
            restartCamera();
        } else {
            Log.w("VZCamera", "Already Initialized");
        }
    }

    public void pausePreview() {
        wantsPreview = false;
        if (isCameraActive()) {
            pauseCamera();
        }
    }

    public void stopPreview() {
        wantsPreview = false;
        if (isCameraActive()) {
            releaseCamera();
        }

    }

    /**
     * Throws TubeException(0) unless the camera is active and recording has started.
     */
    public void finishRecording() {
        if (!(isCameraActive() && isRecordingStarted())) {
            throw new TubeException(0);
        }

        stopRecording();
    }

    /**
     * Negative values are clamped to 0, and the value is then divided by 1,000,000 with
     * truncation, so 5,500,000 gives 5.
     */
    public long getRecordedSeconds() {
        long elapsed = getElapsedTime();

        if (elapsed < 0) {
            elapsed = 0;
        }

        return elapsed / 1000000;
    }

    @Override
    public void setAspectMode(AspectMode mode) {
        // VZAspectFill maps to mode 0, and every other mode maps to 1.
        this.setCameraMode(mode == AspectMode.VZAspectFill ? 0 : 1);
    }

    @Override
    public void setCameraFacing(CameraFacing camera) {
        // The choice is stored before the check, so it stays stored even when an active camera
        // makes this throw TubeException(0). onCreateView reads it once and then clears it.
        settings.put("RECORDING_DEFAULT_CAMERA", camera);
        if (isCameraActive()) {
            throw new TubeException(0);
        }
    }

    @Override
    public void setTheme(Theme theme) {
        // Requires an active camera that is not recording. Otherwise it throws TubeException(0).
        if (!(isCameraActive() && !isRecordingStarted())) {
            throw new TubeException(0);
        }

        int newCode = presetMapper.themeCode(theme);
        // The current code is read back through getCameraCount and then mapped to a Theme for the
        // comparison.
        int oldCode = getCameraCount();

        Theme currentTheme = presetMapper.themeFromCode(oldCode);
        // Nothing changes unless compatibilityChecker accepts the switch from the current theme to
        // the new one.
        if (compatibilityChecker.shouldNotifyText(theme, currentTheme, newCode)) {
            // Applies the first flavour whose FLAVOUR_ID equals the new code. If no flavour
            // matches, nothing is applied.
            for (HashMap<String, Object> mapping : EffectParams.getFlavours()) {
                int id = (Integer) mapping.get("FLAVOUR_ID");
                if (id == newCode) {
                    setSettings(mapping);

                    // For an Effect the speed code selects the filter, and for an AudioEffect the
                    // audio code does. In both cases the first entry in filters with that
                    // FILTER_ID has its parameters applied.
                    Object effect = mapThemeToEffect(theme);
                    if (effect != null) {
                        if (effect instanceof Effect) {
                            int segId = presetMapper.speedCode((Effect) effect);
                            for (HashMap<String, Object> segMapping : filters) {
                                int segIndex = (Integer) segMapping.get("FILTER_ID");
                                if (segIndex == segId) {
                                    applySettings(segMapping);
                                    break;
                                }
                            }
                        } else if (effect instanceof MotionEffect) {
                        } else if (effect instanceof AudioClip) {
                        } else if (effect instanceof AudioItem) {
                        } else if (effect instanceof AudioEffect) {
                            int newEffect = presetMapper.audioEffectCode((AudioEffect) effect);
                            for (HashMap<String, Object> filter : filters) {
                                int filterId = (Integer) filter.get("FILTER_ID");

                                if (filterId == newEffect) {
                                    applySettings(filter);
                                    break;
                                }
                            }
                        }
                    }

                    break;
                }
            }
        }
    }

    @Override
    public void setPreset(RecordingPreset preset) {
        // The preset is stored before the check, so an active camera throws TubeException(0) but
        // the new preset is kept and applied by the next restartCamera.
        settings.put("RECORDING_PRESET", preset);
        if (isCameraActive()) {
            throw new TubeException(0);
        }
    }

    /**
     * A null preset throws TubeException(1), checked first. The camera must then be active and not
     * recording, or this throws TubeException(0). Only after both checks is the preset stored and
     * its size sent.
     */
    public void applyPreset(RecordingPreset preset) {
        if (preset == null) {
            throw new TubeException(1);
        }

        if (!(isCameraActive() && !isRecordingStarted())) {
            throw new TubeException(0);
        }

        settings.put("RECORDING_PRESET", preset);

        applyPresetSize();
    }

    @Override
    public void bindListener(RecorderCallbacks callbacks) {
        setRecordingListener(callbacks);
    }

    /**
     * Maps each of the three presets to its width and height. A null preset or any other preset
     * throws TubeException(1).
     */
    public int[] computeResolution(RecordingPreset preset) {
        int[] sizes = new int[2];
        if (preset == null)
            throw new TubeException(1);

        switch (preset) {
            case VZRecordingPreset640X480:
                sizes[0] = 640;
                sizes[1] = 480;
                break;
            case VZRecordingPreset1280X720:
                sizes[0] = 1280;
                sizes[1] = 720;
                break;
            case VZRecordingPreset1920X1080:
                sizes[0] = 1920;
                sizes[1] = 1080;
                break;
            default:
                throw new TubeException(1);
        }

        return sizes;
    }

    /**
     * The new colour shows only at the next view inflation or the next renderer stop. This call
     * does not repaint.
     */
    public void setPreviewColor(int color) {
        backgroundColor = color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presetMapper = new CodeConverter();
        compatibilityChecker = new ChangeHandler();
        // Defaults fill only missing keys, so a value stored earlier survives. For example,
        // setPreset(640X480) before onCreate keeps 640X480 instead of 1920X1080.
        if (settings.get("RECORDING_CAMERA") == null) {
            settings.put("RECORDING_CAMERA", CameraFacing.VZBackCamera);
        }

        if (settings.get("RECORDING_PRESET") == null) {
            settings.put("RECORDING_PRESET", RecordingPreset.VZRecordingPreset1920X1080);
        }

        if (settings.get("RECORDING_TORCH") == null) {
            settings.put("RECORDING_TORCH", TorchMode.VZTorchModeOff);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Only maps with FILTER_TYPE 0 are kept. A map without FILTER_TYPE throws
        // NullPointerException when the value is unboxed.
        for (HashMap<String, Object> model : EffectParams.getFilters()) {
            if (((Integer)
                    model.get("FILTER_TYPE")) == 0) {
                filters.add(model);
            }
        }

        // Installing the forwarder here lets camera events reach the RecorderCallbacks.
        setCameraListener(new CameraEventForwarder(this));

        // A pending facing choice is used once. It becomes true only for the front camera, the key
        // is cleared, and the value is passed to setAutoFocus.
        if (settings.get("RECORDING_DEFAULT_CAMERA") != null) {
            boolean hasFrontCamera = settings.get("RECORDING_DEFAULT_CAMERA")
                    == CameraFacing.VZFrontCamera;
            settings.put("RECORDING_DEFAULT_CAMERA", null);
            setAutoFocus(hasFrontCamera);
        }

        // The stored preset, 1920X1080 by default, becomes the preview size before the view is
        // returned.
        int[] size = computeResolution(
                (RecordingPreset) settings.get("RECORDING_PRESET")
        );
        setPreviewSize(size[0], size[1]);
        return v;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy releases the renderer first, and the mappers are dropped afterwards.
        super.onDestroy();
        presetMapper = null;
        compatibilityChecker = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
