/*
 * Holds one ConfigData reference, which cannot be reassigned after construction.
 */
package unnamed;

public final class ConfigHolder2 {
  public final ConfigData config;

  public ConfigHolder2(ConfigData config) {
    this.config = config;
  }
}
