/*
 * Runtime-visible annotation holding a value string and its encoding, binary by default.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EncodedValue {
   String encoding() default "binary";

   String value() default "";
}
