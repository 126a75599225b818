/*
 * Test screen for the editing framework. It creates a player from the factory, loads a fixed test
 * video and places the player's fragment in the preview container. Buttons and horizontal lists
 * get small listener and adapter objects that hold this activity and act on its player,
 * speedLevel, exporter and reverser fields. The player reports load and playback events back
 * through PlayerListener, where readiness fills the duration label and registers a position
 * listener. The player is released in onDestroy.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube_framework.assets.AudioClipLoaderFactory;
import com.ixverio.maker.creators.tube_framework.listener.PlayerCallbacks;
import com.ixverio.maker.creators.tube_framework.editor.PlayerController;
import com.ixverio.maker.creators.tube_framework.editor.PlayerListener;
import com.ixverio.maker.creators.tube_framework.editor.PlayerView;
import com.ixverio.maker.creators.tube_framework.model.Effect;
import com.ixverio.maker.creators.tube_framework.model.PlayerError;

import java.util.Locale;

public class VZTestEditActivity extends AppCompatActivity implements PlayerListener {

    private static final String TAG = VZTestEditActivity.class.getSimpleName();

    /**
     * Speed step shared with the speed buttons. updateSpeedLabel uses only its sign, and
     * SpeedDecreaseListener keeps it at -1 or above.
     */
    int speedLevel;
    /**
     * Set by ReverseClickListener on each reverse and null until then; ReverseCancelListener
     * checks for that null.
     */
    PlayerCallbacks reverser;
    /**
     * Set by SaveClickListener from the player and null until the first save; CancelExportListener
     * checks for that null.
     */
    PlayerController exporter;

    private TextView durationView;
    private TextView currentTimeView;
    private TextView currentSpeedView;

    /**
     * Created in onCreate before any listener is attached. Every list holder and button handler
     * reaches the player through this field.
     */
    PlayerView player;

    long stepMillis = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_framework_edit_test);

        String path = Environment.getExternalStorageDirectory() + "/test.mp4";

        // The player must exist before setupLists and the button listeners, because all of them
        // act on this field.
        player = AudioClipLoaderFactory.createPlayer();
        player.setVideoPath(path);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any fragment already added to the preview container, so the player's
        // fragment is the only one shown there.
        transaction.replace(R.id.edit_preview, player.getFragment());
        transaction.commit();

        final View effectsLayout = findViewById(R.id.effects_layout);
        // Also looks up currentSpeedView, which updateSpeedLabel writes to, so it must run before
        // any speed button can be tapped.
        setupLists();

        findViewById(R.id.show_effects).setOnClickListener(new EffectsToggleListener(this, effectsLayout));

        currentTimeView = (TextView) findViewById(R.id.current_time);
        durationView = (TextView) findViewById(R.id.duration);

        findViewById(R.id.increase).setOnClickListener(new CycleClickListener(this));
        findViewById(R.id.decrease).setOnClickListener(new SpeedDecreaseListener(this));
        findViewById(R.id.music).setOnClickListener(new SongPickListener(this));
        findViewById(R.id.no_music).setOnClickListener(new NoMusicListener(this));
        findViewById(R.id.endA).setOnClickListener(new EndAudioListener(this));
        findViewById(R.id.endV).setOnClickListener(new EndVideoListener(this));
        findViewById(R.id.endS).setOnClickListener(new EndSoundListener(this));
        findViewById(R.id.endR).setOnClickListener(new EndRepeatListener(this));
        findViewById(R.id.save).setOnClickListener(new SaveClickListener(this));
        findViewById(R.id.reverse).setOnClickListener(new ReverseClickListener(this));
        findViewById(R.id.pause).setOnClickListener(new PauseClickListener(this));
        findViewById(R.id.play).setOnClickListener(new PlayClickListener(this));

        // Registered after durationView is looked up, because moviePlayerReadyToPlay writes to it.
        player.setListener(this);
    }

    /**
     * Gives each horizontal list its adapter and a horizontal LinearLayoutManager. Each adapter
     * holds this activity so that its rows can act on the player.
     */
    private void setupLists()
    {

        currentSpeedView = (TextView) findViewById(R.id.current_speed);
        RecyclerView themesList = (RecyclerView) findViewById(R.id.themes_list);
        themesList.setAdapter(new ThemeAdapter(this));
        themesList.setLayoutManager(new LinearLayoutManager(VZTestEditActivity.this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView filtersList = (RecyclerView) findViewById(R.id.filters_list);
        filtersList.setAdapter(new FilterAdapter(this));
        filtersList.setLayoutManager(new LinearLayoutManager(VZTestEditActivity.this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView visualList = (RecyclerView) findViewById(R.id.ia_visual_list);
        visualList.setAdapter(new MotionEffectAdapter(this));
        visualList.setLayoutManager(new LinearLayoutManager(VZTestEditActivity.this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView stickersList = (RecyclerView) findViewById(R.id.ia_stickers_list);
        stickersList.setAdapter(new StickerAdapter(this));
        stickersList.setLayoutManager(new LinearLayoutManager(VZTestEditActivity.this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView audioList = (RecyclerView) findViewById(R.id.ia_audio_list);
        audioList.setAdapter(new AudioEffectAdapter(this));
        audioList.setLayoutManager(new LinearLayoutManager(VZTestEditActivity.this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView clipsList = (RecyclerView) findViewById(R.id.ia_clips_list);
        clipsList.setAdapter(new AudioClipAdapter(this));
        clipsList.setLayoutManager(new LinearLayoutManager(VZTestEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
    }


    /**
     * Maps the sign of speedLevel to a player speed and label: positive gives fast forward ("FF"),
     * negative gives slow motion ("SM"), and zero gives normal. currentSpeedView must already be
     * set by setupLists.
     */
    final void updateSpeedLabel() {
        if (speedLevel > 0) {
            player.setSpeed(Effect.VZFastForward);
            currentSpeedView.setText("FF");
        } else if (speedLevel < 0) {
            player.setSpeed(Effect.VZSlowMotion);
            currentSpeedView.setText("SM");
        } else {
            player.setSpeed(Effect.VZNormal);
            currentSpeedView.setText("Normal");
        }
    }

    @Override
    public void moviePlaybackDidReachEnd() {

    }

    @Override
    public void moviePlayerDidPausePlayback() {

    }

    @Override
    public void moviePlayerDidStartPlayback() {

    }

    @Override
    public void moviePlayerLoadFailedWithError(PlayerError error) {
        // The error is appended to the message through its string form.
        Toast.makeText(this, "Error:" + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when the player can play. It shows the total duration and then starts listening for
     * position changes.
     */
    @Override
    public void moviePlayerReadyToPlay() {
        // Format the videotime as h:m:s
        int totalSeconds = (int) player.getDuration() / 1000;
        // The cast applies to the duration before the division, giving whole seconds. For example,
        // 3725000 ms gives 3725 s, which makes seconds 5, minutes 62 and hours 1, then minutes 2.
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        int hours = (minutes / 60);

        seconds = seconds % 60;
        minutes = minutes % 60;

        // Each field pads to at least two digits, so the example above prints 01:02:05; the
        // default locale decides which digit characters are used.
        String currentTime = String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
        durationView.setText(currentTime);

        // Position updates are hooked up only once the player reports it is ready.
        player.setPositionListener(new PlaybackPositionListener(this));
    }

    @Override
    public void moviePlayerSeekDidFinish() {

    }

    @Override
    public void moviePlayerWillStartLoading() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player when the activity is destroyed; the field must not be used after this.
        player.release();
    }
}
