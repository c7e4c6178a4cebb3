package unnamed;

/** Resource ids of the AVS part. */
public abstract class VzwResources {
    /** The AVS server's certificate (raw DER): its key encrypts the request digest and checks the response's. */
    public static int avs_cert = R.raw.avs_cert;
}
