package com.dorrotro.android.client.asm.api;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.utils.Outcome;

import java.util.List;

/**
 * An ASM (or authenticator) operation failed with the given outcome; may carry the ASM's
 * response extensions.
 */
public class AsmException extends RuntimeException {
    public final Outcome outcome;
    public List<Extension> extensions;

    public AsmException(Outcome outcome) {
        super(outcome.name());
        this.outcome = outcome;
    }

    public AsmException(Outcome outcome, String msg) {
        super(outcome.name() + " (" + msg + ")");
        this.outcome = outcome;
    }

    public AsmException(Outcome outcome, String msg, Throwable cause) {
        super(outcome.name() + " (" + msg + ")", cause);
        this.outcome = outcome;
    }

    public Outcome error() {
        return outcome;
    }

    public List<Extension> getExtensions() {
        return extensions;
    }

    public AsmException setExtensions(List<Extension> extensions) {
        this.extensions = extensions;
        return this;
    }
}
