/*
 * Static helper that hands a template, config result and options to the engine's render.
 */
package unnamed;

public abstract class TemplateFormatter {

    public static String format(TemplateEngine engine, String template, ConfigResult config,
                                TemplateOptions options) {
        return engine.render(template, config, options);
    }

}
