package com.pelvatix.mips.tandc.model;

/**
 * Model for Setup Wizard Settings
 *
 */
public class MVSSUWSettingsPreference {
	/**
	 * Pairs a setting key with its value; either may be null since the constructor and setters
	 * accept anything.
	 */
	public String preference;
	public String value;
	
	public MVSSUWSettingsPreference(String preference, String value) {
		super();
		this.preference = preference;
		this.value = value;
	}

	/**
	 * @return the preference
	 */
	public String getPreference() {
		return preference;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param preference the preference to set
	 */
	public void setPreference(String preference) {
		this.preference = preference;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	
	
}
