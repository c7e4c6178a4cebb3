/*
 * Shows the registrations that a ManageRegistrationsRequest fetches, and lets the user rename or
 * delete one entry or delete all of them. onViewCreated registers an OperationResultObserver,
 * subscribes to the view model's LiveData streams and asks the request to fetch. Each
 * registrations update goes through loadRegistrations, which sorts and renames entries into the
 * shared registrations list that a new RegistrationAdapter renders. Row buttons open dialogs whose
 * actions call the request with the view model, and operation results reach the request through
 * handleOperationResult. Every path except onCreateView's fallback needs a non-null request and
 * the binding inflated in onCreateView.
 */
package unnamed;

import static com.dorrotro.android.client.utils.UIConfigTags.LEVELS_MANAGE_REG_VIEW;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrotro.android.client.appsdk_plus.NetworkConnection;
import com.dorrotro.android.client.appsdk_plus.OperationResult;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResultObserver;
import com.dorrotro.android.client.appsdk_plus.R;
import com.dorrotro.android.client.appsdk_plus.RegData;
import com.dorrotro.android.client.utils.DialogBuilder;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ToastMessage;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.client.utils.ViewWrapper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenDeregistrationFragment extends BaseFragment {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Holds the sorted, renamed JSONObject rows. The adapter keeps a reference to this same list
     * rather than a copy, so when loadRegistrations clears and refills it, the adapter shows the
     * new contents.
     */
    public final ArrayList registrations = new ArrayList();
    /**
     * Created anew in each onViewCreated and removed from OperationResultListener in onDestroy.
     */
    public OperationResultObserver resultObserver;
    public RegistrationListBinding binding;

    public TokenDeregistrationFragment() {
        // With a null request, onCreateView returns an empty View and onViewCreated does nothing,
        // so no list, binding or observer is set up.
        super((ManageRegistrationsRequest) null);
    }

    public TokenDeregistrationFragment(ManageRegistrationsRequest request) {
        super(request);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without a request there is nothing to list, so an empty placeholder view is returned and
        // binding stays unset; onViewCreated checks the same condition before it touches binding.
        if (this.request == null) {
            return new View(this.requireContext());
        } else {
            this.binding = RegistrationListBinding.inflate(inflater, container, false);
            return this.binding.getRootView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer added in onViewCreated so OperationResultListener stops holding it
        // for this fragment.
        OperationResultListener.removeInstance(this.resultObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.request != null) {
            (new ViewWrapper(this.binding.getRootView())).onShow();
            this.binding.registrationList.setLayoutManager(new LinearLayoutManager(this.getContext()));
            // Any observer from an earlier view of this fragment is removed before the new one is
            // added, so only one observer per fragment stays registered with
            // OperationResultListener.
            OperationResultListener.removeInstance(this.resultObserver);
            OperationResultListener.addInstance(this.resultObserver = new OperationResultObserver());
            // All four subscriptions use the view lifecycle owner, so they end when the view is
            // destroyed and are set up again with the next view.
            this.viewModel.getToastMessages().observe(this.getViewLifecycleOwner(), (m) -> {
                this.showPairMessage((Pair) m);
            });
            this.viewModel.getResultToasts().observe(this.getViewLifecycleOwner(), (m) -> {
                this.showResultToast((Pair) m);
            });
            this.viewModel.getRegistrationUpdates().observe(this.getViewLifecycleOwner(), (rs) -> {
                this.onRegistrationsUpdated((RegistrationsViewModel.RegistrationsUpdate) rs);
            });
            this.resultObserver.getLiveData().observe(this.getViewLifecycleOwner(), (result) -> {
                this.handleOperationResult((OperationResult) result);
            });
            // 8 is View.GONE: the delete-all button stays hidden until onRegistrationsUpdated
            // finds at least one registration.
            this.binding.deleteAllButton.setVisibility(8);
            this.binding.deleteAllButton.setOnClickListener((v) -> {
                this.showConfirmDialog(v);
            });
            // Without a network only a message is shown and nothing is fetched. With a network the
            // fetch starts only when savedInstanceState is null, so a restored fragment starts no
            // new fetch here.
            if (!NetworkConnection.isNetworkAvailable(this.requireContext())) {
                NetworkConnection.showNetworkUnavailableMessage(this.getContext());
            } else if (savedInstanceState == null) {
                this.request.fetchRegistrations(this.viewModel);
            }

        }
    }

    /**
     * Only the pair's second element is used, as the toast text; a null second element shows
     * nothing.
     */
    public final void showResultToast(Pair result) {
        if (result.second != null) {
            ToastMessage.show(this.getContext(), (String) result.second);
        }

    }

    /**
     * Passes each result emitted by resultObserver's LiveData to the request, together with the
     * view model, as every request call in this class does.
     */
    public final void handleOperationResult(OperationResult result) {
        this.request.handleResult(this.viewModel, result);
    }

    public final void showPairMessage(Pair pair) {
        if (pair.second != null) {
            ToastMessage.show(this.getContext(), (String) pair.second);
        }

    }

    /**
     * Rebuilds the list from the JSON array carried by the update, then attaches a fresh adapter
     * over the shared registrations list. Visibility 8 (View.GONE) hides delete-all for an empty
     * list and 0 (View.VISIBLE) shows it otherwise.
     */
    public final void onRegistrationsUpdated(RegistrationsViewModel.RegistrationsUpdate update) {
        this.loadRegistrations(update.registrations);
        RegistrationAdapter adapter = new RegistrationAdapter(this.registrations);
        this.binding.registrationList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        this.binding.deleteAllButton.setVisibility(this.registrations.isEmpty() ? 8 : 0);
    }

    /**
     * Static bridge that RegistrationAdapter.bindItem uses to wire a row's or nested entry's
     * remove button to the delete dialog for that JSONObject.
     */
    public static void bindPromptClick(TokenDeregistrationFragment fragment, String name, JSONObject rd, ImageView button) {
        fragment.attachDeletePrompt(name, rd, button);
    }

    /**
     * Static bridge that RegistrationAdapter.bindItem uses to wire a rename button to the edit
     * dialog for that JSONObject.
     */
    public static void bindEditClick(TokenDeregistrationFragment fragment, String name, JSONObject rd, ImageView button) {
        fragment.attachEditPrompt(name, rd, button);
    }

    public final void attachDeletePrompt(String currentName, JSONObject rd, ImageView button) {
        // The listener captures the name and JSONObject at bind time, so the dialog shows the name
        // as displayed, including any numeric suffix added by loadRegistrations.
        button.setOnClickListener((v) -> {
            this.showDeleteDialog(currentName, rd, v);
        });
    }

    public final void attachEditPrompt(String currentName, JSONObject rd, ImageView button) {
        button.setOnClickListener((v) -> {
            this.showEditDialog(currentName, rd, v);
        });
    }

    public final void showEditDialog(String currentName, JSONObject rd, View prompt) {
        // The pressed button is disabled while the dialog is open, so another tap cannot open a
        // second dialog; cancel and save both re-enable it.
        prompt.setEnabled(false);
        EditDialogBinding bind = EditDialogBinding.inflate(getLayoutInflater());
        (new ViewWrapper(bind.getRootView())).onShow();
        bind.nameInput.setText(currentName);
        // Places the cursor after the existing name.
        bind.nameInput.setSelection((bind.nameInput.getText()).length());
        // Save starts disabled and dimmed to a quarter opacity, and this method never enables it.
        // The AuthenticatorNameWatcher receives the original name and the binding so it can react
        // to edits.
        bind.saveButton.setEnabled(false);
        bind.saveButton.setAlpha(0.25F);
        AlertDialog dialog = DialogBuilder.getInstance(this.getActivity()).create(bind.getRootView());
        bind.cancelButton.setOnClickListener((v) -> {
            dismissAndEnableEdit(prompt, dialog, v);
        });
        bind.saveButton.setOnClickListener((v) -> {
            saveAuthenticatorName(bind, rd, prompt, dialog, v);
        });
        bind.nameInput.addTextChangedListener(new AuthenticatorNameWatcher(currentName, bind));
        dialog.show();
    }

    public static void dismissAndEnableEdit(View prompt, AlertDialog dialog, View v) {
        prompt.setEnabled(true);
        dialog.dismiss();
    }

    public final void saveAuthenticatorName(EditDialogBinding bind, JSONObject rd, View prompt, AlertDialog dialog, View v) {
        RegData regData = new RegData();
        // The name is trimmed before it is sent, so " Phone " is saved as "Phone". The request
        // receives the original JSONObject to identify the entry and a RegData that carries only
        // the new name.
        regData.authenticatorName = (bind.nameInput.getText()).toString().trim();
        this.request.renameRegistration(this.requireActivity(), rd, regData, this.viewModel);
        prompt.setEnabled(true);
        dialog.dismiss();
    }

    private void showConfirmDialog(View deleteAll) {
        // Same disable-while-open rule as the row dialogs; both the cancel and the confirm path
        // re-enable the button.
        deleteAll.setEnabled(false);
        DialogBuilder builder = DialogBuilder.getInstance(this.getActivity());
        // The layout is inflated from the builder's context, the same object that creates the
        // dialog.
        ConfirmDialogBinding bind = ConfirmDialogBinding.inflate(LayoutInflater.from(builder.getContext()));
        (new ViewWrapper(bind.getRootView())).onShow();
        AlertDialog dialog = builder.create(bind.getRootView());
        bind.cancelButton.setOnClickListener((v) -> {
            dismissAndEnableConfirm(deleteAll, dialog, v);
        });
        bind.confirmButton.setOnClickListener((v) -> {
            this.confirmDeleteAll(deleteAll, dialog, v);
        });
        dialog.show();
    }

    public static void dismissAndEnableConfirm(View deleteAll, AlertDialog dialog, View v) {
        deleteAll.setEnabled(true);
        dialog.dismiss();
    }

    public final void confirmDeleteAll(View deleteAll, AlertDialog dialog, View v) {
        // The button is re-enabled before the request is asked to delete everything, and the
        // dialog is dismissed after that call.
        deleteAll.setEnabled(true);
        this.request.deleteAll(this.getActivity(), this.viewModel);
        dialog.dismiss();
    }

    public final void showDeleteDialog(String currentName, JSONObject rd, View prompt) {
        prompt.setEnabled(false);
        DeleteDialogBinding bind = DeleteDialogBinding.inflate(this.getLayoutInflater());
        (new ViewWrapper(bind.getRootView())).onShow();
        bind.nameText.setText(currentName);
        AlertDialog dialog = DialogBuilder.getInstance(this.getContext()).create(bind.getRootView());
        bind.cancelButton.setOnClickListener((v) -> {
            dismissAndEnableCancel(prompt, dialog, v);
        });
        bind.deleteButton.setOnClickListener((v) -> {
            this.deleteRegistration(rd, dialog, v);
        });
        dialog.show();
    }

    public static void dismissAndEnableCancel(View prompt, AlertDialog dialog, View v) {
        prompt.setEnabled(true);
        dialog.dismiss();
    }

    public final void deleteRegistration(JSONObject rd, AlertDialog dialog, View v) {
        // A network is required. Without one, a message is shown and the dialog stays open, so the
        // user can retry or cancel.
        if (!NetworkConnection.isNetworkAvailable(this.getContext())) {
            NetworkConnection.showNetworkUnavailableMessage(this.getContext());
        } else {
            this.request.deleteRegistration(this.requireActivity(), rd, this.viewModel);
            dialog.dismiss();
        }

    }

    // Sorts newest first and gives repeated authenticator names a numeric suffix.
    public final void loadRegistrations(JSONArray regs) {
        try {
            // Clearing first means that if a JSONException occurs partway, the list keeps only the
            // entries added before it, and the exception is logged.
            this.registrations.clear();
            List<JSONObject> items = new ArrayList<>();

            for (int i = 0; i < regs.length(); ++i) {
                items.add(regs.getJSONObject(i));
            }

            // compareByCreatedTime orders entries by createdTimeStamp, newest first, so the newest
            // registration is numbered first and keeps the plain name.
            Collections.sort(items, (a, b) -> {
                return TokenDeregistrationFragment.compareByCreatedTime(a, b);
            });

            // Maps a name to the next suffix to try. Suffixed names written back are not keys, but
            // an entry whose own name is, say, "Phone 2" adds that string as a key.
            HashMap nameCountMap = new HashMap();

            for (JSONObject registration : items) {
                String nameKey = registration.has("authenticatorName") ? "authenticatorName" : "description";
                String name = registration.getString(nameKey);
                Integer count;
                if (nameCountMap.get(name) == null) {
                    count = 1;
                } else {
                    count = (Integer) nameCountMap.get(name);
                }

                // Trace for the names "Phone", "Phone 2", "Phone" in that order: the first Phone
                // gets count 1, stays unchanged and stores Phone→2; "Phone 2" stores itself→2; the
                // second Phone starts at 2, finds "Phone 2" already a key, moves to 3, becomes
                // "Phone 3" and stores Phone→4.
                while (nameCountMap.containsKey(name + " " + count)) {
                    ++count;
                }

                if (count > 1) {
                    // The suffix is written back into the JSONObject under the key it was read
                    // from, so the adapter and the rename and delete dialogs see the suffixed
                    // name.
                    registration.put(nameKey, name + " " + count);
                }

                nameCountMap.put(name, ++count);
                this.registrations.add(registration);
            }
        } catch (JSONException e) {
            Logger.e("TokenDeregistrationFragment", "JSON parsing issue while getting registrations list", e);
        }

    }

    /**
     * Compares b before a to sort newest first. If either object lacks a long-readable
     * createdTimeStamp, the pair counts as equal and keeps its relative order, because
     * Collections.sort is stable.
     */
    public static int compareByCreatedTime(JSONObject a, JSONObject b) {
        try {
            long aTime = a.getLong("createdTimeStamp");
            long bTime = b.getLong("createdTimeStamp");
            return Long.compare(bTime, aTime);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static String formatLastUsedTime(TokenDeregistrationFragment instance, String unixTimestamp) {
        return instance.formatTimeSince(unixTimestamp);
    }

    /**
     * Treats the input as milliseconds since the epoch, because it is subtracted from Calendar's
     * current time in milliseconds before the division by 1000. A string that does not parse as a
     * long yields an empty label.
     */
    public final String formatTimeSince(String unixTimeString) {
        long seconds;
        try {
            long unixTime = Long.parseLong(unixTimeString);
            long currTime = Calendar.getInstance().getTimeInMillis();
            seconds = (currTime - unixTime) / 1000L;
        } catch (NumberFormatException e) {
            Logger.e("TokenDeregistrationFragment", "Failed to identify authenticator last used time", e);
            return "";
        }

        // The constants are 365-day years (31536000 s), 30-day months (2592000 s), 7-day weeks
        // (604800 s), days (86400 s), hours (3600 s) and minutes (60 s). Only the largest unit
        // with a positive count is shown, put into the configured format with singular or plural
        // unit text.
        String title = UiConfig.getText(this.getContext(), LEVELS_MANAGE_REG_VIEW, "last_used_authenticator_format", R.string.last_used_authenticator_format);
        // Trace: 90000 seconds gives no year, month or week; then 90000 / 86400 = 1, so the day
        // branch returns with the singular "day" text and the extra hour is dropped.
        if (seconds / 31536000L > 0L) {
            return MessageFormat.format(title, seconds / 31536000L, UiConfig.getText(this.getContext(), LEVELS_MANAGE_REG_VIEW, seconds / 31536000L == 1L ? "year" : "years", seconds / 31536000L == 1L ? R.string.year : R.string.years));
        } else if (seconds % 31536000L / 2592000L > 0L) {
            return MessageFormat.format(title, seconds % 31536000L / 2592000L, UiConfig.getText(this.getContext(), LEVELS_MANAGE_REG_VIEW, seconds % 31536000L / 2592000L == 1L ? "month" : "months", seconds % 31536000L / 2592000L == 1L ? R.string.month : R.string.months));
        } else if (seconds % 31536000L % 2592000L / 604800L > 0L) {
            return MessageFormat.format(title, seconds % 31536000L % 2592000L / 604800L, UiConfig.getText(this.getContext(), LEVELS_MANAGE_REG_VIEW, seconds % 31536000L % 2592000L / 604800L == 1L ? "week" : "weeks", seconds % 31536000L % 2592000L / 604800L == 1L ? R.string.week : R.string.weeks));
        } else if (seconds % 31536000L % 2592000L % 604800L / 86400L > 0L) {
            return MessageFormat.format(title, seconds % 31536000L % 2592000L % 604800L / 86400L, UiConfig.getText(this.getContext(), LEVELS_MANAGE_REG_VIEW, seconds % 31536000L % 2592000L % 604800L / 86400L == 1L ? "day" : "days", seconds % 31536000L % 2592000L % 604800L / 86400L == 1L ? R.string.day : R.string.days));
        } else if (seconds % 31536000L % 2592000L % 604800L % 86400L / 3600L > 0L) {
            return MessageFormat.format(title, seconds % 31536000L % 2592000L % 604800L % 86400L / 3600L, UiConfig.getText(this.getContext(), LEVELS_MANAGE_REG_VIEW, seconds % 31536000L % 2592000L % 604800L % 86400L / 3600L == 1L ? "hour" : "hours", seconds % 31536000L % 2592000L % 604800L % 86400L / 3600L == 1L ? R.string.hour : R.string.hours));
        } else {
            if (seconds % 31536000L % 2592000L % 604800L % 86400L % 3600L / 60L > 0L) {
                return MessageFormat.format(title, seconds % 31536000L % 2592000L % 604800L % 86400L % 3600L / 60L, UiConfig.getText(this.getContext(), LEVELS_MANAGE_REG_VIEW, seconds % 31536000L % 2592000L % 604800L % 86400L % 3600L / 60L == 1L ? "minute" : "minutes", seconds % 31536000L % 2592000L % 604800L % 86400L % 3600L / 60L == 1L ? R.string.minute : R.string.minutes));
            } else {
                // A difference under one minute, including zero, ends here and is shown in
                // seconds; 0 gets the plural "seconds" text because the count is not 1.
                return MessageFormat.format(title, seconds % 31536000L % 2592000L % 604800L % 86400L % 3600L % 60L, UiConfig.getText(this.getContext(), LEVELS_MANAGE_REG_VIEW, seconds % 31536000L % 2592000L % 604800L % 86400L % 3600L % 60L == 1L ? "second" : "seconds", seconds % 31536000L % 2592000L % 604800L % 86400L % 3600L % 60L == 1L ? R.string.second : R.string.seconds));
            }
        }
    }

    /**
     * Renders one row per registration JSONObject. Rows with a "dpks" array get a collapsible
     * container of nested entries, each with its own rename and delete buttons.
     */
    public class RegistrationAdapter extends RecyclerView.Adapter {
        public final List items;

        public RegistrationAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            RegistrationItemBinding bind = RegistrationItemBinding.inflate(LayoutInflater.from(context));
            return new ItemViewHolder(bind);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
            this.bindItem((ItemViewHolder) vh, i);
        }

        /**
         * Flips the holder's flag and arrow, then rebinds every row so that bindItem applies the
         * new container visibility. The flag lives on the holder, so it applies to whichever item
         * that holder is bound to.
         */
        public final void toggleExpanded(ItemViewHolder holder, View view) {
            boolean v = !holder.expanded;
            holder.expanded = v;
            holder.binding.expandArrow.setImageResource(v ? R.drawable.nnl_appsdk_arrow_up : R.drawable.nnl_appsdk_arrow_down);
            this.notifyDataSetChanged();
        }

        public void bindItem(ItemViewHolder holder, int i) {
            TokenDeregistrationFragment.this.getActivity();
            JSONObject item = (JSONObject) this.items.get(i);
            // Fallback name used by the dialogs if reading the name throws, so the remove and
            // rename buttons are still bound.
            String name = "Authenticator";
            // Prefers authenticatorName and falls back to description, the same key choice
            // loadRegistrations made when adding suffixes.
            String nameSource = item.has("authenticatorName") ? "authenticatorName" : "description";

            try {
                name = item.getString(nameSource);
                holder.binding.nameText.setText(name);
                // Without lastUsedTimeStamp the text is cleared, so a recycled holder does not
                // keep the previous item's label.
                if (item.has("lastUsedTimeStamp")) {
                    String lastUsedTimestamp = item.getString("lastUsedTimeStamp");
                    holder.binding.lastUsedText.setText(formatLastUsedTime(TokenDeregistrationFragment.this, lastUsedTimestamp));
                } else {
                    holder.binding.lastUsedText.setText("");
                }
            } catch (JSONException e) {
                int indexVar = TokenDeregistrationFragment.DEFAULT_INDEX;
                Logger.e("TokenDeregistrationFragment", "Problem processing registration list", e);
            }

            if (item.has("dpks")) {
                // Holders are recycled, so nested views from an earlier bind are removed before
                // this item's entries are added.
                holder.binding.dpkContainer.removeAllViews();
                holder.binding.expandArrow.setVisibility(View.VISIBLE);
                holder.binding.dpkContainer.setVisibility(holder.expanded ? View.VISIBLE : View.GONE);
                holder.binding.header.setOnClickListener((view) -> {
                    this.toggleExpanded(holder, view);
                });

                try {
                    JSONArray dpkArray = item.getJSONArray("dpks");

                    // Each nested entry reads authenticatorName and lastUsedTimeStamp with
                    // getString and no fallback. A missing key throws and ends the loop, and the
                    // entries before it stay added.
                    for (int j = 0; j < dpkArray.length(); ++j) {
                        DpkListItemBinding dpkListItemBinding = DpkListItemBinding.inflate(TokenDeregistrationFragment.this.getLayoutInflater());
                        (new ViewWrapper(dpkListItemBinding.getRoot())).onShow();
                        JSONObject dpkItem = dpkArray.getJSONObject(j);
                        String dpkName = dpkItem.getString("authenticatorName");
                        dpkListItemBinding.itemName.setText(dpkName);
                        dpkListItemBinding.tvLastUsed.setText(formatLastUsedTime(TokenDeregistrationFragment.this, dpkArray.getJSONObject(j).getString("lastUsedTimeStamp")));
                        TokenDeregistrationFragment.bindPromptClick(TokenDeregistrationFragment.this, dpkName, dpkArray.getJSONObject(j), dpkListItemBinding.removeButton);
                        TokenDeregistrationFragment.bindEditClick(TokenDeregistrationFragment.this, dpkName, dpkArray.getJSONObject(j), dpkListItemBinding.renameButton);
                        // The separator is hidden only under the last nested entry.
                        if (j == dpkArray.length() - 1) {
                            dpkListItemBinding.delimiter.setVisibility(View.GONE);
                        }

                        holder.binding.dpkContainer.addView(dpkListItemBinding.getRoot());
                    }
                } catch (JSONException e) {
                    int indexVar = TokenDeregistrationFragment.DEFAULT_INDEX;
                    Logger.e("TokenDeregistrationFragment", "Problem processing dpks list", e);
                }
            } else {
                // Resets everything the dpks branch may have set on a recycled holder, including
                // the header click listener.
                holder.binding.expandArrow.setVisibility(View.GONE);
                holder.binding.dpkContainer.removeAllViews();
                holder.binding.dpkContainer.setVisibility(View.GONE);
                holder.binding.header.setOnClickListener(null);
            }

            // The row's own buttons are bound in both branches, after any nested entries.
            TokenDeregistrationFragment.bindPromptClick(TokenDeregistrationFragment.this, name, item, holder.binding.removeButton);
            TokenDeregistrationFragment.bindEditClick(TokenDeregistrationFragment.this, name, item, holder.binding.renameButton);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public final RegistrationItemBinding binding;
            /**
             * Starts false, so a new holder shows its nested container collapsed.
             */
            public boolean expanded;

            public ItemViewHolder(RegistrationItemBinding binding) {
                super(binding.getRootView());
                this.expanded = false;
                this.binding = binding;
                (new ViewWrapper(binding.getRootView())).onShow();
            }
        }
    }
}
