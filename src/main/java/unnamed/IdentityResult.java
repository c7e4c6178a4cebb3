package unnamed;

/** The identity of a SIM as the login engine reports it: token, IMEI, IMSI, MDN and the signature over them. */
public class IdentityResult {
    public String token;
    public String imei;
    public String imsi;
    public String mdn;
    public Signature signature;

    public static class Signature {
        public String signatureData;
        public long create;
        public long expire;
        public long tid;
    }
}
