/*
 * Matcher that asks the user for nothing. Registration and authentication both succeed at once and
 * return a UVT that UVTHelper builds from the request's AAID and final challenge. Enrollment is
 * reported as unavailable, every user ID is accepted, and cancel does nothing.
 */
package com.pelvatix.asm.silent;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.UVTHelper;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.asm.sdk.UVTMatcherInParams;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class MyMatcher implements IMatcher  {
    /**
     * Fair semaphore starting with zero permits, so any acquire blocks until some release occurs.
     */
    public static final Semaphore lock = new Semaphore(0, true);

    public MyMatcher(Context context, ProtocolType protocolType){}

    @Override
    public EnrollState isUserEnrolled() {
        return EnrollState.UNAVAILABLE;
    }

    @Override
    public boolean isUserIDValid(byte[] uid) {
        return true;
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return new MatcherDefinedParamsClassList(UVTMatcherInParams.class, UVTMatcherOutParams.class, MatcherSettingsInParams.class, MatcherSettingsOutParams.class);
    }

    @Override
    public void cancel() { }

    @Override
    public MatcherOutParams register(MatcherInParams matcherInParams) {
        // The token depends only on the AAID and final challenge; authenticate builds it the same
        // way, with an empty extension list.
        UVTHelper helper = new UVTHelper(matcherInParams.getAAID(), matcherInParams.getFinalChallenge());
        return new UVTMatcherOutParams(RESULT.SUCCESS, null, new ArrayList<>(), helper.createUVT());
    }

    @Override
    public MatcherOutParams authenticate(MatcherInParams matcherInParams) {
        UVTHelper helper = new UVTHelper(matcherInParams.getAAID(), matcherInParams.getFinalChallenge());
        return new UVTMatcherOutParams(RESULT.SUCCESS, null, new ArrayList<>(), helper.createUVT());
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams inParams) {
        return new MatcherSettingsOutParams(RESULT.SUCCESS);
    }
}
