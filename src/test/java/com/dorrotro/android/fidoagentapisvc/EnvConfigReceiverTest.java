package com.dorrotro.android.fidoagentapisvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.pelvatix.mips.services.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AgentConfig;
import unnamed.RateLimiter;

/** The FIDO agent's environment switch, delivered as an adb broadcast. */
@RunWith(RobolectricTestRunner.class)
public class EnvConfigReceiverTest {

    private static Intent target(String reg, String auth, boolean override) {
        return new Intent("com.pelvatix.fdoagent.SET_FIDO_SERVER_TARGET")
                .putExtra("regUrl", reg).putExtra("authUrl", auth).putExtra("overrideClient", override);
    }

    @Test
    public void setsAndRestoresServerTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Start.deliver(app, target("https://127.0.0.1:8443/reg", "https://127.0.0.1:8443/auth", true));
        AgentConfig.ServerUrls urls = AgentConfig.load(app);
        assertEquals("https://127.0.0.1:8443/reg", urls.regUrl);
        assertEquals("https://127.0.0.1:8443/auth", urls.authUrl);
        assertTrue(urls.overridable);

        Start.deliver(app, new Intent("com.pelvatix.fdoagent.RESTORE_FIDO_SERVER_DEFAULT"));
        urls = AgentConfig.load(app);
        assertNull(urls.regUrl);
        assertNull(urls.authUrl);
        assertFalse(urls.overridable);
    }

    @Test
    public void ignoresNonHttpOrMissingUrls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Start.deliver(app, target("ftp://127.0.0.1/reg", "https://127.0.0.1/auth", false));
        Start.deliver(app, target(null, "https://127.0.0.1/auth", false));
        assertNull(AgentConfig.load(app).regUrl);
        assertNull(AgentConfig.load(app).authUrl);
    }

    @Test
    public void resetBlocklistUnblocksCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RateLimiter limiter = RateLimiter.getInstance();
        boolean allowed = true;
        for (int i = 0; i < 13; i++) {
            allowed = limiter.registerActivity("com.example.caller", "authenticate");
        }
        assertFalse(allowed);
        assertFalse(limiter.isAllowed("com.example.caller"));

        Start.deliver(app, new Intent("com.pelvatix.fdoagent.RESET_BLOCKLIST"));
        assertTrue(limiter.isAllowed("com.example.caller"));
        assertTrue(limiter.registerActivity("com.example.caller", "authenticate"));
    }
}
