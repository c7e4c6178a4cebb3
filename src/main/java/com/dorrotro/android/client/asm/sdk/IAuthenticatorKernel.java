package com.dorrotro.android.client.asm.sdk;

import java.util.EnumSet;
import java.util.Map;

/** The authenticator kernel (AK): runs the UAF authenticator commands on its keys. */
public interface IAuthenticatorKernel {

    enum AttachmentHint {
        ATTACHMENT_HINT_INTERNAL(0x0001), ATTACHMENT_HINT_EXTERNAL(0x0002), ATTACHMENT_HINT_WIRED(0x0004),
        ATTACHMENT_HINT_WIRELESS(0x0008), ATTACHMENT_HINT_NFC(0x0010), ATTACHMENT_HINT_BLUETOOTH(0x0020),
        ATTACHMENT_HINT_NETWORK(0x0040), ATTACHMENT_HINT_READY(0x0080), ATTACHMENT_HINT_WIFI_DIRECT(0x0100);

        private final long uafValue;

        AttachmentHint(long uafValue) { this.uafValue = uafValue; }

        public static long getUafValue(EnumSet<AttachmentHint> hints) {
            long value = 0;
            for (AttachmentHint h : hints) value |= h.uafValue;
            return value;
        }
    }

    /** Values the ASM core passes to (and gets back from) the kernel beside the command. */
    enum AKDataKeys {
        MATCHER_IN_PARAMS, AUTH_VALIDITY_DURATION, RESPONSE_EXTENSIONS, KSATTESTATIONCHALLENGE,
        KSATTESTATIONX509, AUTH_FP_SILENTLY
    }

    /** A command to the kernel. */
    class AKRequestParams {
    }

    /** The kernel's answer. */
    class AKResponseParams {
    }

    EnumSet<AttachmentHint> getAttachmentHint();

    AKResponseParams processRequest(AKRequestParams params, Map<AKDataKeys, Object> data);

    IAKDigestMethod getDigestMethod();

    boolean requiresKeyHandleForDereg();

    boolean postProcess();
}
