/*
 * Sends SDK request messages to a REST server through HttpClient and returns the reply as a
 * JsonObject. The session map picks, per operation name with a "default" fallback, how stored
 * session data goes out (first: in the JSON body or as cookies) and how new session data is read
 * back (second). sendRequest stores the caller's session in mSessionData before buildRequestJson
 * reads it, and maps HTTP and server failures to AppSDKException. It also writes channel bindings,
 * TLS certificate, state cookies and, after finishing registration or authentication, new session
 * data back into the RestParams it was given.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ErrorInfoHelper;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DefaultRestClient implements IRestClient
{
    /**
     * Where session values travel: inside the JSON body, as cookies, or HEADER, which
     * getSessionData treats as carrying nothing.
     */
    public enum SessionType
    {
        JSON, COOKIE, HEADER;
    }

    protected Context mContext;
    /**
     * Maps an operation name, or "default", to a pair whose first element governs outgoing session
     * data and whose second governs incoming session data.
     */
    protected HashMap<String, Pair<SessionType, SessionType>> mSessionMap;
    /**
     * Shared between sendRequest and buildRequestJson: set per request from RestParams and read
     * when the JSON or cookie session type applies.
     */
    protected SessionData mSessionData = null;

    /**
     * Leaves the map without any entry, including "default", and the context unset.
     */
    public DefaultRestClient()
    {
        mSessionMap = new HashMap<String, Pair<SessionType, SessionType>>();
    }

    public DefaultRestClient (Context context)
    {
        mSessionMap = new HashMap<String, Pair<SessionType, SessionType>>();
        mContext = context;
        // Every operation without its own entry sends and reads session data in the JSON body.
        mSessionMap.put("default", new Pair<SessionType, SessionType>(SessionType.JSON, SessionType.JSON));
    }

    public DefaultRestClient (Context context, HashMap<String, Pair<SessionType, SessionType>> sessionMap)
    {
        mSessionMap = new HashMap<String, Pair<SessionType, SessionType>>();
        mContext = context;
        // The caller's map is kept by reference; getSessionType falls back to its "default" entry
        // for operations it does not list.
        mSessionMap = sessionMap;
    }

    @Override
    public JsonObject sendRequest(JsonObject requestModel, RestParams currentRestParams)
    {
        String response;
        HttpClient httpClient;
        RestResponse restResponse;

        try
        {
            // The operation name in the request decides adaptive handling, the session type and
            // whether new session data is collected.
            OperationType operationType = OperationType.getByName(requestModel.get("operation").getAsString());

            final HashMap extraOptions = currentRestParams.getExtras();

            // Adaptive operations send the request model unchanged, with no session data attached
            // as a body field or cookie.
            if(operationType.isAdaptive())
            {
                httpClient = createRequest(currentRestParams.getServerUrl(), requestModel.toString(), extraOptions, operationType);
            }
            else
            {
                setSessionData(currentRestParams.getSessionData());
                SessionType sessionType = null;

                // The session type stays null when there is no session data, so neither the
                // JSON-body branch nor the cookie branch touches an empty session.
                if (mSessionData != null && mSessionData.size() > 0)
                {
                    sessionType = getSessionType(operationType).first;
                }
                httpClient = createRequest(currentRestParams.getServerUrl(), buildRequestJson(requestModel, extraOptions, sessionType), extraOptions, operationType);

                if (sessionType == SessionType.COOKIE)
                {
                    httpClient.setCookies(mSessionData.getCookies());
                }
            }

            // State cookies are joined into one value, e.g. ["a=1","b=2"] becomes "a=1;b=2;".
            List<String> stateCookies = currentRestParams.getStateCookie();
            if (stateCookies != null && !stateCookies.isEmpty())
            {
                StringBuilder sb = new StringBuilder();
                for(String cookie : stateCookies)
                {
                    sb.append(cookie).append(";");
                }
                httpClient.addCookies(sb.toString());
            }

            if(currentRestParams.getTlsCert()!=null)
            {
                httpClient.setTlsCert(currentRestParams.getTlsCert());
            }

            response = sendRequest(httpClient);
            restResponse = RestResponse.fromJSON(response);

            // An error status with no body becomes BAD_SESSION for 401 and SERVER_ERROR otherwise,
            // both recording the status code.
            if (httpClient.getStatusCode() >= 400)
            {
                if (response == null || response.isEmpty())
                {
                    //HTTP level error
                    if (httpClient.getStatusCode() == 401)
                    {
                        AppSDKException e = new AppSDKException(ResultType.BAD_SESSION);
                        ErrorInfoHelper.setHttpStatusCode(e, Integer.toString(httpClient.getStatusCode()));
                        ErrorInfoHelper.setAdditionalErrorInfo(e, restResponse.additionalErrorInfo);
                        throw e;
                    }

                    AppSDKException e = new AppSDKException(ResultType.SERVER_ERROR);
                    ErrorInfoHelper.setHttpStatusCode(e, Integer.toString(httpClient.getStatusCode()));
                    ErrorInfoHelper.setAdditionalErrorInfo(e, restResponse.additionalErrorInfo);
                    throw e;
                }

                //Server error
                if (restResponse != null && (restResponse.statusCode == null || restResponse.statusCode.equals("4000")))
                {
                    AppSDKException e = new AppSDKException(ResultType.INVALID_SERVER_RESPONSE);
                    ErrorInfoHelper.setAdditionalErrorInfo(e, restResponse.additionalErrorInfo);
                    throw e;
                }
            } else if (httpClient.getStatusCode() >= 300 && httpClient.getStatusCode() < 400) {
                // Redirect statuses are only logged, and processing continues with whatever body
                // was received.
                Logger.w("DefaultRestClient", "Redirection http status code " + httpClient.getStatusCode() + " received");
            }

            // A later call with the same RestParams therefore sends this reply's Set-Cookie values
            // and TLS certificate, read back at the cookie and certificate steps above.
            currentRestParams
                    .setChannelBindings(httpClient.getChannelBindings())
                    .setTlsCert(httpClient.getTlsCert())
                    .setStateCookie(httpClient.getHeader("Set-Cookie"));

            // Only finishing registration or authentication replaces the session data in
            // RestParams; other operations leave it as it was.
            if (operationType == OperationType.FINISH_AUTH || operationType == OperationType.FINISH_REG)
            {
                currentRestParams.setSessionData(getSessionData(httpClient, currentRestParams.getSessionKeys(), operationType));
            }

            try
            {
                if (response != null && !response.isEmpty())
                {
                    JsonObject result = JsonParser.parseString(response).getAsJsonObject();

                    // The server processing-time header, when present, is added to the returned
                    // object as "serverProcessingTime".
                    String processingTimeMillis = httpClient.getHeader("NNL-API-Server-Processing-Time", 0);
                    if (processingTimeMillis != null)
                    {
                        result.addProperty("serverProcessingTime", processingTimeMillis);
                    }
                    return result;
                }
                else
                {
                    //Empty response
                    Logger.w("DefaultRestClient", "Response is empty, returning empty object");
                    // An empty body yields the JSON form of the RestResponse parsed from that same
                    // body.
                    return restResponse.toJSON();
                }
            } catch (JsonParseException e)
            {
                throw new AppSDKException(ResultType.INVALID_SERVER_RESPONSE, e);
            }
        }
        catch(AppSDKException ex)
        {
            // Every AppSDKException leaving this method, including connection and parse failures,
            // is tagged with the request's operation name.
            ErrorInfoHelper.setOperationType(ex, requestModel.get("operation").getAsString());
            throw ex;
        }
    }

    /**
     * I/O and certificate-encoding failures during the exchange both surface as CONNECTION_ERROR,
     * keeping the original cause.
     */
    public String sendRequest(HttpClient httpClient)
    {
        try {
            return httpClient.sendRequest().getResponse();
        } catch (IOException | CertificateEncodingException e) {
            throw new AppSDKException(ResultType.CONNECTION_ERROR, e);
        }

    }

    /**
     * Rebuilds the request through RestRequest so that options from the extras and, for the JSON
     * session type, the current session map can be added as fields.
     */
    public final String buildRequestJson(JsonObject payload, HashMap extraOptions, SessionType sessionType)
    {
        RestRequest restRequest = new Gson().fromJson(payload, RestRequest.class);

        JsonObject extraOptionsData = null;

        if (extraOptions != null && !extraOptions.isEmpty())
        {
            // The "options" extra is expected as JSON text; text that fails to parse aborts with
            // FAILURE.
            String extraOptionsStr = (String) extraOptions.get("options");

            if (extraOptionsStr != null)
            {
                try
                {
                    extraOptionsData = JsonParser.parseString(extraOptionsStr).getAsJsonObject();
                } catch (JsonParseException e)
                {
                    throw new AppSDKException(ResultType.FAILURE, "Failed to parse extraOptions ", e);
                }
            }
        }

        if (extraOptionsData != null)
        {
            restRequest.setOptionsData(extraOptionsData);
        }

        // Reads mSessionData; sendRequest passes JSON here only after checking that mSessionData
        // is non-empty.
        if (sessionType == SessionType.JSON)
        {
            restRequest.sessionData = mSessionData.getMap();
        }

        return restRequest.toJSON().toString();
    }

    /**
     * Sets only the URL, a JSON content-type header and the body; a malformed URL becomes FAILURE
     * naming the endpoint.
     */
    public HttpClient createRequest(String restEndpoint, String payload, HashMap<String, String> extraOptions, OperationType operationType)
    {
        HttpClient httpClient;
        try{
            httpClient = HttpClient.createInstance(mContext).setUrl(restEndpoint)
                    .addHeader("Content-Type", "application/json; charset=UTF-8")
                    .setMessage(payload);
        } catch (MalformedURLException e) {
            throw new AppSDKException(ResultType.FAILURE, "Malformed URL " + restEndpoint, e);
        }
        return httpClient;
    }

    /**
     * Picks the extraction method by the second element of the operation's session-type pair;
     * HEADER and any other type yield null.
     */
    public SessionData getSessionData(HttpClient httpClient, List<String> sessionKeys, OperationType operationType)
    {
        SessionData sessionData = null;

        switch (getSessionType(operationType).second)
        {
            case JSON:

                // Parses the already received body again to reach its session data; a reply
                // without session data yields null.
                RestResponse restResponse = RestResponse.fromJSON(httpClient.getResponse());

                if (restResponse.sessionData != null)
                {
                    // With no configured keys, the whole server session is kept. Otherwise only
                    // listed keys that are present are copied, e.g. keys [k1,k2] against a session
                    // holding k1 and k3 keep just k1.
                    if (sessionKeys == null || sessionKeys.isEmpty())
                    {
                        return restResponse.sessionData;
                    }
                    else
                    {
                        sessionData = new SessionData();
                        final Iterator<String> sessionKeysIt = sessionKeys.iterator();
                        while (sessionKeysIt.hasNext())
                        {
                            String sessionKey = sessionKeysIt.next();
                            String sessionVal = restResponse.sessionData.get(sessionKey);

                            if (sessionVal != null)
                            {
                                sessionData.put(sessionKey, sessionVal);
                            }
                        }
                    }
                }
                break;

            case COOKIE:

                List<String> cookies = httpClient.getHeader("Set-Cookie");

                // A cookie-based session with no Set-Cookie header is treated as an invalid server
                // response, tagged with the operation and the HTTP status.
                if (cookies == null)
                {
                    AppSDKException e = new AppSDKException(ResultType.INVALID_SERVER_RESPONSE);
                    ErrorInfoHelper.setOperationType(e, operationType);
                    ErrorInfoHelper.setServerStatusCode(e, Integer.toString(httpClient.getStatusCode()));
                    throw e;
                }

                sessionData = new SessionData();
                // All received cookies are handed to putCookies together with the requested
                // session keys.
                sessionData.putCookies(cookies, sessionKeys);
                break;

            case HEADER:

            default:

                break;
        }

        return sessionData;
    }

    public Pair<SessionType, SessionType> getSessionType(OperationType operationType)
    {
        // Operations without their own entry use the "default" pair.
        return (mSessionMap.containsKey(operationType.name())) ? mSessionMap.get(operationType.name()) : mSessionMap.get("default");
    }

    /**
     * Stores the reference read by buildRequestJson and by the cookie branch of sendRequest.
     */
    public void setSessionData(SessionData sessionData)
    {
        this.mSessionData = sessionData;
    }
}
