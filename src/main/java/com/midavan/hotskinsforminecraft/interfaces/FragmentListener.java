/*
 * Callback contract for switching screens by tag, with a back-stack choice, an id and a title.
 */
package com.midavan.hotskinsforminecraft.interfaces;

public interface FragmentListener {



    void changeFragment(String tag, boolean addToBackstatck, String id, String title);

}
