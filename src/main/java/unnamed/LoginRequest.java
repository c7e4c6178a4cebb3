package unnamed;

import android.content.Context;

import java.security.SecureRandom;

/**
 * One login of a SIM at the SPC server for an entry point: the SIM's identities, and the SSO
 * token once LoginManager obtained it.
 */
public class LoginRequest {

    public final Config.EntryPoint apiType;
    public final SimProperties simProperties;
    public final String nonce;
    public final boolean airplaneModeOn;
    public String requestToken;

    public LoginRequest(Context context, Config.EntryPoint apiType, SimProperties simProperties) {
        this.apiType = apiType;
        this.simProperties = simProperties;
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        this.nonce = ByteUtils.bytesToHex(bytes);
        this.airplaneModeOn = DeviceInfoUtils.isAirplaneModeOn(context);
    }

    /** The entry point that the login is made for. */
    public Config.EntryPoint getRequestType() {
        return apiType;
    }

    /** Whether airplane mode was on when the request was made (a SIM then shows no identities). */
    public boolean isAirplaneModeOn() {
        return airplaneModeOn;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String token) {
        this.requestToken = token;
    }

    /** The key of the SIM's stored token: its ICCID. */
    public String getTokenKeyId() {
        return getIccid();
    }

    /** The nonce that a signed token of this request carries. */
    public String getTokenKeyValue() {
        return nonce;
    }

    public String getMdn() {
        return simProperties == null ? null : simProperties.getMdn();
    }

    public String getIccid() {
        return simProperties == null ? null : simProperties.getIccid();
    }

    public String getImsi() {
        return simProperties == null ? null : simProperties.getImsi();
    }

    /** The device identity sent as the SPC's unique-id: the IMEI. */
    public String getUniqueId() {
        return getImei();
    }

    /** The key of the SIM's stored token (AccountTokenStore): its ICCID. */
    public String getClientId() {
        return getIccid();
    }

    /** The key of the session's stored token (AccountTokenStore): the ICCID. */
    public String getSessionId() {
        return getIccid();
    }

    public String getImei() {
        return simProperties == null ? null : simProperties.getImei();
    }

    public int getSlotId() {
        return simProperties == null ? 0 : simProperties.getSlot();
    }

    public int getSubscriptionId() {
        return simProperties == null ? -1 : simProperties.getSubscriptionId();
    }
}
