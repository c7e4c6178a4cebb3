package unnamed;

import com.pelvatix.mips.services.simlock.qcom.SimStatusException;

/**
 * The blocking face of a vendor's remote SIM-lock service (Qualcomm: simlock.qcom.SimStatus,
 * MediaTek: simlock.mediatek.MediatekSimStatus). Every call takes a token that its answer carries
 * back; a failed or unanswered call throws SimStatusException.
 */
public interface SimStatusInterface {
    void init() throws SimStatusException;

    void deInitialize();

    boolean isBinded();

    boolean isSimLocked(int token) throws SimStatusException;

    byte[] generateRequest(int token, int category) throws SimStatusException;

    byte[] processSimlockData(int token, byte[] data) throws SimStatusException;

    boolean startOrStopUnlockTimer(int token, int option) throws SimStatusException;

    int[] getMajorMinorVersion(int token) throws SimStatusException;
}
