/*
 * Shows a list of authenticator choices and reports the user's pick to the caller through
 * ActivityInOutParams. onCreate reads a list of authenticator groups and turns each group into one
 * Choice row, so a row's position equals the group's index. Every exit sets a code and finishes:
 * the tapped position on item click, -1 for cancel or back, -2 when paused after the window
 * attached, and -3 on an inactivity timeout. The InactivityTimer runs between onResume and
 * onPause. A long press opens a dialog with the row's full titles and descriptions.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ITimeoutListener;
import com.dorrotro.android.client.utils.InactivityTimer;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ShowWhenLocked;
import com.dorrotro.android.client.utils.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import com.pelvatix.mips.services.R;
import androidx.activity.OnBackPressedCallback;
import unnamed.NnlMfacMessageDialogBinding;
import unnamed.NnlMfacSelectAuthenticatorBinding;

public class SelectAuthenticatorActivity extends AppCompatActivity implements ITimeoutListener
{
    // Keys to package up data passed to SelectAuthenticationActivity in a bundle
    public static final String KEY_SHOW_WHEN_LOCKED = "KEY_SHOW_WHEN_LOCKED";
    private static final String TAG = "SelectAuthenticatorActivity";
    /**
     * Raw list of Choice objects in the order of the incoming groups; the adapter and
     * showChoiceDetails both index into it by position.
     */
    public final ArrayList choices = new ArrayList();
    public ArrayAdapterItem adapter;
    public InactivityTimer inactivityTimer;
    /**
     * Set by onAttachedToWindow; onPause ends the activity only once this is true.
     */
    public boolean attachedToWindow = false;

    public final void onCancelClick(final View v)
    {
        // -1 marks a cancel; back presses report the same code.
        ActivityInOutParams.setResult(SelectAuthenticatorActivity.this, -1);
        finish();
    }

    public final void selectChoice(final AdapterView<?> adapterView, final View view, final int i, final long l)
    {
        // i is the row position, which is also the chosen group's index in the incoming data,
        // since choices was filled in that order.
        ActivityInOutParams.setResult(SelectAuthenticatorActivity.this, i);
        finish();
        adapter.notifyDataSetChanged();
    }

    public final boolean showChoiceDetails(final AdapterView<?> adapterView, final View view, final int position, final long id)
    {
        // Show alert with details
        String details = String.format("[%1$s]%n%2$s", ((Choice) choices.get(position)).getTitle(), ((Choice) choices.get(position)).getDescription());

        NnlMfacMessageDialogBinding dialogBinding = NnlMfacMessageDialogBinding.inflate(getLayoutInflater());
        new ViewWrapper(dialogBinding.getRoot()).onShow();
        final Dialog dialog = new Dialog(SelectAuthenticatorActivity.this, R.style.NNLMessageDialogTheme);
        dialog.setContentView(dialogBinding.getRoot());

        // Looked up on the dialog after setContentView, so it resolves inside the inflated message
        // layout.
        TextView txtMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        txtMsg.setText(details);

        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        // Returning true consumes the long press, so the item click listener does not also fire
        // and finish the activity.
        return true;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        Logger.i(TAG, "onAttachedToWindow");

        attachedToWindow = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.v(TAG, "onCreate");

        // Built with the configured inactivityTimeout and this activity as its ITimeoutListener;
        // it starts only in onResume.
        this.inactivityTimer = new InactivityTimer(this, AppSDKConfig.getInstance(this).get(AppSDKConfig.Key.inactivityTimeout).getAsInt());

        // Lets the list show over the lock screen when the caller asks for it; the extra defaults
        // to off.
        if (getIntent().getBooleanExtra(KEY_SHOW_WHEN_LOCKED, false))
        {
            ShowWhenLocked.enable(this);

        }

        NnlMfacSelectAuthenticatorBinding mainBinding  = NnlMfacSelectAuthenticatorBinding.inflate(getLayoutInflater());
        setContentView(mainBinding.getRoot());

        new ViewWrapper(mainBinding.getRoot()).onShow();

        // Checked after the layout is set but before any data is read; a missing bundle aborts
        // creation with an exception.
        if (getIntent().getExtras() == null)
        {
            throw new IllegalStateException("Unexpected empty bundle.");
        }

        // Extract the data passed in by the caller
        ActivityInOutParams.onActivityCreate(this);

        // onActivityCreate runs first, then the incoming data is read as a list of lists, each
        // inner list holding the authenticators for one row.
        @SuppressWarnings("unchecked")
        final ArrayList<List<AuthenticatorInfo>> data = (ArrayList<List<AuthenticatorInfo>>) ActivityInOutParams.getIncomingData(this);

        for (List<AuthenticatorInfo> listAuth : data)
        {
            // Titles are joined with newlines: a group titled A and B gives "A\nB". The length
            // check keeps a separator from leading the string.
            StringBuilder titlesSB = new StringBuilder();
            for (AuthenticatorInfo auth : listAuth)
            {
                if (titlesSB.length() > 0)
                {
                    titlesSB.append("\n");
                }
                titlesSB.append(auth.title);
            }

            // Descriptions are joined the same way and in the same order as the titles.
            StringBuilder descriptionsSB = new StringBuilder();
            for (AuthenticatorInfo auth : listAuth)
            {
                if (descriptionsSB.length() > 0)
                {
                    descriptionsSB.append("\n");
                }
                descriptionsSB.append(auth.description);
            }

            // The row icon comes from the first authenticator only, so an empty inner list makes
            // get(0) throw.
            choices.add(new Choice(titlesSB.toString(),
                    descriptionsSB.toString(),
                    listAuth.get(0).icon));
        }

        int rowId = R.layout.nnl_mfac_uaf_authenticator_row;
        // ArrayAdapterItem fills each row from the choices list using the authenticator row
        // layout.
        adapter = new ArrayAdapterItem(this, rowId, choices);
        mainBinding.cancel.setOnClickListener(v -> onCancelClick(v));
        mainBinding.list.setAdapter(adapter);
        mainBinding.list.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) -> selectChoice(adapterView, view, i, l));
        mainBinding.list.setOnItemLongClickListener((AdapterView<?> adapterView, View view, int i, long l) -> showChoiceDetails(adapterView, view, i, l));

        // Add callback for back button. Set as enabled so that we can consume this event.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                Logger.v(TAG, "onBackPressed");
                // Back counts as a cancel and returns -1, like the cancel button.
                ActivityInOutParams.setResult(SelectAuthenticatorActivity.this, -1);
                finish();
            }
        });
    }

    @Override
    public void onPause()
    {

        Logger.i(TAG, "onPause");

        super.onPause();

        // Stopped here so no timeout fires while the activity is paused.
        inactivityTimer.stop();

        // Leaving the screen after it was shown ends the selection with -2; a pause before the
        // window attached does not.
        if (attachedToWindow)
        {
            ActivityInOutParams.setResult(SelectAuthenticatorActivity.this, -2);
            finish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarted on every resume, matching the stop in onPause.
        this.inactivityTimer.start();
    }

    @Override
    public void onTimeOut()
    {
        // -3 marks an inactivity timeout.
        ActivityInOutParams.setResult(SelectAuthenticatorActivity.this, -3);
        finish();
    }

    /**
     * Immutable row data: the newline-joined titles and descriptions of one authenticator group,
     * plus the first authenticator's icon string.
     */
    public static class Choice
    {
        final String mDescription;
        final String mIcon;
        final String mTitle;

        public Choice(final String title,
                      final String description,
                      final String icon)
        {
            mTitle = title;
            mDescription = description;
            mIcon = icon;
        }

        public String getDescription()
        {
            return this.mDescription;
        }

        public String getIcon()
        {
            return this.mIcon;
        }

        public String getTitle()
        {
            return this.mTitle;
        }
    }
}
