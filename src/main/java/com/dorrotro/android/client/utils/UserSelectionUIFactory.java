package com.dorrotro.android.client.utils;

import unnamed.DefaultUserSelectionUI;

/**
 * Supplies the user-selection UI; the first getInstance call installs a default factory if
 * setInstance was never called.
 */
public abstract class UserSelectionUIFactory {

    public static UserSelectionUIFactory instance;

    public abstract UserSelectionUI createUserSelectionUIInstance();

    public static synchronized UserSelectionUIFactory getInstance() {
        // This check runs under the class lock shared with setInstance, so a default factory
        // is installed only when no factory has been stored.
        if (instance == null) {
            setInstance(new UserSelectionUIFactory() {
                @Override
                public UserSelectionUI createUserSelectionUIInstance() {
                    return new DefaultUserSelectionUI();
                }
            });
        }
        return instance;
    }

    public static void setInstance(UserSelectionUIFactory instance) {
        synchronized (UserSelectionUIFactory.class) {
            UserSelectionUIFactory.instance = instance;
        }
    }
}
