/*
 * Fills Robolectric's media shadows so the app's player and metadata retriever get answers for
 * each packaged asset. It also gives the tests their helpers to open the screen, tap and read text
 * back. setUp must run before any open: it resets the static player state and registers the data
 * the shadows match on.
 */
package com.midavan.hotskinsforminecraft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midavan.hotskinsforminecraft.activities.MediaPlayerActivity;
import com.midavan.hotskinsforminecraft.mediaplayer.MusicPlayer;
import com.midavan.hotskinsforminecraft.mediaplayer.MusicPlayerHelper;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The phone's part under Robolectric: the media player's info (each shipped sound's real length)
 * and the tag reader's titles and artists, both read from the files in src/main/assets/sounds;
 * and a user's taps on the screen and on the notification.
 */
public class Phone {

    public static void setUp() throws Exception {
        // A new start: no shared player and nothing playing yet.
        ReflectionHelpers.setStaticField(MusicPlayerHelper.class, "musicPlayer", null);
        // Reset together with the player, so each test begins from the same static state.
        ReflectionHelpers.setStaticField(MusicPlayer.class, "started", false);
        // Silences jaudiotagger's logging while the files are read.
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        // Names a descriptor-based source by its start offset alone. The source registered here
        // and the one the app opens from the same asset then match, even though they use different
        // descriptors.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        Context context = RuntimeEnvironment.getApplication();
        for (String name : context.getAssets().list("sounds")) {
            // Read from the source tree, relative to the working directory, for tags and length.
            // The matching key comes from the packaged asset below.
            AudioFile file = AudioFileIO.read(new File("src/main/assets/sounds", name));
            try (AssetFileDescriptor afd = context.getAssets().openFd("sounds/" + name)) {
                DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // Seconds to milliseconds, rounded, e.g. 2.3456 s gives 2346 ms; this is the
                // duration an "end" tap waits out.
                int length = (int) Math.round(file.getAudioHeader().getPreciseTrackLength() * 1000);
                // Registers the length with no preparation delay.
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(length, 0));
                Tag tag = file.getTag();
                addTag(source, tag, FieldKey.TITLE, MediaMetadataRetriever.METADATA_KEY_TITLE);
                addTag(source, tag, FieldKey.ARTIST, MediaMetadataRetriever.METADATA_KEY_ARTIST);
            }
        }
    }

    private static void addTag(DataSource source, Tag tag, FieldKey field, int key) {
        // An untagged file or an empty field registers nothing. That key then has no metadata,
        // which is how the third track shows "Unknown track" and "Unknown artist".
        String value = tag == null ? "" : tag.getFirst(field);
        if (!value.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(source, key, value);
        }
    }

    /** play, next, back, close: the notification's buttons; repeat, shuffle: the screen's; end: the track plays out. */
    public static void tap(Activity activity, String what) {
        // Notification taps inflate the expanded view afresh from the current notification each
        // time.
        switch (what) {
            case "play": click(notificationView(), R.id.notificationPlay); break;
            case "next": click(notificationView(), R.id.notificationNext); break;
            case "back": click(notificationView(), R.id.notificationBack); break;
            case "close": click(notificationView(), R.id.notificationClose); break;
            case "repeat": activity.findViewById(R.id.repeat).performClick(); break;
            case "shuffle": activity.findViewById(R.id.shuffle).performClick(); break;
            case "end":
                MusicPlayer player = MusicPlayerHelper.getMusicPlayer();
                // Advances the clock by the remaining milliseconds, e.g. 3000 − 1200 = 1800, so
                // the track's completion fires.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(player.getDuration() - player.getCurrentPosition()));
                break;
            default: throw new IllegalArgumentException("No such tap: " + what);
        }
        // Runs whatever the tap posted, so the screen and notification are updated before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Opens the player screen as the launcher does, with the sound id as its extra. */
    public static MediaPlayerActivity open(String soundId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra(MediaPlayerActivity.EXTRA_SOUND_ID, soundId);
        // setup takes the activity through onCreate to visible, so displayElement has run and the
        // notification is posted.
        return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String screen(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first notification is returned; null when none is posted, which the close and
        // stop tests rely on.
        return all.isEmpty() ? null : all.get(0);
    }

    /** The notification's expanded view, as the phone shows it. */
    public static View notificationView() {
        Context context = RuntimeEnvironment.getApplication();
        // Inflates the RemoteViews into a new view, so its buttons can be clicked and its texts
        // read. Each call builds a separate copy.
        return notification().bigContentView.apply(context, new FrameLayout(context));
    }
}
