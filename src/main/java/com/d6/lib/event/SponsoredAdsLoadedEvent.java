package com.d6.lib.event;

/**
 * Posted on the event bus once the sponsored (grey block) banner list has been loaded.
 */
public class SponsoredAdsLoadedEvent {
}
