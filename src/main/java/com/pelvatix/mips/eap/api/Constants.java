/*
 * Holds one shared constant, a cache domain name string, for other classes to reference.
 */
package com.pelvatix.mips.eap.api;

public class Constants {
    public static final String CACHE_DOMAIN_MEC = "MEC_EDS";
}
