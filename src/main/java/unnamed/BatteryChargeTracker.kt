/*
 * Holds one tag string, built by TagUtil from a fixed name.
 */
package unnamed

object BatteryChargeTracker {
    @JvmStatic
    val TAG: String = TagUtil.tagWithPrefix("BatteryChrgTracker")
}
