/*
 * Callback receiving a module name and a Bundle of auth data.
 */
package unnamed;

import android.os.Bundle;

public interface ResultCallback2
{
    void onResult(String moduleName, Bundle callbackAuthData);
}
