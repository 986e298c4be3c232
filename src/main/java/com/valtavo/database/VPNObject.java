/*
 * Mirrors the profile response in the same two-level shape as the server list: getData gives
 * VPNData groups, and each group's getData gives VPNDetail entries. Callers read the config text
 * through getOpenVpnConfigDataBase64.
 */
package com.valtavo.database;

import java.util.List;

/**
 * The profile response: error 0 on success, and groups of profiles, each holding the encrypted
 * OpenVPN config of its country.
 */
public class VPNObject {
    private int error;
    private List<VPNData> data;

    public int getError() {
        return error;
    }

    public List<VPNData> getData() {
        return data;
    }

    public static class VPNData {
        private List<VPNDetail> data;

        public List<VPNDetail> getData() {
            return data;
        }
    }

    /**
     * One profile entry; the config comes back as the raw string held in the field, with no
     * decoding in this class.
     */
    public static class VPNDetail {
        private String countryShort;
        private String countryLong;
        private String openVpnConfigDataBase64;

        public String getCountryLong() {
            return countryLong;
        }

        public String getOpenVpnConfigDataBase64() {
            return openVpnConfigDataBase64;
        }
    }
}
