/*
 * Checks IdentityValidator.checkIdentity against records written straight into AccountDatabase: an
 * account row per ICCID and, through IdentityManager, an identity row for it. Each test builds a
 * LoginRequest from a SIM's properties and asserts both the returned status and which rows remain.
 * Times are milliseconds on TrustedTimeClient's clock, read once in setUp, so create and expire
 * values are offsets from that now.
 */
package unnamed;

import android.app.Application;
import android.content.ContentValues;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** IdentityValidator's rules for the stored account and identity records of a request's SIM. */
@RunWith(RobolectricTestRunner.class)
public class IdentityValidatorTest {
    static final String ICCID = "89148000000000000001";
    static final String OTHER_ICCID = "89148000000000000002";
    static final String IMSI = "311480123456789";
    static final String MDN = "5551234567";
    static final String IMEI = "352099001761481";
    /**
     * One day in milliseconds, 86,400,000; the L suffix keeps the product in long arithmetic.
     */
    static final long DAY = 24L * 3600 * 1000;

    Application app;
    AccountDatabase db;
    long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singletons gives each test new database and crypto instances, built after
        // the keystore provider is installed.
        AccountDatabase.instance = null;
        CryptoStore.instance = null;
        stubs.AndroidKeyStoreProvider.install();
        db = AccountDatabase.getInstance(app);
        // now is taken from the trusted clock after refreshSelection, not from
        // System.currentTimeMillis.
        TrustedTimeClient.getInstance(app).refreshSelection(app);
        now = TrustedTimeClient.getInstance(app).now();
    }

    LoginRequest request(String iccid, String imsi, String mdn) {
        return new LoginRequest(app, Config.EntryPoint.SERVICE_GET_IDENTITY,
                new SimProperties(0, 1, TelephonyManager.SIM_STATE_READY, imsi, mdn, IMEI, iccid));
    }

    /**
     * Every account gets the same MDN and slot 0, so two ICCIDs stored in one test sit on the same
     * slot.
     */
    void storeAccount(String iccid) {
        ContentValues cv = new ContentValues();
        cv.put("iccid", iccid);
        cv.put("mdn", MDN);
        cv.put("token", "x");
        cv.put("slotid", 0);
        cv.put("subscriptionid", 1);
        cv.put("tokenfetchtime", now);
        db.upsertRow(AccountDatabase.Table.Account, iccid, cv);
    }

    /** An identity is stored with the account record of its ICCID (the table's foreign key). */
    void storeIdentity(String iccid, String imsi, long create, long expire) throws Exception {
        storeAccount(iccid);
        // create and expire bound the signature's validity, and callers pass them relative to now.
        IdentityManager.getInstance().saveIdentity(app, MDN, IMEI, imsi, iccid, "sig", create, expire, 7);
    }

    @Test
    public void recordsOfAnotherSimOnTheSlotAreRemoved() throws Exception {
        // Both SIMs share slot 0, and the request is for ICCID, so the other serial's records are
        // the leftovers.
        storeIdentity(OTHER_ICCID, IMSI, now, now + DAY);
        storeIdentity(ICCID, IMSI, now, now + DAY);

        // The removal happens as a side effect of a check that still returns Okay.
        assertEquals(IdentityValidator.Status.Okay, IdentityValidator.checkIdentity(app, request(ICCID, IMSI, MDN)));
        assertNull(db.getRow(AccountDatabase.Table.Account, OTHER_ICCID));
        assertNull(db.getRow(AccountDatabase.Table.Identity, OTHER_ICCID));
        // the SIM's own valid identity stays
        assertNotNull(db.getRow(AccountDatabase.Table.Identity, ICCID));
    }

    @Test
    public void anExpiredSignatureOrAnIdentityOfAnotherImsiIsDeleted() throws Exception {
        // Expired a day before now: the row is deleted, yet the status is Okay.
        storeIdentity(ICCID, IMSI, now - 2 * DAY, now - DAY);
        assertEquals(IdentityValidator.Status.Okay, IdentityValidator.checkIdentity(app, request(ICCID, IMSI, MDN)));
        assertNull(db.getRow(AccountDatabase.Table.Identity, ICCID));

        // a signature with under 5 minutes left is not used either
        storeIdentity(ICCID, IMSI, now - DAY, now + 60000);
        IdentityValidator.checkIdentity(app, request(ICCID, IMSI, MDN));
        assertNull(db.getRow(AccountDatabase.Table.Identity, ICCID));

        // Same ICCID but a stored IMSI that differs from the request's, so the identity is
        // dropped.
        storeIdentity(ICCID, "311480999999999", now, now + DAY);
        assertEquals(IdentityValidator.Status.Okay, IdentityValidator.checkIdentity(app, request(ICCID, IMSI, MDN)));
        assertNull(db.getRow(AccountDatabase.Table.Identity, ICCID));
    }

    @Test
    public void missingIdentitiesAndForeignSimsAreRefused() throws Exception {
        storeIdentity(ICCID, IMSI, now, now + DAY);
        // in airplane mode the SIM shows no number and the stored identity is kept
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(IdentityValidator.Status.MissingIdentitiesInAirplaneMode, IdentityValidator.checkIdentity(app, request(ICCID, IMSI, null)));
        assertNotNull(db.getRow(AccountDatabase.Table.Identity, ICCID));

        // Only the airplane-mode flag changes between the two checks, yet the stored identity is
        // kept in one case and deleted in the other.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        assertEquals(IdentityValidator.Status.MissingIdentities, IdentityValidator.checkIdentity(app, request(ICCID, IMSI, null)));
        assertNull(db.getRow(AccountDatabase.Table.Identity, ICCID));

        // a SIM of another carrier is an unknown user; its stored identity goes
        storeIdentity(ICCID, "262011234567890", now, now + DAY);
        // Here the request's IMSI equals the stored one, so the refusal comes from the IMSI
        // itself, not from a mismatch.
        assertEquals(IdentityValidator.Status.UnknownUser, IdentityValidator.checkIdentity(app, request(ICCID, "262011234567890", MDN)));
        assertNull(db.getRow(AccountDatabase.Table.Identity, ICCID));
    }
}
