/*
 * Plain mutable data holder for reader settings: timeout, retries, status, label, tag, length,
 * count and flags, each with a getter and setter that store and return the value without checks or
 * conversion. Numeric fields default to 0 and strings to null until set, and the class itself
 * attaches no units or meaning to any field.
 */
package com.talveza.uranuslite.impl;

public class ReaderConfig {
    public int timeout;
    public int retries;
    public int status;
    public String label;
    public String tag;
    public int length;
    public int count;
    public int flags;

    public int getTimeout() {
        return timeout;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getRetries() {
        return retries;
    }

    public int getFlags() {
        return flags;
    }

    public String getTag() {
        return tag;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getLength() {
        return length;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
