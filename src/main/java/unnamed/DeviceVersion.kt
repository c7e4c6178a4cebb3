/*
 * Reports whether the running Android release is at least a given platform level.
 */
package unnamed

import android.os.Build

object DeviceVersion {
    @JvmStatic
    fun isAtLeastT(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    @JvmStatic
    fun isAtLeastNougat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
