package com.d6.lib.event;

/**
 * Posted on the event bus once the banner list has been loaded.
 */
public class AdsLoadedEvent {
}
