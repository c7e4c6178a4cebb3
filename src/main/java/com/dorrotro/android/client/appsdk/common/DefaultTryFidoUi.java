/*
 * Opens TryFidoActivity through an ActivityProxy, passing hybridMode as the KEY_IS_HYBRID_MODE
 * extra. It reports true only when the outcome returned by startActivityForResult equals
 * Outcome.SUCCESS.
 */
package com.dorrotro.android.client.appsdk.common;

import android.content.Intent;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.TryFidoActivity;

/*
 * Default implementation of the @link{ITryFidoUi interface}
 */
public class DefaultTryFidoUi implements ITryFidoUi
{

	public final boolean hybridMode;
	public DefaultTryFidoUi(boolean hybridMode)
	{
		this.hybridMode = hybridMode;
	}

	@Override
	public boolean openUI(ActivityProxy activity) {
		Intent intent = activity.createIntent(TryFidoActivity.class);
        intent.putExtra("KEY_IS_HYBRID_MODE", hybridMode);
        Outcome result = (Outcome) activity.startActivityForResult(intent, null);
       	// Any other Outcome yields false, and a result that is not an Outcome fails the cast.
       	return result.equals(Outcome.SUCCESS);
	}

}
