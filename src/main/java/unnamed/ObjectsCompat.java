/*
 * Thin wrappers over java.util.Objects for hashing, null checks and null-safe equality.
 */
package unnamed;

import java.util.Objects;

public abstract class ObjectsCompat {

     /**
      * The array is hashed element by element, so the result depends on the order of the
      * arguments.
      */
     public static int hash(Object... objArr) {
          return Objects.hash(objArr);
     }

     public static Object requireNonNull(Object obj) {
          // throws NullPointerException when obj is null
          obj.getClass();
          return obj;
     }

     /**
      * Returns t unchanged when it is non-null; otherwise it throws a NullPointerException
      * carrying str as its message.
      */
     public static Object requireNonNullMessage(Object t, String str) {
          if (t != null) {
               return t;
          }
          throw new NullPointerException(str);
     }

     public static boolean equal(Object obj, Object obj2) {
          return Objects.equals(obj, obj2);
     }

}
