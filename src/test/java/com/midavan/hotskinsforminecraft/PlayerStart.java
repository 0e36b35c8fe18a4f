/*
 * A scripted session rather than a check: it asserts nothing and prints two lines per step. One
 * line holds the screen's seven labels joined by " | ", the other the notification's title and
 * text.
 */
package com.midavan.hotskinsforminecraft;

import android.app.Activity;
import android.app.Notification;

import com.midavan.hotskinsforminecraft.activities.MediaPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the phone's part, then the player screen opened on -Dsound as a user would,
 * then the -Dtaps in order, printing what the screen and the notification show after each.
 * The normal test run leaves it out (its name ends in no Test).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStart {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        // An unset -Dsound gives a null extra, which the activity passes on to the player
        // unchanged.
        MediaPlayerActivity activity = Phone.open(System.getProperty("sound"));
        show("open", activity);
        // An unset list splits to one empty name, which is skipped. "play,,next" runs play then
        // next, and an unknown name throws from Phone.tap.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                Phone.tap(activity, tap);
                show(tap, activity);
            }
        }
    }

    private static void show(String after, MediaPlayerActivity activity) {
        System.out.println("after " + after + ": screen: " + screen(activity));
        System.out.println("after " + after + ": notification: " + notificationLine());
    }

    private static String screen(Activity activity) {
        StringBuilder line = new StringBuilder();
        for (int id : new int[]{R.id.title, R.id.artist, R.id.back, R.id.play, R.id.next, R.id.repeat, R.id.shuffle}) {
            // No separator before the first label.
            line.append(line.length() == 0 ? "" : " | ").append(Phone.screen(activity, id));
        }
        return line.toString();
    }

    private static String notificationLine() {
        Notification n = Phone.notification();
        // Title and text joined by a space; after close there is no notification to show.
        return n == null ? "no notification" : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
