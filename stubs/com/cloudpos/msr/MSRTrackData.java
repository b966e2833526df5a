/*
 * Stand-in for the terminal platform SDK's magnetic tracks: the raw bytes of tracks 1 to 3 as the
 * head read them (index 0 to 2), null for a track that wasn't there.
 */
package com.cloudpos.msr;

public class MSRTrackData {
    private final byte[][] tracks;

    public MSRTrackData(byte[][] tracks) {
        this.tracks = tracks;
    }

    public byte[] getTrackData(int index) {
        return index < tracks.length ? tracks[index] : null;
    }
}
