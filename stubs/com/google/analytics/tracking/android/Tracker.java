// Stand-in for Google Analytics v3's Tracker (served by no registry here): holds its tracking id, sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
