package unnamed;

/**
 * Holds a named value and whether it is enabled.
 * The default flag and order passed to the constructor are not stored.
 */
public final class NamedValue {
	/**
	 * No equals or hashCode is defined, so instances compare by identity.
	 */
	public final String name;
	public final String value;
	public final boolean enabled;

	public NamedValue(String name, String value, boolean isDefault, int order, boolean enabled) {
		this.name = name;
		this.value = value;
		this.enabled = enabled;
	}

	public final String name() {
		return name;
	}

	public final String value() {
		return value;
	}

	public final boolean enabled() {
		return enabled;
	}
}
