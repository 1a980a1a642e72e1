package com.d6.lib.event;

/**
 * Posted on the event bus once the per-school settings have been stored.
 */
public class FeedSettingsLoadedEvent {
}
