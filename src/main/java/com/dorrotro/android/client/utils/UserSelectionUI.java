package com.dorrotro.android.client.utils;

import java.util.List;

/**
 * Lets the user pick one of several accounts; returns its index, or -1 when none was picked.
 */
public interface UserSelectionUI {
    int openUI(ActivityProxy proxy, List<String> usernames, boolean showWhenLocked);
}
