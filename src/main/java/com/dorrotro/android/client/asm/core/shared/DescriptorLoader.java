/*
 * Instantiates a descriptor's matcher and AK selector by reflection, so each class must declare a
 * public constructor with exactly the parameter types asked for here. Reflective failures surface
 * as IllegalArgumentException carrying the cause.
 */
package com.dorrotro.android.client.asm.core.shared;

import android.content.Context;

import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;

/** Creates a descriptor's matcher and AK selector from their classes. */
public class DescriptorLoader {

    public static IMatcher loadAuthenticatorUIFromClassName(Class<?> matcherClass, Context context, ProtocolType protocol) {
        try {
            // getConstructor finds only public constructors. A constructor that throws reaches the
            // caller wrapped in InvocationTargetException, which is caught below. A class that is
            // not an IMatcher fails the cast with ClassCastException, which is not caught.
            return (IMatcher) matcherClass.getConstructor(Context.class, ProtocolType.class).newInstance(context, protocol);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Failed to load matcher " + matcherClass, e);
        }
    }

    public static IAKSelector loadAKSelectorFromClassName(IMatcher matcher, IAuthenticatorDescriptor descriptor, Context context,
                                                          ProtocolType protocol, IAuthenticatorDescriptor.AAIDInfo aaidInfo) {
        Class<? extends IAKSelector> selectorClass = descriptor.getAuthenticatorSelectorClass();
        try {
            return selectorClass.getConstructor(IMatcher.class, IAuthenticatorDescriptor.class, Context.class,
                    ProtocolType.class, IAuthenticatorDescriptor.AAIDInfo.class)
                    .newInstance(matcher, descriptor, context, protocol, aaidInfo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Failed to load AK selector " + selectorClass, e);
        }
    }
}
