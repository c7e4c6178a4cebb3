/*
 * Builds and parses OAuth/OIDC authorization traffic on top of DefaultRestClient. For INIT_AUTH,
 * createRequest turns mandatory extras into a GET authorization URL and records the chosen
 * response types in responseTypes. getSessionData reads the Location redirect of INIT_AUTH and
 * FINISH_AUTH responses and checks it against those same types, so an INIT_AUTH createRequest must
 * run first on the same instance. setSessionData keeps a copy of the session as sessionHeaders,
 * which INIT_AUTH requests send as headers when the session type is HEADER. Other operations are
 * built by the parent, with session headers added and redirects turned off for FINISH_AUTH.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.google.api.client.auth.oauth2.AuthorizationRequestUrl;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.Logger;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class OidcRestClient extends DefaultRestClient {

    /**
     * Used when extras has no response_types, giving response_type "id_token token";
     * getSessionData then expects both id_token and access_token in the redirect fragment.
     */
    public static final String[] DEFAULT_RESPONSE_TYPES = {"id_token", "token"};
    /**
     * Raw copy of the last session map passed to setSessionData, or null when that session was
     * null or empty; keys and values are cast to String when they are sent as headers.
     */
    public HashMap sessionHeaders;
    /**
     * Set by each INIT_AUTH createRequest and read by getSessionData to choose between fragment
     * and query parsing and to decide which parameters must be present; null until then.
     */
    public List responseTypes = null;

    public OidcRestClient(Context context, HashMap<String, Pair<SessionType, SessionType>> sessionMap) {
        mContext = context;
        mSessionMap = sessionMap;
    }

    /**
     * For INIT_AUTH builds the request itself and throws AppSDKException FAILURE when extras,
     * nonce, client_id or redirect_uri is missing; every other command is built by the parent and
     * then gets the stored session entries as headers.
     */
    @Override
    public HttpClient createRequest(String serverURL, String p, HashMap<String, String> extras, OperationType command) {
        HttpClient httpClient = null;
        if (command == OperationType.INIT_AUTH) {
            if (extras == null) {
                throw new AppSDKException(ResultType.FAILURE, "extras parameter not provided, OIDC requires some mandatory values in extras");
            }
            String nonce = extras.get("nonce");
            if (nonce == null) {
                throw new AppSDKException(ResultType.FAILURE, "nonce must be set for OIDC authentication");
            }
            String clientId = extras.get("client_id");
            if (clientId == null) {
                throw new AppSDKException(ResultType.FAILURE, "OAUTH/OIDC client ID not provided");
            }
            String redirectUri = extras.get("redirect_uri");
            if (redirectUri == null) {
                throw new AppSDKException(ResultType.FAILURE, "OIDC redirect uri not provided");
            }
            String respType = extras.get("response_types");
            // response_types is space separated, so "code" gives a code-flow request and "id_token
            // token" gives two types.
            responseTypes = respType == null
                    ? Arrays.asList(DEFAULT_RESPONSE_TYPES)
                    : Arrays.asList(respType.split(" "));
            AuthorizationRequestUrl oidcRequest = new AuthorizationRequestUrl(serverURL, clientId, responseTypes);
            oidcRequest.set("nonce", nonce);
            oidcRequest.setRedirectUri(redirectUri);
            String scopeStr = extras.get("scope");
            // openid always ends up in the scope: no scope yields "openid", and "profile email"
            // becomes "openid profile email"; a scope that already contains openid is kept as it
            // is.
            if (scopeStr == null) {
                scopeStr = "openid";
            } else if (!scopeStr.contains("openid")) {
                scopeStr = "openid " + scopeStr;
            }
            oidcRequest.setScopes(Arrays.asList(scopeStr.split(" ")));
            String state = extras.get("state");
            if (state != null) {
                oidcRequest.setState(state);
            }
            // The p argument travels as the extra query parameter nnlMessage of the authorization
            // URL.
            oidcRequest.set("nnlMessage", p);

            String requestUri = oidcRequest.build();
            try {
                httpClient = HttpClient.createInstance(mContext).setMethod(HttpClient.HttpMethod.GET).setUrl(requestUri);
            } catch (MalformedURLException e) {
                throw new AppSDKException(ResultType.FAILURE, "Malformed URL " + requestUri, e);
            }
            // Only the first element of the session type pair decides whether the session goes
            // into request headers.
            SessionType sessionType = getSessionType(command).first;
            if (sessionHeaders != null && sessionType.equals(SessionType.HEADER)) {
                for (String key : (Set<String>) sessionHeaders.keySet()) {
                    httpClient.addHeader(key, (String) sessionHeaders.get(key));
                }
            }
        } else {
            httpClient = super.createRequest(serverURL, p, extras, command);

            SessionType sessionType = getSessionType(command).first;
            SessionData sd = mSessionData;
            if (sd != null && sd.size() > 0 && sessionType.equals(SessionType.HEADER)) {
                for (String key : mSessionData.getMap().keySet()) {
                    httpClient.addHeader(key, mSessionData.get(key));
                }
            }
            // Redirects are not followed here, because getSessionData reads the Location header of
            // this redirect response itself.
            if (command == OperationType.FINISH_AUTH) {
                httpClient.setFollowRedirects(false);
            }
        }

        return httpClient;
    }

    /**
     * For INIT_AUTH and FINISH_AUTH the session comes from the parameters of the Location redirect
     * rather than from the parent; a missing or empty Location, an error parameter, or a missing
     * expected token each throws SERVER_ERROR.
     */
    @Override
    public SessionData getSessionData(HttpClient conn, List<String> keys, OperationType command) {
        SessionData result;
        if (command == OperationType.INIT_AUTH || command == OperationType.FINISH_AUTH) {
            String key = "Location";
            result = new SessionData();
            List<String> lh = conn.getHeader(key);
            if (lh == null || lh.isEmpty()) {
                throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. \"" + key + "\" is missing.");
            }
            if (lh.get(0) == null || lh.get(0).isEmpty()) {
                throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. redirect uri is null.");
            }
            Uri redirectUri = Uri.parse(lh.get(0));

            Uri params;

            // Without code in responseTypes the values arrive in the fragment, which is rewrapped
            // as a query so the same parameter lookups work; e.g. "cb#id_token=a&access_token=b"
            // yields the keys id_token and access_token. With code they are read from the
            // redirect's own query.
            if (!responseTypes.contains("code")) {
                if (redirectUri.getEncodedFragment() == null) {
                    throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. Fragment is missing.");
                }
                params = new Uri.Builder().encodedQuery(redirectUri.getEncodedFragment()).build();
            } else {
                params = redirectUri;
            }

            Set<String> paramKeys = params.getQueryParameterNames();
            // Every returned parameter, including any error description, is logged before failing.
            if (paramKeys.contains("error")) {
                for (String qkey : paramKeys) {
                    Logger.e("OidcRestClient", "OAuth/OIDC " + qkey + ": " + params.getQueryParameter(qkey));
                }
                Logger.e("OidcRestClient", "error code " + params.getQueryParameter("error"));
                throw new AppSDKException(ResultType.SERVER_ERROR);
            }

            if (responseTypes.contains("id_token") && !paramKeys.contains("id_token")) {
                throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. id_token is missing.");
            }
            if (responseTypes.contains("token") && !paramKeys.contains("access_token")) {
                throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. access_token is missing.");
            }
            if (responseTypes.contains("code") && !paramKeys.contains("code")) {
                throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. code is missing.");
            }

            // A null or empty keys list keeps every parameter; otherwise only the listed names are
            // stored.
            for (String qkey : paramKeys) {
                if (keys == null || keys.isEmpty() || keys.contains(qkey)) {
                    result.put(qkey, params.getQueryParameter(qkey));
                }
            }
        } else {
            result = super.getSessionData(conn, keys, command);
        }

        return result;
    }

    /**
     * A response that carries both error and message is unwrapped to its message, which must
     * itself be a JSON object or getAsJsonObject throws.
     */
    @Override
    public JsonObject sendRequest(JsonObject json, RestParams restParams) {
        JsonObject jobj = super.sendRequest(json, restParams);
        if (jobj.has("error") && jobj.has("message")) {
            return jobj.get("message").getAsJsonObject();
        } else {
            return jobj;
        }
    }

    /**
     * Clears sessionHeaders first so that a null or empty session drops the headers left from the
     * previous one, then passes the session on to the parent as well.
     */
    @Override
    public void setSessionData(SessionData sessionData) {
        sessionHeaders = null;
        if (sessionData != null && sessionData.size() > 0) {
            sessionHeaders = new HashMap();
            for (String key : sessionData.getMap().keySet()) {
                sessionHeaders.put(key, sessionData.getMap().get(key));
            }
        }
        super.setSessionData(sessionData);
    }
}
