package com.velvonex.malmanac.urlmessage;

/**
 * The API's addresses, all built from one base address: the public API's, or the system property
 * malmanac.api where it is given.
 */
public class UrlMessage {
    public static final String baseUrl = System.getProperty("malmanac.api", "https://api.jisuapi.com");
    public static final String dreamUrl = baseUrl + "/dream/search";
    public static final String dateUrl = baseUrl + "/huangli/date";
    public static final String astroUrl = baseUrl + "/astro/fortune";
    public static final String astroAllUrl = baseUrl + "/astro/all";
}
