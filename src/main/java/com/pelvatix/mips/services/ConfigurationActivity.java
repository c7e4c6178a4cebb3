package com.pelvatix.mips.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import unnamed.LabyrinthActivity;
import unnamed.Logger;

/**
 * this class is used to create the configurationactivity extends activity
 * it implements the onclick listener
 */
public class ConfigurationActivity extends Activity implements OnClickListener {

	/**
	 * variable to initialise the button
	 * call mvdActivebutton
	 */
	public Button mvdActiveButton;

	/**
	 * variable to initialise the button
	 * call labyrinthButton
	 */
	public Button labyrinthButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// This is logged before super.onCreate, so the log appears even if setup fails later.
		Logger.log("Starting ConfigurationActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_mvs);

		mvdActiveButton = findViewById(R.id.btnMVDActive);
		mvdActiveButton.setOnClickListener(this);

		labyrinthButton = findViewById(R.id.btnlabyrinth);
		labyrinthButton.setOnClickListener(this);
	}

	/**
	 * Override onClick function of OnClickListener
	 * the mvdActiveButton does nothing; the labyrinthButton opens the labyrinth activity
	 */
	@Override
	public void onClick(View v) {
		// Ids are read from the stored buttons, so both must be set in onCreate before any click
		// arrives.
		if(v.getId() == mvdActiveButton.getId()) {
			// nothing to do for the MVD button
		}else if (v.getId() == labyrinthButton.getId()) {
			startActivity(new Intent(this, LabyrinthActivity.class));
		}
	}

}
