/*
 * Handles configuration broadcasts for the FIDO agent and picks a job by the intent's action
 * string. One action stores new registration and authentication server URLs in AgentConfig, one
 * restores AgentConfig defaults, and one clears RateLimiter state. URLs are applied only when both
 * are present, non-empty and use an http or https scheme, and the outcome is logged through
 * VzFidoAgentLogger.
 */
package com.dorrotro.android.fidoagentapisvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvatix.fidoagent.VzFidoAgentLogger;

import java.util.Locale;

import unnamed.AgentConfig;
import unnamed.RateLimiter;

public class EnvConfigReceiver extends BroadcastReceiver {
    /**
     * String.matches needs the whole scheme to match, so "http", "HTTPS" or "Https" pass, while
     * "ftp", "httpx", a null Uri or a missing scheme give false.
     */
    public final boolean isHttpUrl(Uri urlUri) {
        return (urlUri != null
                && urlUri.getScheme() != null && urlUri.getScheme().matches("^[Hh][Tt][Tt][Pp][Ss]?"));
    }

    public final void setFidoServerUrl(Context context, Intent intent) {
        String authServerUrl = intent.getStringExtra("authUrl");
        String regServerUrl = intent.getStringExtra("regUrl");
        // Defaults to false when the extra is absent.
        boolean overrideClient = intent.getBooleanExtra("overrideClient", false);
        String resultReport;
        // Both extras are required, so one URL is never applied on its own.
        if (authServerUrl != null && !authServerUrl.isEmpty() && regServerUrl != null && !regServerUrl.isEmpty()) {
            // A RuntimeException from parsing or checking drops the request with a logged message
            // and nothing is stored.
            try {
                Uri authUri = Uri.parse(authServerUrl);
                Uri regUri = Uri.parse(regServerUrl);
                if (!isHttpUrl(authUri) || !isHttpUrl(regUri)) {
                    VzFidoAgentLogger.d("setidoServerUrl - non HTTP/HTTPS URL. ignoring");
                    return;
                }
            } catch (RuntimeException e) {
                resultReport = "setFidoServerUrl - invalid URL! " + e.getMessage();
                VzFidoAgentLogger.d(resultReport);
                return;
            }
            // Only reached after both schemes pass; the registration URL goes first, the reverse
            // of the order they were read in.
            AgentConfig.setServerUrls(context, regServerUrl, authServerUrl, overrideClient);
            resultReport = String.format(Locale.ENGLISH, "setFidoServerUrl - set reg:'%s' auth:'%s' override:%b", regServerUrl, authServerUrl, overrideClient);
        } else {
            resultReport = "setFidoServerUrl - ignoring change request w/ null URL(s)";
        }
        VzFidoAgentLogger.d(resultReport);
    }

    public final void restoreFidoServerDefaults(Context context) {
        AgentConfig.restoreDefaults(context);
        VzFidoAgentLogger.d("restoreFidoServerDefaults - restored defaults");
    }

    public final void resetBlocklist() {
        RateLimiter.getInstance().clear2();
        VzFidoAgentLogger.d("resetBlocklist - blockist and traffic stats cleared");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Check for null intent
        if (intent == null) {
            return;
        }

        // One intent carries one action, so at most one of these three checks matches, and an
        // unknown action does nothing.
        if ("com.pelvatix.fdoagent.SET_FIDO_SERVER_TARGET".equals(intent.getAction())) {
            setFidoServerUrl(context, intent);
        }

        if ("com.pelvatix.fdoagent.RESTORE_FIDO_SERVER_DEFAULT".equals(intent.getAction())) {
            restoreFidoServerDefaults(context);
        }

        if ("com.pelvatix.fdoagent.RESET_BLOCKLIST".equals(intent.getAction())) {
            resetBlocklist();
        }
    }
}
