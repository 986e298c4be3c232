/*
 * Gson target for one config entry; LoadingActivity reads its key and value.
 */
package com.valtavo.database;

public class ConfigDetail {
    public int id;
    public String key;
    public String value;
    public int active;
    public String packageName;
}
