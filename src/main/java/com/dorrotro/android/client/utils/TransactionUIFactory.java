package com.dorrotro.android.client.utils;

/**
 * Supplies the transaction-confirmation UI; the first getInstance call installs the default
 * factory (DefaultTransactionUI) if setInstance was never called.
 */
public abstract class TransactionUIFactory {
    public static TransactionUIFactory instance;

    public abstract ITransactionUI createTransactionUIInstance();

    public static TransactionUIFactory getInstance() {
        if (instance == null) {
            setInstance(new TransactionUIFactory() {
                @Override
                public ITransactionUI createTransactionUIInstance() {
                    return new DefaultTransactionUI();
                }
            });
        }
        return instance;
    }

    public static void setInstance(TransactionUIFactory instance) {
        synchronized (TransactionUIFactory.class) {
            TransactionUIFactory.instance = instance;
        }
    }
}
