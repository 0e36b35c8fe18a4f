/*
 * Holds the two strings unchanged for the player; MediaPlayerActivity makes one per asset file,
 * with the file name as id.
 */
package com.midavan.hotskinsforminecraft.db.tables.items;

/**
 * A sound the player can play: its id and the asset path it is read from.
 */
public class Sound {

    private final String soundId;
    private final String value;

    public Sound(String soundId, String value) {
        this.soundId = soundId;
        this.value = value;
    }

    public String getSoundId() {
        return soundId;
    }

    public String getValue() {
        return value;
    }
}
