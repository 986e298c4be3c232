/*
 * Gson root of the config response; LoadingActivity branches on its error code.
 */
package com.valtavo.database;

import java.util.List;

public class ConfigObject {
    public String message;
    public int    error;
    public String urlUpdate;
    public List<ConfigData> data;
}
