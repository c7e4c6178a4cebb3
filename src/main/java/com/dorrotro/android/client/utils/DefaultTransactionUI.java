/*
 * Launches ConfirmationActivity through the ActivityProxy to show transaction content and returns
 * the proxy's result as the Outcome. PNG content is forwarded as Base64 for the activity to
 * decode; any other MIME type is treated as URL-safe Base64 text, decoded as UTF-8 and shown under
 * a configured title.
 */
package com.dorrotro.android.client.utils;

import android.content.Intent;
import android.util.Base64;

import java.util.Map;

import unnamed.AndroidResourceIds;

public class DefaultTransactionUI implements ITransactionUI
{
    @Override
    public Outcome openUI(ActivityProxy proxy, String display, String displayMime, Map<String, String> params)
    {
        if (!proxy.hasActivity())
        {
            throw new IllegalArgumentException("Caller Activity is required for showing Transaction UI");
        }

        final Intent intent = proxy.createIntent(ConfirmationActivity.class);

        // Any type other than exactly "image/png", text/plain included, takes the text path.
        if (!displayMime.equals("image/png"))
        {
            final byte[] decodedBytes = Base64.decode(display, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            final String textToDisplay = new String(decodedBytes, Charsets.utf8Charset);

            intent.putExtra(ConfirmationActivity.KEY_DIALOG_TITLE, UiConfig.getText(proxy.getApplicationContext(), UIConfigTags.LEVELS_CONFIRMATION_VIEW, "trans_confirmation_title", AndroidResourceIds.nnl_transaction_title));
            intent.putExtra(ConfirmationActivity.KEY_PROMPT_TEXT, textToDisplay);
        }
        else
        {
            intent.putExtra(ConfirmationActivity.KEY_PROMPT_IMG_64, display);
        }

        // A null map, a missing key or any value other than "true" in any letter case gives false.
        boolean showWhenLocked = params != null ? Boolean.parseBoolean(params.get(ConfirmationActivity.KEY_SHOW_WHEN_LOCKED)) : false;
        intent.putExtra(ConfirmationActivity.KEY_SHOW_WHEN_LOCKED, showWhenLocked);
        return (Outcome) proxy.startActivityForResult(intent, null);
    }
}
