package com.quaralix.video;

/**
 * Fields of an interface are implicitly public, static and final.
 */
public interface UrlConstants {

    // The default URL for the web view
    static final String DEFAULT_WEB_VIEW_URL = "https://www.video-site.example:8443";

    // The API endpoints for splash info and check version
    static final String SPLASH_INFO_URL = "https://api.example:9443/splash_info";
    static final String CHECK_VERSION_URL = "https://api.example:9443/check_version";
    static final String CONFIG_INFO_URL = "https://config.example/youseeilook";

}
