package com.pelvatix.mips.services.mba_policy;

/**
 * The MBA policy service: requests go to serviceUrl.baseUrl() + path.
 */
public final class UrlConfig {
    /** The service's base URL, ending in "/". */
    public static String baseUrl = "https://mobile.example/SSFGateway/mvs/";
    public static final ServiceUrl serviceUrl = new ServiceUrl();

    public static final class ServiceUrl {
        public String baseUrl() {
            return UrlConfig.baseUrl;
        }
    }
}
