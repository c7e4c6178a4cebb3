/*
 * Screen shown when the user picks customer care from the notification. Opening it cancels the
 * notification, and its single button closes the task.
 */
package com.pelvatix.mips.services.simlock.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.ViewIds;

public class CustomerCareActivity extends Activity implements View.OnClickListener {
	public Button closeButton;

	@Override
	public void onCreate(Bundle bundle) {
		Logger.log("Starting CustomerCareActivity");
		super.onCreate(bundle);
		setContentView(LayoutIds.customer_care_layout);
		closeButton = (Button) findViewById(ViewIds.button);
		closeButton.setOnClickListener(this);
		// Goes through a service start with the isCancel extra, so the foreground notification and
		// the connectivity receiver are torn down without this activity holding the service.
		NotificationService.cancelNotificationExplicitly(this);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == closeButton.getId()) {
				Logger.log("Calling CustomerCareActivity -> finish");
				finishAndRemoveTask();
			}
		} catch (Throwable t) {
			Logger.error("CustomerCareActivity onClick -> " + t.getMessage());
		}
	}
}
