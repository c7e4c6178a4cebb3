package com.pelvatix.echo.ui.fragment

import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.DriveTestDurationDialog
import unnamed.FeatureFlags
import unnamed.FragmentSettingsBinding
import unnamed.OverlayPermissionDialog
import unnamed.EchoPreferences as PreferenceStore
import unnamed.SettingsAdapter
import unnamed.SettingsViewModel
import java.util.Locale

/**
 * Fragment that displays the main settings screen.
 *
 * Uses RecyclerView + [SettingsAdapter] to show settings items from [SettingsViewModel].
 * Handles overlay permission checks and FRC settings visibility.
 */
class SettingsFragment : Fragment() {

    companion object {
        private const val TAG = "SettingsFragment"
    }

    private var _binding: FragmentSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Access outside that window throws a
     * NullPointerException.
     */
    val binding get() = _binding!!

    private val viewModel: SettingsViewModel by viewModels()
    private var needToCheckDisplayFloatingViewOnResume: Boolean = false

    /**
     * Created lazily, so the callbacks are built the first time setupUi reads the adapter.
     */
    private val adapter: SettingsAdapter by lazy { SettingsAdapter(
        FloatingViewToggleCallback(this),
        IntSettingCallback(this),
        NavigateCallback(this),
        DriveTestDurationCallback(this),
        FrcSettingsCallback(this)
    )}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        val view = binding.root
        setupUi()
        AppLogger.log(TAG, "onCreateView")
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.recyclerView.adapter = null
        _binding = null
    }

    /** Sets up RecyclerView, adapter, close button, and status observer. */
    private fun setupUi() {
        // Setup RecyclerView
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@SettingsFragment.adapter
        }

        // Handling close button
        binding.closeButton.setOnClickListener {
            // Closing finishes the whole host activity, not just this fragment.
            requireActivity().finish()
        }

        adapter.setItems(viewModel.items())

        // Observe service status changes
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs in the view's lifecycleScope and is cancelled when the fragment's
            // view is destroyed.
            viewModel.status().collect { status ->
                // Enable the floating view item only while the status is idle or blank
                adapter.setEnabled(getFloatingViewItemPosition(), status == "IDLE" || status.isNullOrBlank())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clear the flag before checking so that one trip to system settings leads to exactly one
        // permission check. Later resumes then leave the setting alone.
        if (needToCheckDisplayFloatingViewOnResume) {
            needToCheckDisplayFloatingViewOnResume = false
            // The user may return without granting permission. Whatever canDrawOverlays reports
            // then becomes the saved value and the toggle state.
            val isGranted = Settings.canDrawOverlays(requireContext())
            toggleFloatingViewSetting(isGranted)
        }
    }

    /** Returns index of the floating view item in the settings list. */
    private fun getFloatingViewItemPosition(): Int {
        // Returns -1 when no item has the key "floating_view".
        val flag = viewModel.items().indexOfFirst { it.key == "floating_view" }
        return flag
    }

    /** Toggles floating view setting and updates the adapter. */
    private fun toggleFloatingViewSetting(enabled: Boolean) {
        viewModel.setBoolean("floating_view", enabled)
        adapter.setToggle(getFloatingViewItemPosition(), enabled)
    }

    /** Refreshes a single item in the adapter from the view model. */
    private fun updateItemInAdapter(index: Int) {
        val updated = viewModel.items()
        // Indexes past the current list are ignored rather than throwing.
        if (index < updated.size) adapter.updateItem(index, updated[index])
    }

    // -------- Callback classes --------

    /**
     * Floating view toggle callback. Checks overlay permission when enabling.
     * Shows permission dialog if not granted, otherwise saves setting directly.
     *
     * Result keys:
     *   "settings_opened" → permission is re-checked on the next onResume()
     *   "canceled"        → the floating view setting is turned off
     */
    class FloatingViewToggleCallback(private val fragment: SettingsFragment) : (Int, String, Boolean) -> Unit {
        override fun invoke(index: Int, key: String, newValue: Boolean) {
            // Only turning "floating_view" on without overlay permission shows the dialog. Turning
            // it off, or any other key, is saved straight away.
            if (newValue && key == "floating_view" && !Settings.canDrawOverlays(fragment.requireContext())) {
                // Register the listener before showing the dialog so its result is not missed. It
                // is tied to the view lifecycle, so it stops receiving once the view is destroyed.
                fragment.childFragmentManager.setFragmentResultListener(
                    "overlayPermissionDialogRequest", fragment.viewLifecycleOwner
                ) { requestKey, bundle -> handleOverlayPermissionResult(fragment, requestKey, bundle) }
                OverlayPermissionDialog().show(fragment.childFragmentManager, "OverlayPermissionDialog")
            } else {
                fragment.viewModel.setBoolean(key, newValue)
                fragment.updateItemInAdapter(index)
            }
        }

        companion object {
            /**
             * Handles the result from OverlayPermissionDialog.
             * If canceled, immediately revert the toggle.
             * If settings opened, record intent and re-check on next onResume().
             */
            fun handleOverlayPermissionResult(fragment: SettingsFragment, key: String, bundle: Bundle) {
                // Any other or missing result value leaves the setting and toggle unchanged.
                when (bundle.getString("result_key")) {
                    "canceled" -> fragment.toggleFloatingViewSetting(false)
                    "settings_opened" -> {
                        // Nothing is re-checked here. The permission can only change while the
                        // user is in system settings, so the check waits until onResume.
                        fragment.needToCheckDisplayFloatingViewOnResume = true
                    }
                }
            }
        }
    }

    /** Saves an integer setting and updates the UI. */
    class IntSettingCallback(private val fragment: SettingsFragment) : (Int, String, Int) -> Unit {
        override fun invoke(index: Int, key: String, newValue: Int) {
            fragment.viewModel.setInt(key, newValue)
            fragment.updateItemInAdapter(index)
        }
    }

    /** Navigates to the destination specified by the given navigation action ID. */
    class NavigateCallback(private val fragment: SettingsFragment) : (Int) -> Unit {
        override fun invoke(actionId: Int) {
            fragment.findNavController().navigate(actionId)
        }
    }

    /** Opens drive test duration picker dialog. */
    class DriveTestDurationCallback(private val fragment: SettingsFragment) : (String) -> Unit {
        override fun invoke(key: String) {
            if (key == "drive_test_duration") {
                fragment.childFragmentManager.setFragmentResultListener(
                    "dtd_request", fragment.viewLifecycleOwner
                ) { requestKey, b -> handleDurationResult(fragment, requestKey, b) }
                // When nothing is stored yet, the picker opens at 0 hours 30 minutes.
                val h = PreferenceStore.getInt(fragment.requireContext(), "drive_test_duration_hours", 0)
                val m = PreferenceStore.getInt(fragment.requireContext(), "drive_test_duration_minutes", 30)
                DriveTestDurationDialog(h, m).show(fragment.childFragmentManager, "DriveTestDurationDialog")
            }
        }

        companion object {
            /** Handles the result from DriveTestDurationDialog and updates the UI. */
            fun handleDurationResult(fragment: SettingsFragment, key: String, bundle: Bundle) {
                // Bundle.getInt returns 0 for a missing key, so a result without values counts as
                // 0 hours and 0 minutes.
                val h = bundle.getInt("dtd_hours")
                val m = bundle.getInt("dtd_minutes")
                // A duration of 0:00 is treated as no selection. Nothing is stored and the
                // subtitle keeps its old text. For example, h=1 and m=5 are saved and shown as
                // "01:05".
                if (h != 0 || m != 0) {
                    PreferenceStore.putInt(fragment.requireContext(), "drive_test_duration_hours", h)
                    PreferenceStore.putInt(fragment.requireContext(), "drive_test_duration_minutes", m)
                    fragment.adapter.setSubtitle(
                        fragment.viewModel.items().indexOfFirst { it.key == "drive_test_duration" },
                        String.format(Locale.getDefault(), "%02d:%02d", h, m)
                    )
                }
            }
        }
    }

    /** Shows FRC settings items. */
    class FrcSettingsCallback(private val fragment: SettingsFragment) : () -> Unit {
        override fun invoke() {
            fragment.addFrcSettingsItems()
        }
    }

    /** Shows FRC settings items in the recycler view once. */
    private fun addFrcSettingsItems() {
        // The flag is persisted, so once the items have been added, later calls return early,
        // including after the screen is recreated.
        if (PreferenceStore.getBoolean(requireContext(), "show_frc_settings", false)) return
        adapter.addItem(viewModel.frcItem())
        if (FeatureFlags.CONFIGURE_DRIVE_TEST_DURATION_ENABLED) {
            adapter.addItem(viewModel.driveTestItem())
        }
        // Scroll so the item just appended is visible.
        binding.recyclerView.scrollToPosition(adapter.itemCount - 1)
        PreferenceStore.putBoolean(requireContext(), "show_frc_settings", true)
    }
}
