/*
 * Mirrors the server list response as two nested lists: getData gives LocationData groups, and
 * each group's own getData gives its LocationDetail entries, so callers read two levels deep.
 */
package com.valtavo.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The server list response: error 0 on success, and groups of servers.
 */
public class LocationObject {
    private int error;
    private List<LocationData> data;

    public int getError() {
        return error;
    }

    public List<LocationData> getData() {
        return data;
    }

    public static class LocationData {
        private ArrayList<LocationDetail> data;

        public ArrayList<LocationDetail> getData() {
            return data;
        }
    }
}
