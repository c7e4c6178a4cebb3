/*
 * Names the telephony environments; EchoAPI refuses EXTENDED, which only ExtendedEchoAPI sets
 * after saving a config.
 */
package com.pelvatix.echo.api.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Environment {
  DEV,
  PROD,
  EXTENDED;

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return entries;
  }
}
