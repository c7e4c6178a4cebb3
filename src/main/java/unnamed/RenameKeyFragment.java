/*
 * Shows the user's key registrations as rows in a list, lets the user register, deregister or
 * rename them, and passes results back to the controller. When the view is created, the fragment
 * asks the controller to refresh, then renders each state the view model emits. Taps on rows,
 * switches and the add button go to the controller's register or deregister calls. Rename requests
 * from the view model open a dialog whose confirmed name goes to the controller's rename call.
 * Operation results reach the fragment through an OperationResultObserver that is registered with
 * OperationResultListener for as long as the fragment lives.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dorrotro.android.client.appsdk_plus.OperationResult;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResultObserver;
import com.dorrotro.android.client.appsdk_plus.R;
import com.dorrotro.android.client.utils.DialogBuilder;
import com.dorrotro.android.client.utils.ToastMessage;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.client.utils.ViewWrapper;

import java.util.List;

public class RenameKeyFragment extends KeyListBaseFragment {
    public FidoRegisterBinding binding;
    /**
     * Replaced on every onViewCreated, and removed from OperationResultListener both before each
     * replacement and in onDestroy.
     */
    public OperationResultObserver resultObserver;

    /**
     * With this constructor the controller is null, so onCreateView returns an empty View and
     * onViewCreated wires nothing.
     */
    public RenameKeyFragment() {
        super(null);
    }

    public RenameKeyFragment(KeyListController controller) {
        super(controller);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Returning early leaves binding unset; onViewCreated checks the same condition before it
        // touches binding.
        if (controller == null) {
            return new View(requireContext());
        }

        binding = FidoRegisterBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        OperationResultListener.removeInstance(resultObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (controller == null) {
            return;
        }

        ViewWrapper wrapper = new ViewWrapper(binding.getRoot());
        wrapper.onShow();

        // Removing the old observer first means a recreated view does not leave an earlier
        // observer registered next to the new one.
        OperationResultListener.removeInstance(resultObserver);
        this.resultObserver = new OperationResultObserver();
        controller.refresh(requireActivity(), viewModel);

        OperationResultListener.addInstance(resultObserver);

        // Each observer is tied to the view's lifecycle, so its callbacks stop when the view is
        // destroyed, even though the fragment may live on.
        viewModel.getState().observe(getViewLifecycleOwner(), state -> onStateChanged((KeyListViewModel.State) state));
        viewModel.getErrorMessages().observe(getViewLifecycleOwner(), error -> showErrorToast((Pair) error));
        viewModel.getRenameRequests().observe(getViewLifecycleOwner(), keyInfo -> onRenameRequested((Pair) keyInfo));

        resultObserver.getLiveData().observe(getViewLifecycleOwner(), result -> handleOperationResult((OperationResult) result));
    }

    public final void onStateChanged(KeyListViewModel.State state) {

        renderItems(state.items);
    }

    private void showErrorToast(Pair error) {

        // Only the second element of the pair is used; a pair whose message is null is ignored,
        // with no toast and no refresh.
        if (error.second != null) {
            ToastMessage.show(getContext(), (String) error.second);

            controller.refresh(requireActivity(), viewModel);
        }
    }

    private void onRenameRequested(Pair keyInfo) {

        // The pair's first element is passed as the key id and the second as the current name.
        showRenameDialog((String) keyInfo.first, (String) keyInfo.second);
    }

    private void handleOperationResult(OperationResult result) {
        controller.handleResult(requireActivity(), viewModel, result);
    }

    /**
     * The list is cleared on every call; for null items it stays empty and the register button
     * keeps whatever visibility it had before.
     */
    public final void renderItems(List items) {
        binding.listLayout.removeAllViews();

        if (items == null) {

            return;
        }

        if (items.isEmpty()) {
            // An empty list shows only the add button, which calls register with a null item.
            binding.registerButton.setVisibility(View.VISIBLE);
            binding.registerButton.setOnClickListener((View v) -> onAddKeyClicked(v));
        } else {
            binding.registerButton.setVisibility(View.GONE);

            for (Object item : items) {
                RegistrationOptions options = (RegistrationOptions) item;
                addItemView(options);
            }
        }
    }

    public final void addItemView(RegistrationOptions item) {
        ItemRowBinding row = ItemRowBinding.inflate(getLayoutInflater());
        ViewWrapper wrapper = new ViewWrapper(row.getRoot());
        wrapper.onShow();

        // Registered items whose type is not "platform" get an action button; unregistered items
        // and "platform" items get a switch that shows their enabled state.
        if (item.isRegistered() && !item.type.equals("platform")) {

            row.enableSwitch.setVisibility(View.GONE);
            row.actionButton.setVisibility(View.VISIBLE);
            row.actionButton.setOnClickListener((View v) -> onItemClicked(item, v));
        } else {

            row.enableSwitch.setChecked(!item.disabled);

            row.enableSwitch.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) ->
                    onItemToggled(item, button, isChecked));
        }

        if (item.iconData != null && !item.iconData.isEmpty()) {
            // Skips the data URI prefix in front of the Base64 image
            String imageData = item.iconData.substring(22);

            // Flag 0 is Base64.DEFAULT; if the bytes are not a decodable image, decodeByteArray
            // returns null and no image is shown.
            byte[] decoded = Base64.decode(imageData, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

            row.iconImage.setImageBitmap(bitmap);
        }

        row.nameText.setText(item.name);
        binding.listLayout.addView(row.getRoot());
    }

    public final void onItemClicked(RegistrationOptions item, View v) {

        controller.register(requireActivity(), viewModel, item);
    }

    private void onAddKeyClicked(View v) {

        controller.register(requireActivity(), viewModel, null);
    }

    public final void onItemToggled(RegistrationOptions item, CompoundButton button, boolean isChecked) {

        // The tap is undone at once, so the switch does not show the new state because of the tap
        // alone; turning it on calls register and turning it off calls deregister.
        button.setChecked(!isChecked);

        if (isChecked) {
            controller.register(requireActivity(), viewModel, item);
        } else {
            controller.deregister(requireActivity(), viewModel, item);
        }
    }

    public final void showRenameDialog(String keyId, String oldName) {
        RenameDialogBinding dialogBinding = RenameDialogBinding.inflate(getLayoutInflater());
        ViewWrapper wrapper = new ViewWrapper(dialogBinding.getRoot());
        wrapper.onShow();

        dialogBinding.titleText.setText(UiConfig.getText(getContext(), UIConfigTags.LEVELS_RENAME_REGISTRATION_VIEW,
                "name_your_key_title", R.string.nnl_appsdk_plus_name_your_key));
        dialogBinding.nameInput.setText(oldName);
        // Moves the cursor to the end of the prefilled name.
        dialogBinding.nameInput.setSelection(dialogBinding.nameInput.getText().length());
        dialogBinding.nameInput.setHint(UiConfig.getText(getContext(), UIConfigTags.LEVELS_RENAME_REGISTRATION_VIEW,
                "name_your_key_hint", R.string.nnl_appsdk_plus_name_your_key_hint));

        dialogBinding.doneButton.setText(UiConfig.getText(getContext(), UIConfigTags.GLOBAL_LEVEL,
                "done_button", R.string.nnl_appsdk_plus_done));

        // The button starts disabled and dimmed to a quarter opacity; enabling it again is left to
        // the TextLengthWatcher attached below.
        dialogBinding.doneButton.setEnabled(false);
        dialogBinding.doneButton.setAlpha(0.25F);

        androidx.appcompat.app.AlertDialog dialog = DialogBuilder.getInstance(getActivity()).create(dialogBinding.getRoot());

        dialogBinding.closeButton.setOnClickListener((View v) -> dismissDialog(dialog, v));
        dialogBinding.doneButton.setOnClickListener((View v) -> onRenameConfirmed(oldName, dialogBinding, keyId, dialog, v));

        dialogBinding.nameInput.addTextChangedListener(new TextLengthWatcher(oldName, dialogBinding));

        dialog.show();
    }

    public final void onRenameConfirmed(String oldName, RenameDialogBinding dialogBinding,
                                        String keyId, androidx.appcompat.app.AlertDialog dialog, View v) {

        // Both sides are compared after trimming, so an old name "Key" and input " Key " sends no
        // rename, but the dialog is still dismissed.
        if (!oldName.equals(dialogBinding.nameInput.getText().toString().trim())) {

            controller.rename(requireActivity(), viewModel,
                    keyId, dialogBinding.nameInput.getText().toString().trim());
        }

        dialog.dismiss();
    }

    /**
     * The View parameter is unused; it is there only so the method fits the click-listener lambda.
     */
    private static void dismissDialog(androidx.appcompat.app.AlertDialog dialog, View v) {
        dialog.dismiss();
    }
}
