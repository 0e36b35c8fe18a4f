/*
 * Plays a list of bundled asset audio files through an extended MediaPlayer and mirrors the
 * current track in an ongoing status-bar notification. init picks a track and starts it. After
 * that, next, back and the completion callback move the currentSound index and call loadTrack,
 * which reads title, artist and cover with a MediaMetadataRetriever, resets and prepares the
 * player, and restarts playback only if the static started flag is set. Notification buttons send
 * broadcasts that SwitchButtonListener turns into calls on the registered player. Every state
 * change is reported to a MusicPlayerListener, which must be set first because it is called
 * without a null check, and setSounds must supply a non-empty list before init.
 */
package com.midavan.hotskinsforminecraft.mediaplayer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.midavan.hotskinsforminecraft.R;
import com.midavan.hotskinsforminecraft.activities.MediaPlayerActivity;
import com.midavan.hotskinsforminecraft.db.tables.items.Sound;
import com.midavan.hotskinsforminecraft.interfaces.OnButtonsClickListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, OnButtonsClickListener {

    /**
     * Repeat modes stored in repeateMode; only SINGLE_TRACK_REPEATE turns on MediaPlayer looping,
     * as setRepeateMode shows.
     */
    public static final int NO_REPEATE = 0;
    public static final int SINGLE_TRACK_REPEATE = 1;
    public static final int REPEATE_ALL = 2;
    /**
     * Static, so it is shared by every instance and can be read by the static SwitchButtonListener
     * to decide whether the play button pauses or resumes; start and startPlay set it, and stop,
     * pause and stopPlay clear it.
     */
    private static boolean started = false;
    public boolean shuffleEnabled = false;
    private final Context context;

    /**
     * Index into sounds of the loaded track, moved by next, back, onCompletion and selectSound.
     */
    private int currentSound = 0;

    private int repeateMode = NO_REPEATE;

    private Random random = new Random();

    /**
     * Playlist; each Sound's getValue is opened as an asset path, and selectSound matches on
     * getSoundId.
     */
    private List<Sound> sounds;

    private MusicPlayerListener musicPlayerListener;

    /**
     * Opens MediaPlayerActivity with its parent stack when the notification body is tapped; built
     * once in the constructor.
     */
    private PendingIntent resultPendingIntent;
    private Notification musicNotification;
    private NotificationManager mNotificationManager;
    /**
     * Expanded notification layout reused across tracks; init and loadTrack update its cover and
     * text, and the play-state methods swap the play button image.
     */
    private RemoteViews view;
    /**
     * Title and artist read from the track's metadata; setName replaces empty values with
     * placeholders and joins them into name.
     */
    private String track;
    private String artist;
    private String name;

    /**
     * Created by init and replaced on each loadTrack, so init has to run before next, back or
     * completion can load another track.
     */
    private MediaMetadataRetriever mmr;


    /**
     * Broadcast actions fired by the notification buttons and handled by SwitchButtonListener;
     * WIDGET_BUTTON toggles between play and pause.
     */
    public static final String WIDGET_BUTTON = "com.midavan.hotskinsforminecraft.WIDGET_BUTTON";
    public static final String WIDGET_BUTTON_NEXT = "com.midavan.hotskinsforminecraft.WIDGET_BUTTON_NEXT";
    public static final String WIDGET_BUTTON_BACK = "com.midavan.hotskinsforminecraft.WIDGET_BUTTON_BACK";
    public static final String WIDGET_BUTTON_CLOSE = "com.midavan.hotskinsforminecraft.WIDGET_BUTTON_CLOSE";


    /**
     * Registers one SwitchButtonListener for all four actions and points its static listener at
     * this player, so the most recently constructed player receives button presses.
     */
    public MusicPlayer(Context context) {

        this.context = context;
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        sounds = new ArrayList<>();

        setLooping(false);
        setOnCompletionListener(this);

        SwitchButtonListener listener = new SwitchButtonListener();
        SwitchButtonListener.setListener(this);

        IntentFilter filter = new IntentFilter(WIDGET_BUTTON);
        filter.addAction(WIDGET_BUTTON_NEXT);
        filter.addAction(WIDGET_BUTTON_BACK);
        filter.addAction(WIDGET_BUTTON_CLOSE);
        context.registerReceiver(listener, filter);
        Intent resultIntent = new Intent(context, MediaPlayerActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MediaPlayerActivity.class);
// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT, so building it again refreshes the same pending
        // intent rather than adding another.
        resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        view = new RemoteViews(context.getPackageName(), R.layout.player_notification);

    }

    /**
     * Does nothing under SINGLE_TRACK_REPEATE, where looping makes the player restart the track
     * itself. With shuffle on, the repeat mode is ignored and a random index is picked, which can
     * be the track that just ended.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(repeateMode!=SINGLE_TRACK_REPEATE) {
            if(shuffleEnabled){
                // nextInt(size) yields 0 to size-1; with 5 sounds that is 0 to 4.
                currentSound = random.nextInt(sounds.size());
                try {
                    loadTrack();
                    musicPlayerListener.onTrackChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // NO_REPEATE and REPEATE_ALL both advance by one and differ only at the last
                // track: with 3 sounds and currentSound 2, both go to 0, but only NO_REPEATE
                // pauses first.
                switch (repeateMode) {
                    case NO_REPEATE:
                        if (currentSound < sounds.size() - 1) {
                            currentSound++;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // End of the list: rewind to the first track without playing it
                            currentSound = 0;
                            // stopPlay shows the play icon and clears started, and loadTrack only
                            // calls start() while started is true, so the first track stays silent.
                            stopPlay();
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case REPEATE_ALL:
                        if (currentSound < sounds.size() - 1) {
                            currentSound++;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // started is still true here, so loadTrack starts the first track
                            // playing again.
                            currentSound = 0;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Keeps currentSound unchanged; it is not reset to match the new list.
     */
    public void setSounds(List<Sound> sounds) {
        this.sounds = sounds;
    }

    public boolean isEmpty(){
        return sounds.isEmpty();
    }

    /**
     * Linear scan for the first sound whose id equals soundName; if none matches, currentSound
     * keeps its previous value.
     */
    private void selectSound(String soundName){

        for(int i=0; i<sounds.size(); i++){
            if(sounds.get(i).getSoundId().equals(soundName)){
                currentSound = i;
                break;
            }
        }
    }

    /**
     * Reads metadata through a fresh retriever, then resets the player, sets the data source and
     * prepares synchronously, then updates the notification views. Playback resumes only while
     * started is true, so a paused player stays paused on the new track.
     */
    private void loadTrack() throws IOException {

        AssetFileDescriptor descriptor = context.getAssets().openFd(sounds.get(currentSound).getValue());
        mmr.release();
        mmr = new MediaMetadataRetriever();
        mmr.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

        track = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        // Returns the player to the idle state, the only state in which setDataSource may be
        // called after a previous track.
        reset();

        setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        prepare();
        // Closed only after both the retriever and the player have been handed its file
        // descriptor.
        descriptor.close();

        setName();
        // Embedded cover art goes into the notification; tracks without art show the music_disk
        // drawable.
        byte[] art = mmr.getEmbeddedPicture();
        if(art != null) {
            InputStream is = new ByteArrayInputStream(art);
            Bitmap bm = BitmapFactory.decodeStream(is);

            view.setImageViewBitmap(R.id.notificationCover, bm);
        } else {
            view.setImageViewResource(R.id.notificationCover, R.drawable.music_disk);
        }

        view.setTextViewText(R.id.notificationTitle, track);
        view.setTextViewText(R.id.notificationArtist, artist);

        if(started)
        start();
    }

    /**
     * An empty or null soundName, or one that matches no id, keeps the current index (0 on a new
     * player). Unlike loadTrack, it creates the first retriever without releasing one and does not
     * reset, so the player must still be idle, which setDataSource requires.
     */
    public void init(String soundName) throws IOException {

        if(!TextUtils.isEmpty(soundName))
            selectSound(soundName);



        AssetFileDescriptor descriptor = context.getAssets().openFd(sounds.get(currentSound).getValue());
        mmr = new MediaMetadataRetriever();
        mmr.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

        track = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        setName();
        byte[] art = mmr.getEmbeddedPicture();
        if(art != null) {
            InputStream is = new ByteArrayInputStream(art);
            Bitmap bm = BitmapFactory.decodeStream(is);

            view.setImageViewBitmap(R.id.notificationCover, bm);
        } else {
            view.setImageViewResource(R.id.notificationCover, R.drawable.music_disk);
        }

        view.setTextViewText(R.id.notificationTitle, track);
        view.setTextViewText(R.id.notificationArtist, artist);


        setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

        prepare();
        descriptor.close();

        setVolume(1f, 1f);

        // The overridden start also posts the notification and sets started.
        start();
    }

    public MediaMetadataRetriever getMediaMetadataRetriever() {
        return mmr;
    }

    public void setMusicPlayerListener(MusicPlayerListener musicPlayerListener) {
        this.musicPlayerListener = musicPlayerListener;

    }

    /**
     * For example, an empty artist and a title of Song give "Unknown artist - Song".
     */
    public void setName(){
        if(TextUtils.isEmpty(artist))
            artist = "Unknown artist";

        if(TextUtils.isEmpty(track))
            track = "Unknown track";

        name = artist + " - " + track;
    }

    /**
     * Any value other than SINGLE_TRACK_REPEATE, unknown ones included, turns looping off and is
     * kept in repeateMode for onCompletion to act on.
     */
    public void setRepeateMode(int repeateMode){
        this.repeateMode = repeateMode;
        switch (repeateMode){
            case SINGLE_TRACK_REPEATE:{
                setLooping(true);
                break;
            }

            default: setLooping(false);

        }
    }

    /**
     * Shuffle overrides the repeat mode in onCompletion, next and back, except that
     * SINGLE_TRACK_REPEATE still keeps onCompletion from moving.
     */
    public void enableShuffleRepeate(boolean shuffleEnabled){
        this.shuffleEnabled = shuffleEnabled;
    }

    public boolean isShuffleEnabled(){return shuffleEnabled;}

    public int getRepeateMode(){
        return repeateMode;
    }


    /**
     * Posts notification id 0 and sets started; Jelly Bean and later get the expanded layout with
     * buttons, older versions a plain text one. loadTrack calls this, so each track change posts
     * the notification again.
     */
    @Override
    public void start() {
        super.start();
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
            addNotification();
        } else {
            addNotification16();
        }
        started = true;

    }




    /**
     * Wires each button to a broadcast of its own action. The four PendingIntents share request
     * code 0 but differ by action, so they stay distinct. The play button shows the pause image
     * because playback is running.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addNotification16(){

        Intent buttonIntent = new Intent(WIDGET_BUTTON);
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, 0);
        view.setOnClickPendingIntent(R.id.notificationPlay, buttonPendingIntent);

        buttonIntent = new Intent(WIDGET_BUTTON_NEXT);
        buttonPendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, 0);
        view.setOnClickPendingIntent(R.id.notificationNext, buttonPendingIntent);

        buttonIntent = new Intent(WIDGET_BUTTON_CLOSE);
        buttonPendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, 0);
        view.setOnClickPendingIntent(R.id.notificationClose, buttonPendingIntent);

        buttonIntent = new Intent(WIDGET_BUTTON_BACK);
        buttonPendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, 0);
        view.setOnClickPendingIntent(R.id.notificationBack, buttonPendingIntent);

        // setOngoing(true) keeps the user from swiping the notification away; bigContentView is
        // attached after build.
        musicNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.player)
                .setContentTitle("Now playing:")
                .setTicker(name)
                .setContentText(name).setContentIntent(resultPendingIntent)
                .setOngoing(true)
                .build();
        view.setImageViewResource(R.id.notificationPlay, R.drawable.pause_button_bg);
        musicNotification.bigContentView = view;

        mNotificationManager.notify(0, musicNotification);
    }

    /**
     * Plain ongoing notification with no buttons, so on these versions only the content intent
     * opens the player.
     */
    private void addNotification() {

        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.player)
                        .setContentTitle("Now playing:")
                        .setContentText(name)
                        .setOngoing(true);

        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * cancelAll removes every notification posted through this manager, not just id 0. The play
     * image is set so that a later repost shows the stopped state. No listener callback is made.
     */
    @Override
    public void stop() {
        mNotificationManager.cancelAll();
        super.stop();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setImageViewResource(R.id.notificationPlay, R.drawable.play_button_bg);
        }
        started = false;
    }

    /**
     * Reached from the notification's close button: it removes the notification, pauses, and
     * reports a paused state to the listener.
     */
    @Override
    public void pause() {
        mNotificationManager.cancelAll();
        super.pause();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setImageViewResource(R.id.notificationPlay, R.drawable.play_button_bg);
        }
        musicPlayerListener.onStateChanged(true);
        started = false;

    }

    /**
     * Without shuffle, moves forward and wraps from the last track to the first; with 5 sounds,
     * index 4 goes to 0. The listener is called after the try block.
     */
    @Override
    public void next() {
        if(shuffleEnabled) {
            currentSound = random.nextInt(sounds.size());

        }
        else if (currentSound < sounds.size() - 1) {
            currentSound++;
        } else {
            currentSound = 0;
        }



        try {
            loadTrack();
        } catch (IOException e) {
            e.printStackTrace();
        }
        musicPlayerListener.onTrackChanged();
    }

    /**
     * Without shuffle, moves back and wraps from the first track to the last; with 5 sounds, index
     * 0 goes to 4.
     */
    @Override
    public void back() {
        if(shuffleEnabled) {
            currentSound = random.nextInt(sounds.size());
        }
        else if (currentSound > 0) {
            currentSound--;
        } else {
            currentSound = sounds.size() - 1;
        }
        try {
            loadTrack();
        } catch (IOException e) {
            e.printStackTrace();
        }
        musicPlayerListener.onTrackChanged();
    }

    /**
     * Calls super.start, skipping the overridden start, so the notification is not rebuilt.
     * Instead, the stored musicNotification from an earlier start is reposted with the pause
     * image.
     */
    @Override
    public void startPlay() {
        super.start();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setImageViewResource(R.id.notificationPlay, R.drawable.pause_button_bg);
            mNotificationManager.notify(0, musicNotification);
        }
        musicPlayerListener.onStateChanged(false);
        started = true;
    }

    /**
     * Unlike pause, this keeps the notification posted, now showing the play image, so playback
     * can be resumed from it.
     */
    @Override
    public void stopPlay() {
        super.pause();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setImageViewResource(R.id.notificationPlay, R.drawable.play_button_bg);
            mNotificationManager.notify(0, musicNotification);
        }
        musicPlayerListener.onStateChanged(true);
        started = false;
    }

    /**
     * onStateChanged receives true after pause and stopPlay, and false after startPlay.
     */
    public interface MusicPlayerListener {
        void onTrackChanged();
        void onStateChanged(boolean pause);
    }

    /**
     * Routes notification button broadcasts to the single static listener set by the newest
     * MusicPlayer; with no listener set, each action is only logged.
     */
    public static class SwitchButtonListener extends BroadcastReceiver
    {
        private static OnButtonsClickListener clickListener;
        private static void setListener(OnButtonsClickListener listener){
            clickListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The play button toggles on the static started flag: stopPlay when playing, startPlay
            // otherwise. Close maps to pause, which also removes the notification.
            if(intent.getAction().equals(WIDGET_BUTTON)){
                if(started){
                    if(clickListener!=null) {
                        clickListener.stopPlay();
                    }
                } else {
                    if(clickListener!=null) {
                        clickListener.startPlay();
                    }
                }
            } else if(intent.getAction().equals(WIDGET_BUTTON_NEXT)){
                if(clickListener!=null) {
                    clickListener.next();
                }
            } else if(intent.getAction().equals(WIDGET_BUTTON_BACK)){
                if(clickListener!=null) {
                    clickListener.back();
                }
            }else if(intent.getAction().equals(WIDGET_BUTTON_CLOSE)){
                if(clickListener!=null) {
                    clickListener.pause();
                }
            }
            Log.d("BUTTON_INTENT", intent.getAction());
        }
    }


}
