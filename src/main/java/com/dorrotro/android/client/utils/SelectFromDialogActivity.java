/*
 * Shows a titled single-choice list taken from intent extras and reports the chosen index through
 * ActivityInOutParams.setResult before finishing. The back button reports -1, and so does any
 * pause once the window is attached, so leaving the screen counts as a cancel. ListAdapter renders
 * each string into a row whose layout root is a TextView.
 */
package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.OnBackPressedCallback;
import unnamed.Layouts;
import unnamed.SelectFromDialogBinding;

public class SelectFromDialogActivity extends AppCompatActivity {

  public boolean attached = false;
  private static final String TAG = "SelectFromDialogActivity";

  public static final String KEY_SHOW_WHEN_LOCKED = "KEY_SHOW_WHEN_LOCKED";

  private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
    // The result is the row's position, which is the index into DIALOGLIST.
    ActivityInOutParams.setResult(this, position);
    finish();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    Logger.i(TAG, "onAttachedToWindow");
    // onPause cancels the dialog only after this flag is set; a pause before the window is
    // attached leaves it open.
    attached = true;
  }

  @Override
  public void onConfigurationChanged(@NonNull final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Logger.i(TAG, "onConfigurationChanged called");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Logger.v(TAG, "onCreate");

    if(getIntent().getBooleanExtra(KEY_SHOW_WHEN_LOCKED, false)) {
      ShowWhenLocked.enable(this);
    }

    // Window features must be requested before setContentView, or Android rejects the request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    SelectFromDialogBinding binding = SelectFromDialogBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    new ViewWrapper(binding.getRoot()).onShow();

    ActivityInOutParams.onActivityCreate(this);

    Bundle extras = getIntent().getExtras();
    if(extras == null) {
      throw new IllegalStateException("Unexpected empty bundle.");
    }

    ArrayList<String> dialogArray = extras.getStringArrayList("DIALOGLIST");
    Logger.v(TAG, "items: " + dialogArray);
    // A list with fewer than two entries is rejected, so a one-item list also fails here.
    if(dialogArray == null || dialogArray.size() < 2) {
      throw new IllegalStateException("DIALOGLIST is not set");
    }

    String dialogTitle = extras.getString("DIALOGTITLEID");
    Logger.v(TAG, "title: " + dialogTitle);
    // An empty title is treated the same as a missing one.
    if(dialogTitle == null || dialogTitle.isEmpty()) {
      throw new IllegalStateException("DIALOGTITLEID is not set");
    }

    binding.title.setText(dialogTitle);

    ListAdapter listAdapter = new ListAdapter(this, Layouts.nnl_select_from_dialog_list_item, dialogArray);
    binding.list.setAdapter(listAdapter);
    binding.list.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));

    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        Logger.i(TAG,"onBackPressed called");
        // -1 marks a cancel and cannot clash with a valid position, since positions start at 0.
        ActivityInOutParams.setResult(SelectFromDialogActivity.this, -1);
        finish();
      }
    });
  }

  @Override
  public void onPause() {
    Logger.i(TAG, "onPause called");
    super.onPause();

    if (attached) {
      ActivityInOutParams.setResult(this, -1);
      finish();
    }
  }

  public static class ListAdapter extends ArrayAdapter<String> {

    public final Activity activity;
    public final int layoutResId;
    public final List items;

    public ListAdapter(Activity activity, int layoutResId, List<String> items) {
      super(activity, layoutResId, items);
      this.activity = activity;
      this.layoutResId = layoutResId;
      this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView textView;
      if(convertView == null) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with the parent for layout params but not attached; the list view adds it
        // itself.
        convertView = inflater.inflate(layoutResId, parent, false);
        ViewWrapper wrapper = new ViewWrapper(convertView);
        wrapper.onShow();
      }
      // The row layout's root must be a TextView or this cast throws ClassCastException; recycled
      // views reach this line without being inflated again.
      textView = (TextView)convertView;
      // items is a raw List, so each entry is cast back to CharSequence.
      textView.setText((CharSequence) items.get(position));
      return textView;
    }
  }

}
