/*
 * Callback contract that receives a finished list of RSSEntry items, plus a second callback that
 * takes no arguments.
 */
package com.midavan.hotskinsforminecraft.interfaces;

import com.midavan.hotskinsforminecraft.models.rss.RSSEntry;

import java.util.List;

public interface IAsyncTask {

    void onLoadFinished(List<RSSEntry> list);
    void onConnectionInternet();
}
