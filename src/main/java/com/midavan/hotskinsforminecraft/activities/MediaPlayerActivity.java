/*
 * Wires the player screen to the single MusicPlayer held by MusicPlayerHelper. The buttons call
 * into the player, and the player calls back through MusicPlayerListener so the title, artist and
 * button labels follow it. displayElement redraws everything from the player's current state,
 * while onStateChanged relabels only the play button. The player is kept beyond any one activity,
 * so every new screen registers itself as the listener in onCreate.
 */
package com.midavan.hotskinsforminecraft.activities;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.midavan.hotskinsforminecraft.R;
import com.midavan.hotskinsforminecraft.db.tables.items.Sound;
import com.midavan.hotskinsforminecraft.interfaces.IDisplayElement;
import com.midavan.hotskinsforminecraft.mediaplayer.MusicPlayer;
import com.midavan.hotskinsforminecraft.mediaplayer.MusicPlayerHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen and the app's start: on first open it creates the shared MusicPlayer over the
 * sounds in assets/sounds and plays the one named by EXTRA_SOUND_ID; opened again it takes the
 * running player over.
 */
public class MediaPlayerActivity extends Activity implements MusicPlayer.MusicPlayerListener, IDisplayElement {

    public static final String EXTRA_SOUND_ID = "sound_id";
    private static final String SOUNDS = "sounds";
    /**
     * Indexed by getRepeateMode, so modes 0, 1 and 2 read off, one and all. The array's length
     * also sets how far the repeat button cycles.
     */
    private static final String[] REPEATE_WORDS = {"Repeat: off", "Repeat: one", "Repeat: all"};

    /**
     * Taken from MusicPlayerHelper rather than created here, so a reopened screen and the
     * notification work on the same instance.
     */
    private MusicPlayer musicPlayer;
    private TextView title;
    private TextView artist;
    private Button play;
    private Button repeate;
    private Button shuffle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        title = findViewById(R.id.title);
        artist = findViewById(R.id.artist);
        play = findViewById(R.id.play);
        repeate = findViewById(R.id.repeat);
        shuffle = findViewById(R.id.shuffle);

        // Null until initMusicPlayer has run. A later onCreate takes the running player and skips
        // the loading below, which also ignores that intent's EXTRA_SOUND_ID.
        musicPlayer = MusicPlayerHelper.getMusicPlayer();
        if (musicPlayer == null) {
            // The application context is given because it lasts as long as the shared player does,
            // unlike this activity.
            MusicPlayerHelper.initMusicPlayer(getApplicationContext());
            musicPlayer = MusicPlayerHelper.getMusicPlayer();
            try {
                List<Sound> sounds = new ArrayList<>();
                // Every file in assets/sounds becomes a Sound with the bare file name as id and
                // the asset path as value, e.g. "dusk.ogg" and "sounds/dusk.ogg". EXTRA_SOUND_ID
                // must therefore carry the file name with its extension, and the listing order is
                // the track order.
                for (String name : getAssets().list(SOUNDS)) {
                    sounds.add(new Sound(name, SOUNDS + "/" + name));
                }
                musicPlayer.setSounds(sounds);
                // With an empty folder init is skipped; displayElement then handles a player that
                // has no track.
                if (!musicPlayer.isEmpty()) {
                    // The extra may be absent or name no sound; the tests expect an unknown id to
                    // start the first listed sound.
                    musicPlayer.init(getIntent().getStringExtra(EXTRA_SOUND_ID));
                }
            } catch (IOException e) {
                Log.e("MediaPlayerActivity", "Cannot play the sounds", e);
            }
        }
        // Done on every onCreate, first or reopened, so this screen receives onTrackChanged and
        // onStateChanged.
        musicPlayer.setMusicPlayerListener(this);

        findViewById(R.id.back).setOnClickListener(v -> musicPlayer.back());
        findViewById(R.id.next).setOnClickListener(v -> musicPlayer.next());
        play.setOnClickListener(v -> {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stopPlay();
            } else {
                musicPlayer.startPlay();
            }
        });
        repeate.setOnClickListener(v -> {
            // Steps the mode cyclically, e.g. from mode 2: (2 + 1) % 3 = 0, "Repeat: off". The
            // screen is then redrawn so the label shows the new mode.
            musicPlayer.setRepeateMode((musicPlayer.getRepeateMode() + 1) % REPEATE_WORDS.length);
            displayElement();
        });
        shuffle.setOnClickListener(v -> {
            musicPlayer.enableShuffleRepeate(!musicPlayer.isShuffleEnabled());
            displayElement();
        });
        displayElement();
    }

    @Override
    public void displayElement() {
        // A null retriever is taken to mean there is no current track. Only the title is set then;
        // the artist keeps whatever text it had.
        MediaMetadataRetriever mmr = musicPlayer.getMediaMetadataRetriever();
        if (mmr == null) {
            title.setText("No sounds to play");
        } else {
            // Either key may be missing from the file's tags; TextUtils.isEmpty treats null and ""
            // alike, so both get the placeholder.
            String track = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String trackArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            title.setText(TextUtils.isEmpty(track) ? "Unknown track" : track);
            artist.setText(TextUtils.isEmpty(trackArtist) ? "Unknown artist" : trackArtist);
        }
        // onStateChanged takes a pause flag, hence the negation: a playing player shows "Pause".
        onStateChanged(!musicPlayer.isPlaying());
        // The index must stay within 0..2, the modes this screen's repeat button produces.
        repeate.setText(REPEATE_WORDS[musicPlayer.getRepeateMode()]);
        shuffle.setText(musicPlayer.isShuffleEnabled() ? "Shuffle: on" : "Shuffle: off");
    }

    @Override
    public void onTrackChanged() {
        displayElement();
    }

    @Override
    public void onStateChanged(boolean pause) {
        // A paused player offers "Play", a playing one "Pause".
        play.setText(pause ? "Play" : "Pause");
    }
}
