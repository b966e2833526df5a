/*
 * Carries the outcome of a card read. It holds three track strings, one lrc value per track, a
 * result code and a flag that marks a stopped read. The tracks start empty and resultCode starts
 * at zero, so an untouched instance reads as an empty result. Every field is public and also has a
 * plain getter and setter.
 */
package com.talveza.hdm.entity;

public class TrackData {
    public String track1 = "";
    public String track2 ="";
    public String track3 = "";
    /**
     * All three lrc fields start at 2, not 0, so a reader must not treat 0 as the unset value.
     */
    public int lrc1 = 2;
    public int lrc2 = 2;
    public int lrc3 = 2;
    public int resultCode = 0x00;
    public boolean isStopCard = false;

    public int getLrc1() {
        return lrc1;
    }

    public int getLrc2() {
        return lrc2;
    }

    public int getLrc3() {
        return lrc3;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public boolean isStopCard() {
        return isStopCard;
    }

    public void setLrc1(int lrc1) {
        this.lrc1 = lrc1;
    }

    public void setLrc2(int lrc2) {
        this.lrc2 = lrc2;
    }

    public void setLrc3(int lrc3) {
        this.lrc3 = lrc3;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * The parameter is stopCard while the field keeps the is prefix, so this setter and
     * isStopCard() form the stopCard bean property.
     */
    public void setStopCard(boolean stopCard) {
        isStopCard = stopCard;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }
}
