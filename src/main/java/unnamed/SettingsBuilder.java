/*
 * Fluent builder: each setter returns a builder for chaining, and build produces the
 * TemplateContext.
 */
package unnamed;

public abstract class SettingsBuilder {
   public abstract SettingsBuilder setEnabled(boolean enabled);

   public abstract SettingsBuilder setPrimary(PolicyA primary);

   public abstract SettingsBuilder setSecondary(CheckLevel secondary);

   public abstract TemplateContext build();
}
