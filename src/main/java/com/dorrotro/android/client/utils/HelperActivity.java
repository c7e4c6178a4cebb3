/*
 * Requests fine and coarse location permission, with request code 0, when
 * ActivityInOutParams.onActivityCreate allows it. Once the permission result arrives, the activity
 * finishes and reports a null result through ActivityInOutParams.setResult. onDestroy also reports
 * a null result, so a caller gets a result even if the activity is destroyed without a permission
 * answer.
 */
package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class HelperActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (ActivityInOutParams.onActivityCreate(this)) {
      ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                            0);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ActivityInOutParams.setResult(this, null);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    finish();
    ActivityInOutParams.setResult(this, null);
  }
}
