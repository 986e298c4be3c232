/*
 * Builds the proxy API endpoint URLs from one server base. The base is read from the
 * "proxy.server" system property on every call, with a built-in default.
 */
package com.valtavo.api;

public class ProxyUrls {

    // The system property "proxy.server" points the app at another server, such as a local one
    private static String getServer() {
        return System.getProperty("proxy.server", "http://203.0.113.10");
    }

    /**
     * The trailing "?" lets RequestBuilder.buildUrl append its joined params directly, giving
     * .../metaProxy?a=1&b=2.
     */
    public static String getMetaProxyUrl () {
        return getServer() + "/proxyserver/api/metaProxy?";
    }
    public static String getLocationListUrl () {
        return getServer() + "/proxyserver/api/listProxy";
    }
    public static String getDetailProxyUrl () {
        return getServer() + "/proxyserver/api/detailProxy?";
    }

}
