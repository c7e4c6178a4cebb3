/*
 * Reduces a list of authenticator groups to the one the user picks when more than one is offered
 * and policy checking is off; otherwise the list passes through unchanged. If asmSelectionEnabled
 * is off, the pick is the first group. If an AsmSelectionUIFactory is registered, its UI makes the
 * pick. Otherwise SelectAuthenticatorActivity is started through ActivityProxy. The returned index
 * is then mapped: null or -1 means cancelled, -2 means system-cancelled, -3 means timed out, and
 * any other value selects that group.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Intent;

import com.garletra.android.framework.service.Mfac;
import com.dorrotro.android.client.appsdk.AsmSelectionUI;
import com.dorrotro.android.client.appsdk.AsmSelectionUIFactory;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

import java.util.ArrayList;
import java.util.List;

public class UIAuthenticatorFilter implements IAuthenticatorFilter
{
    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams params)
    {
        // With zero or one group, or with checkPolicy set, no UI is shown and the list is returned
        // as given.
        if (params.authenticators.size() > 1 && !params.checkPolicy)
        {
            Integer selected = null;

            if (!Mfac.Instance().getConfig().get(AppSDKConfig.Key.asmSelectionEnabled).getAsBoolean())
            {
                // With selection disabled, index 0 is picked without asking.
                selected = 0;
            }
            else if (AsmSelectionUIFactory.getInstance() != null)
            {
                AsmSelectionUIFactory uiFactory = AsmSelectionUIFactory.getInstance();
                AsmSelectionUI ui = uiFactory.createAsmSelectionUIInstance();
                // Every operation type other than Reg is shown to the UI as Auth.
                AsmSelectionUI.OperationType operationType = params.operationType.equals(OperationType.Reg) ? AsmSelectionUI.OperationType.Reg : AsmSelectionUI.OperationType.Auth;
                selected = ui.openUI(params.activityProxy, params.authenticators, operationType, params.showWhenLocked);
            }
            else
            {
                // Starting the built-in activity needs a caller Activity; a proxy without one is
                // rejected.
                if (!params.activityProxy.hasActivity())
                {
                    throw new IllegalArgumentException("Caller Activity is required for starting ASM selection UI");
                }

                // Let the user pick an authenticator in SelectAuthenticatorActivity.
                ActivityProxy activityProxy = params.activityProxy;
                Intent selectAuthenticatorActivityIntent = activityProxy.createIntent(SelectAuthenticatorActivity.class);
                selectAuthenticatorActivityIntent.putExtra(SelectAuthenticatorActivity.KEY_SHOW_WHEN_LOCKED, params.showWhenLocked);
                // The groups go in as incoming data; the result is the index or negative code that
                // SelectAuthenticatorActivity passed to ActivityInOutParams.setResult.
                selected = (Integer) activityProxy.startActivityForResult(selectAuthenticatorActivityIntent, params.authenticators);
            }

            // These codes match the ones SelectAuthenticatorActivity sets: -1 for cancel or back,
            // -2 for a pause, -3 for a timeout.
            if (selected == null || selected == -1)
            {
                return new AuthenticatorFilterOutParams().setOperationCanceled(true);
            }
            else if (selected == -2)
            {
                return new AuthenticatorFilterOutParams().setOperationSystemCanceled(true);
            }
            else if (selected == -3)
            {
                return new AuthenticatorFilterOutParams().setOperationTimeout(true);
            }
            else
            {
                List<List<AuthenticatorInfo>> oneAuthenticator = new ArrayList<>();
                // With three groups and selected = 2, the result is a one-element list holding the
                // third group. An index outside 0 to size - 1 other than the codes above makes get
                // throw IndexOutOfBoundsException.
                oneAuthenticator.add(params.authenticators.get(selected));

                return new AuthenticatorFilterOutParams().setAuthenticators(oneAuthenticator);
            }
        }
        else
        {
            return new AuthenticatorFilterOutParams().setAuthenticators(params.authenticators);
        }
    }

}
