/*
 * Builds AccountHandle objects on demand: get() reads a context, a string and an int from the
 * three stored providers on every call and hands them to newInstance, which constructs a new
 * handle each time; create and newInstance let callers skip the provider plumbing.
 */
package unnamed;

import android.content.Context;

/**
 * Creates {@link AccountHandle} instances from the values of the context, string and index providers.
 */
public final class AccountHandleProvider implements InstanceFactory {
public final Provider<Context> contextProvider;

public final Provider<String> stringProvider;

public final Provider<Integer> intProvider;

public AccountHandleProvider(Provider<Context> contextProvider,
Provider<String> stringProvider, Provider<Integer> intProvider) {
this.contextProvider = contextProvider;
this.stringProvider = stringProvider;
this.intProvider = intProvider;
}

@Override
public AccountHandle get() {
// The Integer from intProvider is unboxed to an int here, so a null value throws
// NullPointerException.
return newInstance(contextProvider.get(), stringProvider.get(), intProvider.get());
}

public static AccountHandleProvider create(Provider<Context> contextProvider,
    Provider<String> stringProvider, Provider<Integer> intProvider) {
return new AccountHandleProvider(contextProvider, stringProvider, intProvider);
}

public static AccountHandle newInstance(Context context, String s, int index) {
return new AccountHandle(context, s, index);
}
}
