/*
 * Playback control callbacks; MusicPlayer implements them, and its notification broadcast receiver
 * calls them.
 */
package com.midavan.hotskinsforminecraft.interfaces;

public interface OnButtonsClickListener {

    void startPlay();
    void stopPlay();
    void pause();
    void next();
    void back();

}
