/*
 * Keeps one lazily created shared holder whose config snapshot is replaced only by a
 * higher-version snapshot or reset by null, with every access synchronized.
 */
package unnamed;

public final class ConfigHolder {
  public static final ConfigSnapshot EMPTY_CONFIG = new ConfigSnapshot(0, false, false, 0, 0);
  public static ConfigHolder instance;
  public ConfigSnapshot config;

  public static synchronized ConfigHolder getInstance() {
    if (instance == null) {
      instance = new ConfigHolder();
    }

    return instance;
  }

  public synchronized ConfigSnapshot getConfig() {
    return config;
  }

  public final synchronized void setConfig(ConfigSnapshot configSnapshot) {
    // A null argument resets to EMPTY_CONFIG without any version check, even when the current
    // snapshot is newer.
    if (configSnapshot == null) {
      config = EMPTY_CONFIG;
      return;
    }

    // Only a newer snapshot replaces the current one.
    if (config == null || config.getVersion() < configSnapshot.getVersion()) {
      config = configSnapshot;
    }

  }
}
