/*
 * Stand-in for the terminal platform SDK's magnetic stripe reader. swipe() plays the person at
 * the terminal; waitForSwipe hands a pending swipe over once, or waits for one up to its timeout
 * (0: not at all, negative: until a swipe or cancelRequest) and then raises -40011.
 */
package com.cloudpos.msr;

import com.cloudpos.Device;
import com.cloudpos.DeviceException;

public class MSRDevice extends Device {
    private MSROperationResult pending;
    private boolean cancelled;
    private boolean checkLrc;

    /**
     * Swipes a card: the raw bytes of each track (start sentinel, data, '?', LRC), null for none.
     */
    public synchronized void swipe(byte[]... tracks) {
        pending = new MSROperationResult(new MSRTrackData(tracks));
        notifyAll();
    }

    public synchronized MSROperationResult waitForSwipe(int timeout) throws DeviceException {
        cancelled = false;
        long end = System.currentTimeMillis() + timeout;
        while (pending == null && !cancelled) {
            long left = end - System.currentTimeMillis();
            if (timeout >= 0 && left <= 0) {
                break;
            }
            try {
                wait(timeout < 0 ? 0 : left);
            } catch (InterruptedException e) {
                break;
            }
        }
        MSROperationResult result = pending;
        pending = null;
        if (result == null) {
            throw new DeviceException(-40011, "no card swiped");
        }
        return result;
    }

    public synchronized void cancelRequest() throws DeviceException {
        cancelled = true;
        notifyAll();
    }

    /**
     * Drops a pending swipe.
     */
    public synchronized void clear() {
        pending = null;
    }

    public synchronized void setCheckLrc(boolean checkLrc) {
        this.checkLrc = checkLrc;
    }

    public synchronized boolean isCheckLrc() {
        return checkLrc;
    }
}
