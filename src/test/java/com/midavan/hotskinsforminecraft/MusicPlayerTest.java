/*
 * Checks how the shared player moves between tracks, by the screen's title and whether it plays.
 * It covers a track playing out under each repeat mode and shuffle, and next and back wrapping at
 * the list's ends. An "end" tap lets the main looper run for the rest of the current track.
 */
package com.midavan.hotskinsforminecraft;

import static com.midavan.hotskinsforminecraft.Phone.screen;
import static com.midavan.hotskinsforminecraft.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.midavan.hotskinsforminecraft.mediaplayer.MusicPlayerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** MusicPlayer's rules, as the player screen and the notification reach them. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    private static void assertTrack(Activity activity, String title, boolean playing) {
        assertEquals(title, screen(activity, R.id.title));
        assertEquals(playing, MusicPlayerHelper.getMusicPlayer().isPlaying());
    }

    @Test
    public void trackEndFollowsRepeatAndShuffle() {
        Activity activity = Phone.open("dusk.ogg");
        // Repeat off: the end of Dusk starts the third track. The end of that last track wraps to
        // Dawn but stops.
        Phone.tap(activity, "end");
        assertTrack(activity, "Unknown track", true);
        Phone.tap(activity, "end");
        assertTrack(activity, "Dawn", false);

        // Resumes, then sets repeat to one, so the end of Dawn replays Dawn.
        activity.findViewById(R.id.play).performClick();
        Phone.tap(activity, "repeat");
        Phone.tap(activity, "end");
        assertTrack(activity, "Dawn", true);

        // Repeat all: back from Dawn wraps to the last track, whose end wraps to Dawn while still
        // playing.
        Phone.tap(activity, "repeat");
        Phone.tap(activity, "back");
        Phone.tap(activity, "end");
        assertTrack(activity, "Dawn", true);

        // Shuffle order is random, so only membership in the three titles is checked, over twenty
        // track ends.
        Phone.tap(activity, "shuffle");
        for (int i = 0; i < 20; i++) {
            Phone.tap(activity, "end");
            assertTrue(Arrays.asList("Dawn", "Dusk", "Unknown track").contains(screen(activity, R.id.title)));
        }
    }

    @Test
    public void nextAndBackWrapAndKeepAPausedPlayerPaused() {
        Activity activity = Phone.open("dawn.ogg");
        activity.findViewById(R.id.play).performClick();
        // Back from the first track wraps to the last. Next wraps forward again, and a paused
        // player stays paused.
        Phone.tap(activity, "back");
        assertTrack(activity, "Unknown track", false);
        Phone.tap(activity, "next");
        assertTrack(activity, "Dawn", false);
    }

    @Test
    public void untaggedFirstTrackShowsPlaceholdersInTheExpandedNotification() {
        Phone.open("hum.ogg");
        View expanded = Phone.notificationView();
        assertEquals("Unknown track", text(expanded, R.id.notificationTitle));
        assertEquals("Unknown artist", text(expanded, R.id.notificationArtist));
    }
}
