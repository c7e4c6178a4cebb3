package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A named form field.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FormFieldParam {
  /** The field name. */
  String value();

  /**
   * Specifies whether the form field is already URL encoded ({@code encoded=true}),
   * or not ({@code encoded=false}).
   */
  boolean encoded() default false;
}
