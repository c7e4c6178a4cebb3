package com.dorrotro.android.client.asm.sdk;

/** Matcher input of a matcher that answers with a user verification token (UVT). */
public class UVTMatcherInParams extends IMatcher.MatcherInParams {
}
