/*
 * Measures wall-clock milliseconds since the last start call. Calling start again resets the
 * count.
 */
package com.valtavo.util;

public class Stopwatch {

    private long baseTime;
    private long unusedOffset = 0;

    public void start(){
        baseTime = System.currentTimeMillis();
    }

    public long elapsedMillis() {
        return System.currentTimeMillis() - baseTime;
    }
}
