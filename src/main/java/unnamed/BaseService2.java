/*
 * Looks up this service's ServiceInfo from the package manager, using FlagsHolder's flags combined
 * with 0x80. It throws NameNotFoundException if the component can't be found.
 */
package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public abstract class BaseService2 extends Service {

  public abstract static class FlagsHolder {
    public static int getFlags() {
      return 512;
    }
  }

  public static ServiceInfo getServiceInfo2(Context context) throws PackageManager.NameNotFoundException {
    // The bits don't overlap, so 512 | 0x80 gives 640.
    int flags = FlagsHolder.getFlags() | 0x80;
    return
        context.getPackageManager().getServiceInfo(
            new ComponentName(context, BaseService2.class), flags);
  }
}
