package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Properties of an event, including free-form string attributes.
 */
public abstract class TransportContext {

  /** The backend name. */
  public abstract String getBackendName();

  /** The code. */
  public abstract Integer getCode();

  /**
   * The payload encoding.
   */
  public abstract PayloadEncoding getEncoding();

  public abstract byte[] getPayload();

  /**
   * Product data of the event.
   */
  public abstract byte[] getProductData();

  /**
   * The event priority.
   */
  public abstract Integer getPriority();

  /** The name of the transport used. */
  public abstract String getTransportName();

  /** Number of ms since the epoch when the event is being logged. */
  public abstract long getEventMillis();

  /** Number of ms since the device started since the event is being logged. */
  public abstract long getUptimeMillis();

  /**
   * Additional string attributes of the event.
   */
  public abstract Map getAttributes();
  /**
   * Returns a builder for creating a {@link TransportContext} from scratch.
   *
   * @return newly created builder.
   */
  public static Builder builder() {
    // Starts with an empty mutable map, so addString and similar calls work without setAttributes.
    return new TransportContextImpl.Builder().setAttributes(new HashMap<>());
  }

  /** Returns an attribute value by a key, interprets value as a string. */
  public final String getString(String attributeName) {
    Object tmp = getAttributes().get(attributeName);
    // A missing attribute reads as "", so it cannot be told apart from an empty string value.
    return tmp == null ? "" : (String) tmp;
  }

  /** Returns an attribute value by a key, interprets value as a int. */
  public final int getInt(String attributeName) {
    Object tmp = getAttributes().get(attributeName);
    // Values are stored as decimal strings and parsed back here. Missing reads as 0. A non-numeric
    // string throws NumberFormatException, and a non-string value throws ClassCastException.
    return tmp == null ? 0 : Integer.valueOf((String) tmp);
  }

  /** Returns an attribute value by a key, interprets value as a long. */
  public final long getLong(String attributeName) {
    Object tmp = getAttributes().get(attributeName);
    // Same rules as getInt. Missing reads as 0L.
    return tmp == null ? 0 : Long.valueOf((String) tmp);
  }

  /** Returns a read-only map of attributes. */
  public final Map getReadOnlyAttributes() {
    // Returns a read-only view, not a copy, so later changes to the attributes show through it.
    return Collections.unmodifiableMap(getAttributes());
  }

  /** Make a new builder that is initialized with this object. */
  public Builder toBuilder() {
    return new TransportContextImpl.Builder()
        .setBackendName(getBackendName())
        .setCode(getCode())
        .setPriority(getPriority())
        .setTransportName(getTransportName())
        .setPayload(getPayload())
        .setProductData(getProductData())
        .setEncoding(getEncoding())
        .setEventMillis(getEventMillis())
        .setUptimeMillis(getUptimeMillis())
        .setAttributes(new HashMap<>(getAttributes()));
  }

  /** Builder for {@link TransportContext}. */
  public abstract static class Builder {

    /**
     * Sets the backend name for a new instance of {@link TransportContext}.
     *
     * @param backendName The name of the backend to pass events to.
     * @return Instance of the builder.
     */
    public abstract Builder setBackendName(String backendName);

    /**
     * Sets the code associated with the event for a new instance of {@link TransportContext}.
     *
     * @param apiMethodCode Code associated with the event.
     * @return Instance of the builder.
     */
    public abstract Builder setCode(Integer apiMethodCode);

    /**
     * Sets the priority of the event for a new instance of {@link TransportContext}.
     *
     * @param priority Priority of the event.
     * @return Instance of the builder.
     */
    public abstract Builder setPriority(Integer priority);

    /**
     * Sets the name of the transport for a new instance of {@link TransportContext}.
     *
     * @param transportName the name of the transport
     * @return Instance of the builder.
     */
    public abstract Builder setTransportName(String transportName);

    /**
     * Sets the payload for a new instance of {@link TransportContext}.
     *
     * @param payload Actual payload of the event.
     * @return Instance of the builder.
     */
    public abstract Builder setPayload(byte[] payload);

    /**
     * Sets the product data for a new instance of {@link TransportContext}.
     *
     * @param productData product data of the event.
     * @return Instance of the builder.
     */
    public abstract Builder setProductData(byte[] productData);

    /**
     * Sets the encoding for a new instance of {@link TransportContext}.
     *
     * @param encoding The encoding in which the payload of the event is.
     * @return Instance of the builder.
     */
    public abstract Builder setEncoding(PayloadEncoding encoding);

    /**
     * Sets the event time for a new instance of {@link TransportContext}.
     *
     * @param eventMillis Time of the event creation.
     * @return Instance of the builder.
     */
    public abstract Builder setEventMillis(long eventMillis);

    /**
     * Sets the uptime for a new instance of {@link TransportContext}.
     *
     * @param uptimeMillis Time between last reboot and the moment of event creation.
     * @return Instance of the builder.
     */
    public abstract Builder setUptimeMillis(long uptimeMillis);

    /**
     * Sets attributes for a new instance of {@link TransportContext}.
     *
     * @param attributes Set of properties.
     * @return Instance of the builder.
     */
    public abstract Builder setAttributes(Map attributes);

    /** Builds a new {@link TransportContext}. */
    public abstract TransportContext build();

    /** Adds a string value to the attributes of the {@link Builder}. */
    public final Builder addString(String name, String value) {
      // Writes into the builder's own map, which must be mutable. builder() and toBuilder() both
      // supply a HashMap.
      getAttributes().put(name, value);
      return this;
    }

    /** Adds an int value to the attributes of the {@link Builder}. */
    public final Builder addInt(String name, int value) {
      // For example, addInt("n", 42) stores "42", which getInt("n") parses back to 42.
      getAttributes().put(name, String.valueOf(value));
      return this;
    }

    /** Adds a long value to the attributes of the {@link Builder}. */
    public final Builder addLong(String name, long value) {
      // Stored as a decimal string, so getLong can parse it back.
      getAttributes().put(name, String.valueOf(value));
      return this;
    }

    /**
     * The add methods write into this map, so it must return the live map rather than a copy.
     */
    public abstract Map getAttributes();
  }
}
