package com.dorrotro.android.client.utils;

import java.util.List;

/** Factory interface (singleton) for creating a chain of authenticator filters */
public abstract class AuthenticatorFilterChainFactory
{
    public static AuthenticatorFilterChainFactory instance;

    /**
     * Creates a filter chain for a given policy
     * (policy provided with Relying Party server responses).
     *
     * @param policy policy
     * @return {@link List} of {@link IAuthenticatorFilter}
     */
    public abstract List<IAuthenticatorFilter> createFilterChain(String policy);

    /**
     * Returns a single static instance of Filter Chain Factory.
     *
     * @return {@link AuthenticatorFilterChainFactory} instance
     */
    public static AuthenticatorFilterChainFactory getInstance()
    {
        // Returns null until setInstance has been called.
        return instance;
    }

    /**
     * Sets a single static instance of Filter Chain Factory.
     *
     * @param instance {@link AuthenticatorFilterChainFactory} instance
     */
    public static void setInstance(AuthenticatorFilterChainFactory instance)
    {
        // Only the write is synchronized; getInstance reads the field without a lock and the field
        // is not volatile.
        synchronized (AuthenticatorFilterChainFactory.class)
        {
            AuthenticatorFilterChainFactory.instance = instance;
        }
    }
}
