/*
 * Exposes one server's short and long country names through getters; nothing in the class sets
 * them.
 */
package com.valtavo.database;

/**
 * One server of the list, filled by Gson from the matching JSON keys.
 */
public class LocationDetail {
    private String countryShort;
    private String countryLong;

    public String getCountryShort() {
        return countryShort;
    }

    public String getCountryLong() {
        return countryLong;
    }
}
