/*
 * Gson target for one named group of entries in the config response.
 */
package com.valtavo.database;

import java.util.List;

public class ConfigData {
    public String name;
    public List<ConfigDetail> data;
}
