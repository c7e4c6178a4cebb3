/*
 * A settings screen that inflates SettingsLayoutBinding and draws edge to edge. Its container is
 * padded by the system-bar insets so content is not covered by the status or navigation bars. The
 * binding must be inflated before any access to it; the null checks throw if it is not.
 */
package com.pelvatix.echo.ui.activity;

import android.os.Bundle;
import android.view.View;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.EchoLog;
import unnamed.EdgeToEdgeSupport;
import unnamed.SettingsLayoutBinding;

public final class SettingsActivity extends AppCompatActivity {
    public static final Companion companion = new Companion(null);
    public SettingsLayoutBinding binding;

    /**
     * Copies the system-bar insets into the view's padding. For example, a 24px top bar and a 48px
     * bottom bar give top padding 24 and bottom padding 48. The insets are returned unconsumed, so
     * child views still receive them.
     */
    public static final WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(bars, "getInsets(...)");
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing is turned on before the layout is set, which is why the inset
        // padding below is needed.
        EdgeToEdgeSupport.enable(this);

        this.binding = SettingsLayoutBinding.inflate(getLayoutInflater());
        SettingsLayoutBinding binding = this.binding;
        SettingsLayoutBinding settingsBinding;
        // After inflate this is normally set; if it were null, the throw would end onCreate before
        // the root is used.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            settingsBinding = null;
        } else {
            settingsBinding = binding;
        }
        ViewGroup root = settingsBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");

        SettingsLayoutBinding binding2 = this.binding;
        SettingsLayoutBinding settingsBinding2;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            settingsBinding2 = null;
        } else {
            settingsBinding2 = binding2;
        }
        // The listener is on the container, not the root, so only the container takes the bar
        // padding.
        ViewCompat.setOnApplyWindowInsetsListener(settingsBinding2.container, (view, wm) -> applySystemBarPadding(view, wm));

        // The root is attached only after the insets listener is registered, so the first inset
        // dispatch reaches it.
        setContentView(root);
        EchoLog.INSTANCE.debug("SettingsActivity", "OnCreated");
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}
    }
}
