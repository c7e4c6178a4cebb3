/*
 * Generated private and secret keys are ordinary software keys, unlike the device keystore's. Any
 * Cipher, Signature or Mac mode and padding accepts them, whatever purposes, digests, block modes
 * or paddings the KeyGenParameterSpec lists. The device keystore refuses a key outside what its
 * spec allows.
 */
package stubs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for the phone's "AndroidKeyStore" JCA provider (hardware-backed key store), for the test
 * host only: an in-memory KeyStore (entries live until the next install()) and KeyPairGenerator (EC,
 * RSA) / KeyGenerator (AES, HmacSHA256) that take android.security.keystore.KeyGenParameterSpec and
 * store the generated key under the spec's alias. Keys are plain software keys, usable with the
 * platform's Signature / Cipher / Mac; a key pair's certificate (and "attestation chain") is one
 * self-signed X.509 certificate. User-authentication settings of the spec are not enforced.
 * Tests call install() (replaces any earlier registration and empties the store).
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<>(); // alias -> {Key, Certificate[], Date}

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "test-host stand-in for AndroidKeyStore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.EC", PairGen.EC.class.getName());
        put("KeyPairGenerator.RSA", PairGen.RSA.class.getName());
        put("KeyGenerator.AES", SecretGen.AES.class.getName());
        put("KeyGenerator.HmacSHA256", SecretGen.HmacSHA256.class.getName());
    }

    public static void install() {
        Security.removeProvider(NAME);
        ENTRIES.clear();
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object[] e = ENTRIES.get(alias);
            // The platform store returns a keystore-backed key whose getEncoded gives null. Here
            // the stored software key itself comes back, so a private or secret key's encoded
            // bytes can be read.
            return e == null ? null : (Key) e[0];
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e == null || e[1] == null ? null : ((Certificate[]) e[1]).clone();
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }
        @Override public Date engineGetCreationDate(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e == null ? null : (Date) e[2];
        }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Object[]{key, chain, new Date()});
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("not supported");
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Object[]{null, new Certificate[]{cert}, new Date()});
        }
        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(ENTRIES.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
        @Override public int engineSize() { return ENTRIES.size(); }
        @Override public boolean engineIsKeyEntry(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e != null && e[0] != null;
        }
        @Override public boolean engineIsCertificateEntry(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e != null && e[0] == null;
        }
        @Override public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Object[]> e : ENTRIES.entrySet())
                if (e.getValue()[1] != null && ((Certificate[]) e.getValue()[1])[0].equals(cert)) return e.getKey();
            return null;
        }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            Object[] e = ENTRIES.get(alias);
            if (e == null) return null;
            if (e[0] instanceof PrivateKey) return new KeyStore.PrivateKeyEntry((PrivateKey) e[0], (Certificate[]) e[1]);
            if (e[0] instanceof SecretKey) return new KeyStore.SecretKeyEntry((SecretKey) e[0]);
            return new KeyStore.TrustedCertificateEntry(((Certificate[]) e[1])[0]);
        }
        /**
         * Does nothing here, while the platform's AndroidKeyStore throws
         * UnsupportedOperationException when asked to serialize itself to a stream.
         */
        @Override public void engineStore(OutputStream stream, char[] password) {}
        /**
         * Any stream or password is ignored here, whereas the platform store accepts only a null
         * stream.
         */
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }

    public abstract static class PairGen extends KeyPairGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;
        PairGen(String algorithm) { this.algorithm = algorithm; }

        public static class EC extends PairGen { public EC() { super("EC"); } }
        public static class RSA extends PairGen { public RSA() { super("RSA"); } }

        @Override public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec");
        }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec))
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec expected");
            spec = (KeyGenParameterSpec) params;
        }
        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator gen = KeyPairGenerator.getInstance(algorithm);
                AlgorithmParameterSpec p = spec.getAlgorithmParameterSpec();
                // Without an algorithm parameter spec, EC here is always P-256 and the spec's key
                // size is ignored. The device keystore picks the curve from that key size.
                if (p != null) gen.initialize(p);
                else if (algorithm.equals("EC")) gen.initialize(new ECGenParameterSpec("secp256r1"));
                else gen.initialize(new RSAKeyGenParameterSpec(spec.getKeySize() > 0 ? spec.getKeySize() : 2048, RSAKeyGenParameterSpec.F4));
                KeyPair pair = gen.generateKeyPair();
                // The certificate is built from the alias alone: the spec's certificate subject,
                // serial number and validity dates, which the device keystore puts into its
                // self-signed certificate, are ignored here.
                Certificate cert = selfSigned(spec.getKeystoreAlias(), pair);
                ENTRIES.put(spec.getKeystoreAlias(), new Object[]{pair.getPrivate(), new Certificate[]{cert}, new Date()});
                return pair;
            } catch (Exception e) {
                throw new java.security.ProviderException("key generation failed", e);
            }
        }
    }

    public abstract static class SecretGen extends KeyGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;
        SecretGen(String algorithm) { this.algorithm = algorithm; }

        public static class AES extends SecretGen { public AES() { super("AES"); } }
        public static class HmacSHA256 extends SecretGen { public HmacSHA256() { super("HmacSHA256"); } }

        @Override protected void engineInit(SecureRandom random) {
            throw new IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec");
        }
        @Override protected void engineInit(int keysize, SecureRandom random) { engineInit(random); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec))
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec expected");
            spec = (KeyGenParameterSpec) params;
        }
        @Override protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator gen = KeyGenerator.getInstance(algorithm);
                if (spec.getKeySize() > 0) gen.init(spec.getKeySize());
                SecretKey key = gen.generateKey();
                ENTRIES.put(spec.getKeystoreAlias(), new Object[]{key, null, new Date()});
                return key;
            } catch (Exception e) {
                throw new java.security.ProviderException("key generation failed", e);
            }
        }
    }

    /** A minimal self-signed X.509 v3 certificate (CN=alias) for a generated key pair. */
    static X509Certificate selfSigned(String alias, KeyPair pair) throws Exception {
        boolean ec = pair.getPrivate().getAlgorithm().equals("EC");
        byte[] algId = ec ? der(0x30, hex("06082A8648CE3D040302"))
                : der(0x30, hex("06092A864886F70D01010B0500"));
        byte[] name = der(0x30, der(0x31, der(0x30, cat(hex("0603550403"), der(0x0C, alias.getBytes("UTF-8"))))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, cat(der(0x17, utc.format(new Date(now - 86400000L)).getBytes("US-ASCII")),
                der(0x17, utc.format(new Date(now + 10L * 365 * 86400000L)).getBytes("US-ASCII"))));
        byte[] tbs = der(0x30, cat(der(0xA0, hex("020102")), der(0x02, BigInteger.valueOf(now).toByteArray()),
                algId, name, validity, name, pair.getPublic().getEncoded()));
        Signature s = Signature.getInstance(ec ? "SHA256withECDSA" : "SHA256withRSA");
        s.initSign((PrivateKey) pair.getPrivate());
        s.update(tbs);
        byte[] sig = s.sign();
        byte[] cert = der(0x30, cat(tbs, algId, der(0x03, cat(new byte[]{0}, sig))));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
    }

    private static byte[] der(int tag, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = body.length;
        if (n < 0x80) out.write(n);
        else if (n < 0x100) { out.write(0x81); out.write(n); }
        else { out.write(0x82); out.write(n >> 8); out.write(n & 0xFF); }
        out.write(body, 0, n);
        return out.toByteArray();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
