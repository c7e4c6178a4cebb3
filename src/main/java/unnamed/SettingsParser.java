/*
 * Picks a SettingsJsonTransform by the settings_version number in a settings JSON object and lets
 * it build the SettingsData from that object and the held dependencies.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsParser {
   public final SettingsDependencies source;

   public SettingsParser(final SettingsDependencies source) {
      this.source = source;
   }

   public static SettingsJsonTransform getTransformForVersion(final int settingsVersion) {
      SettingsJsonTransform settingsJsonTransform;
      switch(settingsVersion) {
         // Only version 3 has its own transform; any other version, such as 2 or 4, is logged and
         // falls back to DefaultSettingsTransform rather than failing.
         case 3:
            settingsJsonTransform = new SettingsV3Transform();
            break;
         default:
            AppLog.get().log("Could not determine SettingsJsonTransform for settings version " + settingsVersion + ". Using default settings values.");
            settingsJsonTransform = new DefaultSettingsTransform();
      }

      return settingsJsonTransform;
   }

   public SettingsData parse(final JSONObject settingsJson) throws JSONException {
      int settingsVersion = settingsJson.getInt("settings_version");
      return getTransformForVersion(settingsVersion).buildFromJson(this.source, settingsJson);
   }
}
