/*
 * Holds the account, scopes, options and labels for one request. Everything is fixed in the
 * constructor except pendingId. The nested Builder fills in account, tag, label and scopes, and
 * build passes null for extras, null for the view, zero flags and the default options.
 */
package unnamed;

import android.accounts.Account;
import android.view.View;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Account, scopes and options for a request; only the pending id can change after creation.
 */
public final class AuthRequest {
    public final Account account;
    public final SessionOptions config;
    public final View view;
    public final Map<String, Object> extras;
    public final String tag;
    public final int flags;
    public final Set<String> scopes;
    public final Set<String> resolvedScopes;
    public final String label;

    /**
     * Null until setPendingId is called; this is the only field that can change after
     * construction.
     */
    public Integer pendingId;

    public AuthRequest(Account account, Set<String> scopes, Map<String, Object> extras, int flags, View view, String tag, String label, SessionOptions config, boolean privileged) {
        this.account = account;
        // A null scope set becomes an empty set. Otherwise the field is an unmodifiable view of
        // the caller's set, so later changes the caller makes to that set still show through here.
        this.scopes = scopes == null ? Collections.emptySet() : Collections.unmodifiableSet(scopes);
        if (extras == null) {
            extras = Collections.emptyMap();
        }
        this.extras = extras;
        this.view = view;
        this.flags = flags;
        this.tag = tag;
        this.label = label;
        // A null config falls back to the shared SessionOptions.DEFAULT, so getConfig never
        // returns null.
        this.config = config == null ? SessionOptions.DEFAULT : config;

        // A separate copy, so resolvedScopes does not follow later changes to the caller's scope
        // set.
        Set<String> rscopes = new HashSet<>(this.scopes);
        Iterator<Object> iterator = extras.values().iterator();
        // any extra entry is rejected
        if (iterator.hasNext()) {
            IteratorHelper.reject(iterator.next());
            throw null;
        }
        this.resolvedScopes = Collections.unmodifiableSet(rscopes);
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Without an account, a new placeholder Account is built on every call, so two results are
     * equal but not the same object.
     */
    public Account getAccountOrDefault() {
        if (account != null) {
            return account;
        }
        return new Account("<<default account>>", "com.google");
    }

    public Set<String> getResolvedScopes() {
        return resolvedScopes;
    }

    public String getTag() {
        return tag;
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public final SessionOptions getConfig() {
        return config;
    }

    public final Integer getPendingId() {
        return pendingId;
    }

    public final void setPendingId(Integer pendingId) {
        this.pendingId = pendingId;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * A builder for an AuthRequest.
     */
    public static final class Builder {
        public Account account;
        public String tag;
        public String label;
        public ScopeSet scopes;
        /**
         * Final and always DEFAULT; the builder offers no way to change the options.
         */
        public final SessionOptions config = SessionOptions.DEFAULT;

        public AuthRequest build() {
            return new AuthRequest(this.account, this.scopes, null, 0, null, this.tag, this.label, this.config, false);
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The scope set is created on the first call. If addScopes is never called, scopes stays
         * null and build yields an empty scope set. Repeated scopes collapse because ScopeSet is
         * passed where a Set is expected.
         */
        public final Builder addScopes(Collection<String> newScopes) {
            if (scopes == null) {
                scopes = new ScopeSet();
            }
            this.scopes.addAll(newScopes);
            return this;
        }

        public final Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public final Builder setLabel(String label) {
            this.label = label;
            return this;
        }
    }
}
