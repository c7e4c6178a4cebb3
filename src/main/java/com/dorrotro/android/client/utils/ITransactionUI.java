package com.dorrotro.android.client.utils;

import java.util.Map;

/**
 * Shows a transaction's text or image and asks the user to confirm it.
 */
public interface ITransactionUI {
    Outcome openUI(ActivityProxy proxy, String display, String displayMime, Map<String, String> params);
}
