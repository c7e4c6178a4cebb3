/*
 * Static helpers that store a Size or a SizeF in a Bundle under a key. The singleton INSTANCE
 * holds no state, and JvmStatic makes the methods callable statically from Kotlin.
 */
package unnamed;

import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

import kotlin.jvm.JvmStatic;

public final class BundleSizes {
    public static final BundleSizes INSTANCE = new BundleSizes();

    @JvmStatic
    public static final void putSize(Bundle bundle, String key, Size size) {
        bundle.putSize(key, size);
    }

    @JvmStatic
    public static final void putSizeF(Bundle bundle, String key, SizeF sizeF) {
        bundle.putSizeF(key, sizeF);
    }
}
