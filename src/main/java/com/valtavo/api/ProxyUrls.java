package com.valtavo.api;

public class ProxyUrls {

    public static String getMetaProxyUrl () {
        return "http://203.0.113.10/proxyserver/api/metaProxy?";
    }
    public static String getListProxyUrl () {
        return "http://203.0.113.10/proxyserver/api/listProxy";
    }
    public static String getDetailProxyUrl () {
        return "http://203.0.113.10/proxyserver/api/detailProxy?";
    }

}
