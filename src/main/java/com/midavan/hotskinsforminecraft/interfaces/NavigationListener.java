/*
 * Callback for opening a screen by tag, optionally adding it to the back stack.
 */
package com.midavan.hotskinsforminecraft.interfaces;

public interface NavigationListener {

    void openScreen(String tag, boolean addToBackStack);

}
