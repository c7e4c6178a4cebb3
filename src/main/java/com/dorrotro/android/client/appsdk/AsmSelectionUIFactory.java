package com.dorrotro.android.client.appsdk;

/** Factory (singleton) of an app's own authenticator picker; none unless the app sets one. */
public abstract class AsmSelectionUIFactory {
    private static AsmSelectionUIFactory instance;

    public abstract AsmSelectionUI createAsmSelectionUIInstance();

    public static AsmSelectionUIFactory getInstance() {
        return instance;
    }

    public static synchronized void setInstance(AsmSelectionUIFactory factory) {
        instance = factory;
    }
}
