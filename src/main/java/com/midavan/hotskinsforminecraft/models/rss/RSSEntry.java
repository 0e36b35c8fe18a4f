package com.midavan.hotskinsforminecraft.models.rss;

/**
 * One entry of an RSS feed, as IAsyncTask hands them on; nothing reads its fields yet.
 */
public class RSSEntry {
}
