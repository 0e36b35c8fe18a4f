/*
 * Drives MediaPlayerActivity through Phone, which opens the screen with a sound id and taps either
 * the notification's buttons or the screen's own. Each test then checks the same state in three
 * places: the shared MusicPlayer, the activity's text views and the posted notification.
 * Phone.setUp clears the static player first, so every open builds a fresh player over
 * assets/sounds. Titles and artists come from the files' tags, and the assertions rely on the
 * track order dawn, dusk, then an untagged third track.
 */
package com.midavan.hotskinsforminecraft;

import static com.midavan.hotskinsforminecraft.Phone.screen;
import static com.midavan.hotskinsforminecraft.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.midavan.hotskinsforminecraft.activities.MediaPlayerActivity;
import com.midavan.hotskinsforminecraft.mediaplayer.MusicPlayer;
import com.midavan.hotskinsforminecraft.mediaplayer.MusicPlayerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs, as a user reaches them: the screen's buttons and the notification's. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    private static MusicPlayer player() {
        return MusicPlayerHelper.getMusicPlayer();
    }

    private static String notificationText() {
        // The text joins artist and title, e.g. "Square Duo - Dusk".
        return Phone.notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static int playImage() {
        ImageView play = (ImageView) Phone.notificationView().findViewById(R.id.notificationPlay);
        // Compares the resource the shown drawable was made from, so the check is on which image
        // is shown: the play image or the pause image.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensAndPlaysTheChosenSoundOrElseTheFirst() throws Exception {
        // An id naming no sound still opens the screen, on the first listed sound, Dawn.
        assertEquals("Dawn", screen(Phone.open("no-such-sound"), R.id.title));

        // Clears the player the first open created. Without it the second open would take that
        // player over and ignore "dusk.ogg".
        Phone.setUp();
        MediaPlayerActivity activity = Phone.open("dusk.ogg");
        assertTrue(player().isPlaying());
        assertEquals("Dusk", screen(activity, R.id.title));
        assertEquals("Square Duo", screen(activity, R.id.artist));
        assertEquals("Pause", screen(activity, R.id.play));
        assertEquals("Square Duo - Dusk", notificationText());
        View expanded = Phone.notificationView();
        assertEquals("Dusk", text(expanded, R.id.notificationTitle));
        assertEquals("Square Duo", text(expanded, R.id.notificationArtist));
        assertEquals(R.drawable.pause_button_bg, playImage());
    }

    @Test
    public void playButtonsPauseAndResume() {
        MediaPlayerActivity activity = Phone.open("dawn.ogg");
        // The notification's play button; both the screen label and the notification image must
        // follow the player.
        Phone.tap(activity, "play");
        assertFalse(player().isPlaying());
        assertEquals("Play", screen(activity, R.id.play));
        assertEquals(R.drawable.play_button_bg, playImage());

        Phone.tap(activity, "play");
        assertTrue(player().isPlaying());
        assertEquals("Pause", screen(activity, R.id.play));
        assertEquals(R.drawable.pause_button_bg, playImage());

        // The screen's own play button toggles the same shared player.
        activity.findViewById(R.id.play).performClick();
        assertFalse(player().isPlaying());
        assertEquals("Play", screen(activity, R.id.play));
    }

    @Test
    public void nextAndBackChangeTheTrackOnScreenAndNotification() {
        MediaPlayerActivity activity = Phone.open("dawn.ogg");
        // The screen's next and the notification's back move the same track position, and both
        // views follow.
        activity.findViewById(R.id.next).performClick();
        assertEquals("Dusk", screen(activity, R.id.title));
        assertEquals("Square Duo - Dusk", notificationText());

        Phone.tap(activity, "back");
        assertEquals("Dawn", screen(activity, R.id.title));
        assertEquals("Sine Trio - Dawn", notificationText());

        Phone.tap(activity, "next");
        // Next then back returns to Dawn, and the player keeps playing.
        activity.findViewById(R.id.back).performClick();
        assertEquals("Dawn", screen(activity, R.id.title));
        assertTrue(player().isPlaying());
    }

    @Test
    public void repeatAndShuffleButtonsStepThroughTheirModes() {
        MediaPlayerActivity activity = Phone.open("dawn.ogg");
        // Mode starts at off, so each expected word is one step ahead of the mode before the tap.
        // The third tap wraps, (2 + 1) % 3 = 0.
        String[] words = {"Repeat: one", "Repeat: all", "Repeat: off"};
        for (int i = 0; i < words.length; i++) {
            Phone.tap(activity, "repeat");
            assertEquals(words[i], screen(activity, R.id.repeat));
            assertEquals((i + 1) % 3, player().getRepeateMode());
        }
        Phone.tap(activity, "shuffle");
        assertEquals("Shuffle: on", screen(activity, R.id.shuffle));
        assertTrue(player().isShuffleEnabled());
        Phone.tap(activity, "shuffle");
        assertEquals("Shuffle: off", screen(activity, R.id.shuffle));
        assertFalse(player().isShuffleEnabled());
    }

    @Test
    public void closePausesAndRemovesTheNotification() {
        MediaPlayerActivity activity = Phone.open("dawn.ogg");
        // Closing from the notification pauses the player, removes the notification and relabels
        // the screen through the listener.
        Phone.tap(activity, "close");
        assertNull(Phone.notification());
        assertFalse(player().isPlaying());
        assertEquals("Play", screen(activity, R.id.play));
    }

    @Test
    public void tappingTheNotificationReopensTheScreenOnTheRunningPlayer() throws Exception {
        Phone.open("dusk.ogg");
        MusicPlayer running = player();
        // Sends the notification's content intent. Idling the main looper lets Robolectric record
        // the activity start it causes.
        Phone.notification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());

        // Built from the recorded intent. The helper's player is not null, so onCreate skips
        // loading, and the test expects the same instance, still playing Dusk.
        MediaPlayerActivity reopened = Robolectric.buildActivity(MediaPlayerActivity.class, started).setup().get();
        assertSame(running, player());
        assertEquals("Dusk", screen(reopened, R.id.title));
        assertEquals("Pause", screen(reopened, R.id.play));
        // Next from Dusk reaches the untagged third track, so both placeholders show.
        Phone.tap(reopened, "next");
        assertEquals("Unknown track", screen(reopened, R.id.title));
        assertEquals("Unknown artist", screen(reopened, R.id.artist));
    }

    @Test
    public void stopEndsPlayingAndRemovesTheNotification() {
        Phone.open("dawn.ogg");
        // The helper still returns a player afterwards, but it no longer plays and its
        // notification is gone.
        MusicPlayerHelper.stopMusicPlayer();
        assertFalse(player().isPlaying());
        assertNull(Phone.notification());
    }
}
