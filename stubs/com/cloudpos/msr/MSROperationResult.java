/*
 * Stand-in for the terminal platform SDK's result of a swipe.
 */
package com.cloudpos.msr;

public class MSROperationResult {
    private final MSRTrackData trackData;

    public MSROperationResult(MSRTrackData trackData) {
        this.trackData = trackData;
    }

    public MSRTrackData getMSRTrackData() {
        return trackData;
    }
}
