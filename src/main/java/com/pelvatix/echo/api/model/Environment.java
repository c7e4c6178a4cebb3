package com.pelvatix.echo.api.model;

import unnamed.EnumEntryList;
import unnamed.EnumEntryLists;

/**
 * EchoAPI.setEnvironment accepts only DEV and PROD; EXTENDED is set through ExtendedEchoAPI.
 */
public enum Environment {
  DEV,
  PROD,
  EXTENDED;

  private static final EnumEntryList entries = EnumEntryLists.of(values());

  public static EnumEntryList getEntries() {
    return entries;
  }
}
