package com.dorrotro.android.uaf.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Outcome;
import com.garletra.android.framework.service.Mfac;
import com.pelvatix.mips.services.Start;
import com.garletra.uaf.ver0100.types.UafException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.FidoServer;
import stubs.StubTls;
import stubs.PhoneHttps;
import stubs.TrustedFacetsServer;

/** Facet ID validation against the AppID's trusted facets list. */
@RunWith(RobolectricTestRunner.class)
public class FacetIDsValidatorTest {
    static final String FACETS = "{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":0},"
            + "\"ids\":[\"android:apk-key-hash:Y2FsbGVy\",\"https://login.example.com\",\"ftp://x.example.com\"]}]}";
    Application app;
    TrustedFacetsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSDKConfig.instance = null;
        Start.forgetUafClient();
        Mfac.init(app);
        PhoneHttps.install();
        StubTls.trustOnDevice();
        server = new TrustedFacetsServer();
        server.facetsJson = FACETS;
    }

    @After
    public void tearDown() {
        server.close();
        AppSDKConfig.instance = null;
    }

    static void assertRefused(Outcome expected, Runnable check) {
        try {
            check.run();
            fail("facet accepted");
        } catch (UafException e) {
            assertEquals(expected, e.error());
        }
    }

    @Test
    public void facetInTheAppIdListIsTrusted() {
        FacetIDsValidator validator = new FacetIDsValidator(server.url("facets"), app);
        assertEquals("android:apk-key-hash:Y2FsbGVy", validator.checkFacetId("android:apk-key-hash:Y2FsbGVy", false, false));
        assertTrue(server.requests.get(0).endsWith("Accept=application/fido.trusted-apps+json"));
        // A web origin matches the list by scheme, host and port.
        assertEquals("https://login.example.com/signin", validator.checkFacetId("https://login.example.com/signin", false, false));
        // Not listed: refused, after the cached list and one forced update.
        assertRefused(Outcome.APP_NOT_FOUND, () -> validator.checkFacetId("android:apk-key-hash:b3RoZXI", false, false));
        assertRefused(Outcome.APP_NOT_FOUND, () -> validator.checkFacetId("ftp://x.example.com", false, false));
    }

    @Test
    public void redirectIsFollowedOnlyWhenAuthorized() {
        String facet = "android:apk-key-hash:Y2FsbGVy";
        assertEquals(facet, new FacetIDsValidator(server.url("moved"), app).checkFacetId(facet, false, false));

        server.redirectAuthorized = false;
        assertRefused(Outcome.APP_NOT_FOUND,
                () -> new FacetIDsValidator(server.url("moved?again"), app).checkFacetId(facet, false, false));
    }

    @Test
    public void rulesWithoutTheList() {
        int before = server.requests.size();
        // Blank AppID: any facet; local caller: trusted; same host as the AppID: trusted.
        assertEquals("android:apk-key-hash:eA", new FacetIDsValidator("", app).checkFacetId("android:apk-key-hash:eA", false, false));
        assertEquals("android:apk-key-hash:eA", new FacetIDsValidator(server.url("facets"), app).checkFacetId("android:apk-key-hash:eA", false, true));
        assertEquals("https://127.0.0.1/", new FacetIDsValidator(server.url("facets"), app).checkFacetId("https://127.0.0.1/", true, false));
        assertEquals(before, server.requests.size());
        // A non-HTTPS AppID must equal the facet.
        assertEquals("android:apk-key-hash:eA", new FacetIDsValidator("android:apk-key-hash:eA", app).checkFacetId("android:apk-key-hash:eA", false, false));
        assertRefused(Outcome.PROTOCOL_ERROR, () -> new FacetIDsValidator("http://example.com", app).checkFacetId("android:apk-key-hash:eA", false, false));
        // A browser's origin must be HTTPS.
        assertRefused(Outcome.APP_NOT_FOUND, () -> new FacetIDsValidator("", app)
                .validateCaller(0, 0, new ActivityProxy(app, false), "http://example.com", false, null));
    }

    @Test
    public void browserOriginEndingInASlashKeepsItsHost() {
        // a local request that may act as a browser, for a page whose origin is given with its "/"
        shadowOf(app).grantPermissions("org.braderix.uaf.permissions.ACT_AS_WEB_BROWSER");
        assertEquals("https://login.example.com/", new FacetIDsValidator(server.url("facets"), app).validateCaller(
                android.os.Process.myPid(), android.os.Process.myUid(), new ActivityProxy(app, false), "https://login.example.com/", true, null));
    }
}
