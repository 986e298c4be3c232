/*
 * Holds a fixed map position and region number; all three fields are final and set only by the
 * constructor.
 */
package com.valtavo.database;

/**
 * A country's place on the map: x and y, and the region it belongs to.
 */
public class VirtualLocation {
    private final int x;
    private final int y;
    private final int region;

    public VirtualLocation(int x, int y, int region) {
        this.x = x;
        this.y = y;
        this.region = region;
    }
}
